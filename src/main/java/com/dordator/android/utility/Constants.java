package com.dordator.android.utility;

/**
 * 应用常量，全部继承自 BaseConstants。
 */
public class Constants extends BaseConstants {
}
