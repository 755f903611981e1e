package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.Authority;

/**
 * @description: Authorization response
 */
public class AuthResponse extends C1Response<Authority> {
}
