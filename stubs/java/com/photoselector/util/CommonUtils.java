// Stand-in for PhotoSelector's CommonUtils (com.photoselector.util): starts the picker with the most images that may be chosen.
package com.photoselector.util;

import android.app.Activity;
import android.content.Intent;

public class CommonUtils {

    public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode, int maxImage) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("key_max", maxImage);
        activity.startActivityForResult(intent, requestCode);
    }
}
