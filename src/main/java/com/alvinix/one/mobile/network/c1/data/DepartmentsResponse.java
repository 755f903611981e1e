package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.Department;

import java.util.List;

/**
 * @description: Response with list of departments info
 */
public class DepartmentsResponse extends C1Response<List<Department>> {
}
