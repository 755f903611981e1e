/*
 * Holds how to reach a service: an API version, a direct URL and an access key, with a toString
 * that prints all three.
 */
package com.alvinix.one.mobile.model;

/**
 * Service information
 */
@SuppressWarnings("unused")
public class ServiceInfo extends BaseModel {
    /**
     * Stays 0 when the field is absent from the input or the no-argument constructor is used.
     */
    public int apiVersion = 0;
    public String directUrl;
    public String accessKey;

    public ServiceInfo() {
    }

    public ServiceInfo(int apiVersion, String directUrl, String accessKey) {
        this.apiVersion = apiVersion;
        this.directUrl = directUrl;
        this.accessKey = accessKey;
    }

    @Override
    public String toString() {
        return "ServiceInfo {" +
                "apiVersion=" + apiVersion +
                ", directUrl='" + directUrl + '\'' +
                ", accessKey='" + accessKey + '\'' +
                '}';
    }
}
