/*
 * Key/value pair with getters only; nothing in this class assigns config or value.
 */
package com.dordator.android.model;

/**
 * APP配置项：一个键（config）一个值（value）
 */
public class AppConfig {

    private String config;

    private String value;

    public String getConfig() {
        return config;
    }

    public String getValue() {
        return value;
    }
}
