package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.Organization;

/**
 * @description: Return information about particular organization
 */
public class OrganizationResponse extends C1Response<Organization> {
}
