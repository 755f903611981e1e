package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.User;

/**
 * @description: Response with a page of users info
 */
public class UsersPageResponse extends C1Response<Page<User>> {
}
