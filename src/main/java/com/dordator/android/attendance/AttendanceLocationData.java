/*
 * Fetches attendance location data through AttendanceLogic callbacks and keeps it as one JSON text
 * file in the app cache directory. A full fetch overwrites that file with the raw response. A
 * fetch by time parses the response and, if it holds any addresses, merges them into the cached
 * list by id before writing back. Reads go through readJsonDataFromCache and the shared Gson,
 * which maps only fields marked @Expose. The merge reads the existing cache, so a full result
 * should be saved before requestAttendanceLocationFromTime is used.
 */
package com.dordator.android.attendance;

import android.content.Context;

import com.dordator.android.Logic.AttendanceLogic;
import com.dordator.android.model.AttendanceLocation;
import com.dordator.android.model.response.AttendanceLocationResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendanceLocationData {

    private static final String TAG = "AttendanceLocationData";

    /**
     * Starts with a slash because it is appended directly to the cache directory path in both
     * saveJsonData and readJsonDataFromCache.
     */
    private static final String CACHE_FILE_NAME = "/attendance_location_data";

    private Gson gson;

    // Context
    private Context context;

    public AttendanceLocationData(Context context) {
        this.context = context;
        // Gson
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    // 拉取考勤地点数据
    public void requestAttendanceLocation() {
        // On success the raw response string is written to the cache unchanged, with no parsing,
        // so whatever the server returns becomes the cache content; save failures are only
        // printed.
        AttendanceLogic logic = new AttendanceLogic() {
            @Override
            public void updateUIBySucess(String result) {
                super.updateUIBySucess(result);
                Log.log(TAG, result);

                // save Json Data
                try {
                    saveJsonData(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                super.updateUIByError(result);
                Log.log(TAG, result.toString());
            }
        };

        // Starts the request; results arrive only through the two overridden callbacks above.
        logic.getLocation();
    }

    // 拉取考勤地点数据(发送时间)
    public void requestAttendanceLocationFromTime(final String time) {
        AttendanceLogic logic = new AttendanceLogic() {
            @Override
            public void updateUIBySucess(String result) {
                super.updateUIBySucess(result);
                Log.log(TAG, result);

                // Parsed with the @Expose-only Gson; a null result or an empty or missing address
                // list leaves the cache untouched.
                AttendanceLocationResult resultData
                        = gson.fromJson(result, AttendanceLocationResult.class);

                if (resultData != null && resultData.addresslist != null
                        && resultData.addresslist.size() > 0) {
                    // 更新
                    try {
                        // Any exception from the merge is caught and printed here, so in that case
                        // nothing is saved.
                        updateLocationData(resultData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                super.updateUIByError(result);
                Log.log(TAG, result.toString());
            }
        };

        // The time string is passed through as given; its format is up to AttendanceLogic.
        logic.getLocationFromTime(time);
    }

    // save Json Data
    public void saveJsonData(String jsonData) throws Exception {
        // Same path as readJsonDataFromCache builds, which is what lets the saved data be read
        // back.
        String filePath = context.getCacheDir() + CACHE_FILE_NAME;
        File file = new File(filePath);

        // Removes any old file first; the FileWriter opened with append false would also start
        // from an empty file.
        if (file.exists()) {
            file.delete();
        }

        FileWriter fw = new FileWriter(filePath, false);
        BufferedWriter bw = new BufferedWriter(fw);
        // The finally block closes the writers even if the write fails; the exception still
        // reaches the caller.
        try {
            bw.write(jsonData);
        } finally {
            bw.close();
            fw.close();
        }
    }

    // 缓存中读取数据
    private String readJsonDataFromCache() throws Exception {
        String filePath = context.getCacheDir() + CACHE_FILE_NAME;

        String jsonData = "";

        File file = new File(filePath);

        // With no file at that path, jsonData stays empty and the method returns it.
        if (file.isFile()) {
            FileReader fileReader = new FileReader(file);

            BufferedReader bufferedReader = new BufferedReader(fileReader);

            String line = bufferedReader.readLine();

            StringBuffer sb = new StringBuffer();

            // Lines are joined without their line breaks, which keeps JSON valid because raw
            // newlines in JSON can only be whitespace.
            while (line != null) {
                sb.append(line);
                line = bufferedReader.readLine();
            }

            jsonData = sb.toString();

            // The readers are closed only when reading finishes without an exception.
            fileReader.close();
            bufferedReader.close();
        }

        return jsonData;
    }

    // 获取考勤位置数据（缓存中拿到的）
    public AttendanceLocationResult getLocationDataFromCache() throws Exception {
        String json = readJsonDataFromCache();

        // Gson returns null for empty input, so with no cache file this method returns null.
        return gson.fromJson(json, AttendanceLocationResult.class);
    }

    // 更新考勤位置数据
    public void updateLocationData(AttendanceLocationResult newData) throws Exception {

        // Reads the current cache; with no cache file oldData is null and the next line throws,
        // which the caller in requestAttendanceLocationFromTime catches.
        AttendanceLocationResult oldData = getLocationDataFromCache();

        List<AttendanceLocation> oldList = oldData.addresslist;

        // Old entries are keyed by id so new entries with the same id replace them. Example:
        // cached ids 1, 2 and new ids 2, 3 give 1, the new 2, and 3; no entry is ever removed.
        HashMap<Integer, AttendanceLocation> oldHashMap = new HashMap<>();

        for (AttendanceLocation oldItem : oldList) {
            oldHashMap.put(oldItem.id, oldItem);
        }

        List<AttendanceLocation> newDataList = newData.addresslist;

        for (AttendanceLocation newItem : newDataList) {
            int newItemId = newItem.id;
            oldHashMap.put(newItemId, newItem);
        }

        List<AttendanceLocation> updateList = new ArrayList<>();
        // The order follows HashMap iteration, not the order of either list.
        updateList.addAll(oldHashMap.values());

        oldData.addresslist = updateList;
        // The cached time is replaced by the time from the new response.
        oldData.time = newData.time;

        String updateJson = gson.toJson(oldData);

        // Rewrites the whole cache file with the merged result.
        saveJsonData(updateJson);
    }
}
