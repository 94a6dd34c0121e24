/*
 * Declares the contact contract: the authority, the Contacts holder with MIME types and several
 * URIs, and the columns of a user record. ContactProvider returns these MIME types from getType
 * and registers only the ecloud_user path and ecloud_user/# under this authority. It throws
 * IllegalArgumentException for any URI with a path it does not register.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

import com.mirero.ecloud.ECloudApp;

public class Contact {
	public static final String AUTHORITY = ECloudApp.i().getPackageName() + ".im.contact";

	public static final class Contacts{
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_user";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_user";
		
		/**
		 * ContactProvider serves this URI for the whole table and this URI plus a numeric id for
		 * one user, with the id compared against USER_ID rather than _ID.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ecloud_user");
		/**
		 * These four URIs share the authority but use paths that ContactProvider does not
		 * register.
		 */
		public static final Uri CONTENT_URI_ALBUM = Uri.parse("content://" + AUTHORITY + "/ecloud_user_album");
		public static final Uri CONTENT_URI_REVOKE_ALBUM = Uri.parse("content://" + AUTHORITY + "/ecloud_revoke_album");
		public static final Uri Virtual_group_70 = Uri.parse("content://" + AUTHORITY + "/ecloud_user_result");
		public static final Uri Customer_Service_not_online = Uri.parse("content://" + AUTHORITY+ "/ecloud_user_result_68");
	}

	public interface ContactColumns {
		public static final String _ID = "_id";
		/**
		 * ContactProvider uses this column as the key of item URIs and as the id it appends to the
		 * URI that insert returns.
		 */
		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "username";
		public static final String SIGN = "sign";
		public static final String POSITION = "position";
		public static final String USER_CODE = "usercode";
		public static final String EMAIL = "email";
		public static final String PHONE = "phone";
		public static final String SEX = "sex";
		public static final String TEL = "tel";
		public static final String ENTERPRISE_ID = "enterpriseid";
		/**
		 * Spelled dept_id here, but deptid in DepartmentColumns.
		 */
		public static final String DEPT_ID = "dept_id";
		public static final String REGION_ID = "region_id";
		public static final String HIDE_TYPE = "hide_type";
		public static final String PINYIN = "pinyin";
		public static final String ONLINE_STATUS = "online_status";
		public static final String ADDRESS = "address";
		public static final String HOUSETEL = "housetel";
		public static final String EMERGENCYTEL = "emergencytel";
		public static final String FAX = "fax";
		//人员头像
		public static final String THUMBNAIL = "thumbnail";
		public static final String USER_NAME_EN = "username_en";
		public static final String LOCAL_ALBUM = "localalbum";
		public static final String ALBUM = "album";
		public static final String ALBUMUPDATETIME = "albumupdatetime";
		public static final String SERALBUMUPDATETIME = "seralbumupdatetime";
		public static final String INITIALIZE = "initialize";
		//岗位ID
		public static final String WORK_ID = "work_id";
		public static final String RANK_ID = "rank_id";
	}

}
