package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.User;

import java.util.List;

/**
 * @description: Response with list of users
 */
public class UsersResponse extends C1Response<List<User>>{
}
