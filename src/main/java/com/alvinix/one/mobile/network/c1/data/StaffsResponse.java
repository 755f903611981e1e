package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.Staff;

import java.util.List;

/**
 * @description: Response with staffs info
 */
public class StaffsResponse extends C1Response<List<Staff>> {
}
