/*
 * Base for C1 API clients that adds one check. A response whose isSuccess() is false is logged
 * with its status, code and message, then thrown as C1ApiError carrying that message and code.
 */
package com.alvinix.one.mobile.network;

import android.util.Log;

import com.alvinix.one.mobile.exception.C1ApiError;
import com.alvinix.one.mobile.network.c1.data.C1Response;

public abstract class C1RestClient extends AbstractRestClient {

    private static final String TAG = "C1RestClient";

    protected void checkResponse(C1Response<?> response) throws C1ApiError {
        if( !response.isSuccess() ){
            Log.e(TAG, "Unsuccessful C1 response: status=" + response.status + ", code=" + response.code + ", message='" + response.message + "'");

            throw new C1ApiError(response.message, response.code);
        }
    }
}
