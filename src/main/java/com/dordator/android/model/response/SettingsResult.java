/*
 * Each Setting row is sent back in the same shape by SettingRequest.putSettings under the key
 * list, so edited switches round-trip through this class.
 */
package com.dordator.android.model.response;

import java.util.List;

/**
 * 设置接口返回，rn 为 "1" 时正常；list 为各消息模块的推送开关
 */
@SuppressWarnings("serial")
public class SettingsResult extends RequestBaseResult {

    public String rn;

    public List<Setting> list;

    public static class Setting {
        public int bizModuleID;
        public String moduleName;
        public String moduleName_en;
        /** 1 开启 0 关闭 */
        public int isOpen;
    }
}
