/*
 * Holds the two bounds of the visible level range as plain ints.
 */
package com.dordator.android.model.response;

/**
 * 组织架构分级：可见的职级范围 min..max
 */
@SuppressWarnings("serial")
public class LevelAuthResult extends RequestBaseResult {

    public int max;

    public int min;
}
