/*
 * Serializable gesture-lock state; GestureLockRequest.module sends these ids as one
 * comma-separated string.
 */
package com.dordator.android.model;

import java.io.Serializable;

/**
 * 手势密码：secret_key 为密码，module_list 为上锁的模块id（-1 表示待办）
 */
@SuppressWarnings("serial")
public class GestureLockEntity implements Serializable {

    public String secret_key;

    public int[] module_list;
}
