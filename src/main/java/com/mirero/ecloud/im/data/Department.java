/*
 * Declares the department contract: the authority, the Departments holder with its MIME types and
 * the URI ending in ecloud_dept, and the column names of a department row. Like the other
 * contracts, the authority comes from the app's package name when the class first loads.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

import com.mirero.ecloud.ECloudApp;

public class Department {
	public static final String AUTHORITY = ECloudApp.i().getPackageName() + ".im.dept";

	public static final class Departments{
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_dept";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_dept";
		
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ecloud_dept");
	}
	
	public interface DepartmentColumns {
		public static final String _ID = "_id";
		public static final String ENTERPRISE_ID = "enterpriseid";
		/**
		 * Stored as deptid with no underscore, while ContactColumns and BroadcastReciverColumns
		 * use dept_id for a department.
		 */
		public static final String DEPT_ID = "deptid";
		public static final String PARENT_ID = "parentid";
		public static final String DEPT_NAME = "deptname";
		/**
		 * 部门显示或隐藏标识
		 */
		public static final String IS_SHOW = "is_show";
		/**
		 * 部门的英文名称
		 */
		public static final String DEPT_NAME_EN = "deptname_en";
		public static final String TEL = "tel";
		public static final String SEQUENCE = "sequence";
		public static final String HIDE_TYPE = "hide_type";
		public static final String DEPT_USERS = "deptusers";
	}

}
