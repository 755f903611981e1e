package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.Form;

/**
 * @description: Creating form info
 */
public class FormInfoResponse extends C1Response<Form> {
}
