package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.Organization;

/**
 * @description: Return list of organizations
 */
public class OrganizationsResponse extends C1Response<Page<Organization>> {
}
