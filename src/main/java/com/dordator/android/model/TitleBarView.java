/*
 * Holds one title-bar control parsed from a page URL. The constants give the URL prefix, the
 * attribute names, and the allowed control-type and position values. The instance fields carry one
 * control's values, with defaults for anything the URL leaves out.
 */
package com.dordator.android.model;

/**
 * 网页标题栏控件的描述，由网页跳转url解析而来，例如
 * hxoatitlebar://controlType=btn&position=R&style=14,ffffff&data=收藏,collectBtnClicked&callBack=fn
 * 各段之间以 "/" 分隔。
 */
public class TitleBarView {

    /** 标题栏描述url的前缀 */
    public static final String urlStart = "hxoatitlebar://";

    // 属性名
    public static final String CONTROLTYPE = "controlType";
    public static final String POSITION = "position";
    public static final String STYLE = "style";
    public static final String DATA = "data";
    public static final String CALLBACK = "callBack";
    public static final String SELECTEDINDEX = "selectedIndex";

    // 控件类型：按钮、下拉框、文字
    public static final String BTN = "btn";
    public static final String LS = "ls";
    public static final String LB = "lb";

    // 位置：左、中、右
    public static final String L = "L";
    public static final String M = "M";
    public static final String R = "R";

    /**
     * Empty until a controlType value is set; it is expected to be one of BTN, LS or LB.
     */
    public String controlType = "";
    /**
     * Empty until a position value is set; it is expected to be one of L, M or R.
     */
    public String position = "";
    /** 字号，未给出style时为标题栏默认字号 */
    public String fontSize = "16";
    public String fontColor = "#FFFFFF";
    public String data = "";
    public String callBack = "";
    /**
     * The default 0 selects the first item when no selectedIndex is given.
     */
    public int selectedIndex = 0;
    /** 本地处理的动作，如 collectBtnClicked */
    public String localCall = "";
}
