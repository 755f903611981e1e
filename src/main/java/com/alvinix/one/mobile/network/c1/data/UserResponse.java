package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.User;

/**
 * @description: Response with information about particular user
 */
public class UserResponse extends C1Response<User> {
}
