// Stand-in for the Baidu map SDK's LogoPosition (com.baidu.mapapi.map), names spelled as the SDK spells them.
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionleftBottom,
    logoPostionRightTop
}
