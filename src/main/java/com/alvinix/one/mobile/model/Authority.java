/*
 * Pairs a token with session data and compares two instances by both fields, treating two nulls in
 * the same field as equal; hashCode mixes the same fields, so equal objects hash alike.
 */
package com.alvinix.one.mobile.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Authority extends BaseModel implements Serializable {
    public String token;
    public SessionData sessionData;

    public Authority() {

    }

    public Authority(String token, SessionData sessionData) {
        this.token = token;
        this.sessionData = sessionData;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Authority authority = (Authority) o;

        // TextUtils.equals returns true when both tokens are null, so this check needs no separate
        // null test.
        if (!TextUtils.equals(token, authority.token)) return false;
        // A null session matches only a null session; otherwise SessionData.equals decides.
        if (sessionData == null && authority.sessionData == null) return true;
        if (sessionData == null) return false;
        if (authority.sessionData == null) return false;
        return sessionData.equals(authority.sessionData);

    }

    /**
     * Combines the same two fields that equals compares, using the usual multiplier of 31. A null
     * field counts as 0.
     */
    @Override
    public int hashCode() {
        int result;
        result = token != null ? token.hashCode() : 0;
        result = 31 * result + (sessionData != null ? sessionData.hashCode() : 0);
        return result;
    }
}
