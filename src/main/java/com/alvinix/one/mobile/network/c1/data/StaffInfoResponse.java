package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.Staff;

/**
 * @description: Response with information about particular staff
 */
public class StaffInfoResponse extends C1Response<Staff> {
}
