package com.dordator.android.utility;

/**
 * 每个字段的含义
 *
 * isTodo //是否是代办消息 （0 无待办；1 待办；2待查阅 3 已办）
 *
 */
public class todoType {

    /**
     * These match the isTodo values 0 to 3 listed above.
     */
    public static final int None = 0;
   public static final int ToDO=1;
    public static final int ToRead =2;
    public static final int Done=3;

}
