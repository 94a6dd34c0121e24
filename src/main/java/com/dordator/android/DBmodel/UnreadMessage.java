/*
 * Each row summarizes one message stream for one user and module: the latest title, content and
 * time, the unread count, the target address and an open mode. GetMailInfoLogic, for example,
 * fills the mail module's row through UnreadMessageOperateDao. The name getter takes its language
 * from a Context given at construction, else from the global setting.
 */
package com.dordator.android.DBmodel;

import android.content.Context;

import com.dordator.android.app.GlobalPamas;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 未读消息统计表 UnreadNotificationStat：每个用户每个业务模块（及待办类型）一行，
 * 记录最新一条消息和未读数。
 */
@DatabaseTable(tableName = "UnreadNotificationStat")
public class UnreadMessage {

    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField(columnName = "toUserID")
    public int toUserID;

    @DatabaseField(columnName = "typeID")
    public int typeID;

    /** 最新消息标题 */
    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "sendTime")
    public String sendTime;

    @DatabaseField(columnName = "content")
    public String content;

    @DatabaseField(columnName = "moduleName")
    public String moduleName;

    @DatabaseField(columnName = "moduleName_en")
    public String moduleName_en;

    /** 1 置顶 */
    @DatabaseField(columnName = "orderInTop")
    public int orderInTop;

    @DatabaseField(columnName = "todoType")
    public int todoType;

    /** 排序用时间 yyyy-MM-dd HH:mm:ss */
    @DatabaseField(columnName = "updateTime")
    public String updateTime;

    @DatabaseField(columnName = "moduleIcon")
    public String moduleIcon;

    /** 未读数 */
    @DatabaseField(columnName = "count")
    public int count;

    @DatabaseField(columnName = "gotoURL")
    public String gotoURL;

    @DatabaseField(columnName = "bizModuleID")
    public int bizModuleID;

    @DatabaseField(columnName = "gotoMode")
    public int gotoMode;

    /** 不入库：界面创建时用它的语言环境取模块名 */
    private transient Context mContext;

    /**
     * ORMLite needs a no-argument constructor to build rows when reading. Objects made this way
     * have no Context and use GlobalPamas.language.
     */
    public UnreadMessage() {
    }

    /**
     * The Context lives only in this object. Being transient and unannotated, it is neither a
     * column nor serialized.
     */
    public UnreadMessage(Context context) {
        mContext = context;
    }

    /**
     * 英文环境取英文模块名（为空时用中文名）。有 Context 时看它的界面语言，否则看 GlobalPamas.language。
     */
    public String getModuleName() {
        boolean english;
        if (mContext != null) {
            // Any language code containing "en" counts as English. For example, an en_US locale
            // gives "en" and matches, while "zh" does not.
            english = mContext.getResources().getConfiguration().locale.getLanguage().contains("en");
        } else {
            english = GlobalPamas.language == 1;
        }
        // As in Message, a null or empty moduleName_en falls back to moduleName even in English
        // mode.
        if (english && moduleName_en != null && moduleName_en.length() > 0) {
            return moduleName_en;
        }
        return moduleName;
    }
}
