/*
 * Parses a JSON string into a CollectCommon using a new default Gson.
 */
package com.dordator.android.model;

import com.google.gson.Gson;

public class CommonJsonUtils {

	public static CollectCommon parseJsonByGson(String jsonStr) {
		Gson gson = new Gson();
		return gson.fromJson(jsonStr, CollectCommon.class);
	}
}
