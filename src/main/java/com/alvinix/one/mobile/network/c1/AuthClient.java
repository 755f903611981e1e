/*
 * Logs in by posting the trimmed email and password as a form to the configured auth URL. The
 * response body goes through checkResponse, and its data field is returned as the Authority.
 * Logout does nothing locally.
 */
package com.alvinix.one.mobile.network.c1;

import com.alvinix.one.mobile.Configuration;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.model.Authority;
import com.alvinix.one.mobile.network.C1RestClient;
import com.alvinix.one.mobile.network.c1.data.AuthResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The login service client implementation.
 */
public class AuthClient extends C1RestClient {

    @Override
    public String getUrl() {
        return Configuration.getAuthUrl();
    }

    public Authority login(String email, String password) throws NetworkServiceException {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        // Both values are trimmed before the request, so a null email or password throws
        // NullPointerException and nothing is sent.
        map.add("email", email.trim());
        map.add("password", password.trim());
        ResponseEntity<AuthResponse> response = postForm(map, AuthResponse.class);
        AuthResponse body = response.getBody();
        checkResponse(body);
        return body.data;
    }

    public void logout() {
        //no op
    }

}
