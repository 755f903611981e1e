/*
 * Holds a user's session: identity, role, the owning MSP with its types and subdomain, the enabled
 * and provisioning module lists, and an authorization flag. equals and hashCode compare the scalar
 * strings by value and the three arrays element by element through Arrays, so two separately
 * parsed sessions with the same content are equal and hash alike.
 */
package com.alvinix.one.mobile.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Contains data from Comodo One session.
 */
@SuppressWarnings("unused")
public class SessionData extends BaseModel implements Serializable {
    public String userId;
    public String role;
    public String email;
    public String mspId;
    public String mspName;
    public String[] mspTypes;
    public String[] modules;
    public String[] provisioningModules;
    public String mspSubdomain;
    /**
     * Starts false, so an instance made by the no-argument constructor counts as not authorized
     * until the flag is set.
     */
    public boolean authorized = false;
    public String portalProductType;

    public SessionData() {
    }

    /**
     * Stores the three arrays by reference, so later changes to a passed array show up in this
     * object and in its equality result.
     */
    public SessionData(String userId, String role, String email, String mspId, String mspName, String[] mspTypes, String[] modules, String[] provisioningModules, String mspSubdomain, boolean authorized, String portalProductType) {
        this.userId = userId;
        this.role = role;
        this.email = email;
        this.mspId = mspId;
        this.mspName = mspName;
        this.mspTypes = mspTypes;
        this.modules = modules;
        this.provisioningModules = provisioningModules;
        this.mspSubdomain = mspSubdomain;
        this.authorized = authorized;
        this.portalProductType = portalProductType;
    }

    @Override
    public String toString() {
        // Arrays.toString renders each array's elements, or "null" for a null array, instead of
        // the array's identity hash.
        return "SessionData{" +
                "userId='" + userId + '\'' +
                ", role='" + role + '\'' +
                ", email='" + email + '\'' +
                ", mspId='" + mspId + '\'' +
                ", mspName='" + mspName + '\'' +
                ", mspTypes=" + Arrays.toString(mspTypes) +
                ", modules=" + Arrays.toString(modules) +
                ", provisioningModules=" + Arrays.toString(provisioningModules) +
                ", mspSubdomain='" + mspSubdomain + '\'' +
                ", authorized=" + authorized +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionData data = (SessionData) o;

        // Each string check below treats two nulls as equal and a null against a non-null as
        // unequal.
        if (authorized != data.authorized) {
            return false;
        }
        if (userId != null ? !userId.equals(data.userId) : data.userId != null) {
            return false;
        }
        if (role != null ? !role.equals(data.role) : data.role != null) {
            return false;
        }
        if (email != null ? !email.equals(data.email) : data.email != null) {
            return false;
        }
        if (mspId != null ? !mspId.equals(data.mspId) : data.mspId != null) {
            return false;
        }
        if (mspName != null ? !mspName.equals(data.mspName) : data.mspName != null) {
            return false;
        }
        // Arrays.equals needs the same length and equal elements in the same order, so [a, b] and
        // [b, a] differ; two null arrays count as equal.
        if (!Arrays.equals(mspTypes, data.mspTypes)) {
            return false;
        }
        if (!Arrays.equals(modules, data.modules)) {
            return false;
        }
        if (!Arrays.equals(provisioningModules, data.provisioningModules)) {
            return false;
        }
        return mspSubdomain != null ? mspSubdomain.equals(data.mspSubdomain) : data.mspSubdomain == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal sessions give equal hashes. Each step
        // multiplies by 31, null fields add 0, and authorized adds 1 or 0.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (role != null ? role.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (mspId != null ? mspId.hashCode() : 0);
        result = 31 * result + (mspName != null ? mspName.hashCode() : 0);
        // Arrays.hashCode already returns 0 for null, so these null checks only mirror the string
        // lines.
        result = 31 * result + (mspTypes != null ? Arrays.hashCode(mspTypes) : 0);
        result = 31 * result + (modules != null ? Arrays.hashCode(modules) : 0);
        result = 31 * result + (provisioningModules != null ? Arrays.hashCode(provisioningModules) : 0);
        result = 31 * result + (mspSubdomain != null ? mspSubdomain.hashCode() : 0);
        result = 31 * result + (authorized ? 1 : 0);
        return result;
    }
}
