package com.dordator.android.model;

/**
 * 附件类型：tName 显示名称，tCode 类型码（1 文本 … 9 其他）
 */
public class FileType {

    public String tName;

    public int tCode;
}
