package com.mirero.ecloud.ui;

/**
 * 由控制器驱动的界面。
 */
public interface Screen {

	/** 界面所在的 Context（Activity） */
	Object getUiScreen();
}
