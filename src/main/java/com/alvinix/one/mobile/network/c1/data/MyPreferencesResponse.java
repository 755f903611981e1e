package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.MyPreferences;

/**
 * @description: Response with info about preferences container in user's account
 */

public class MyPreferencesResponse extends C1Response<MyPreferences> {
}
