package com.mirero.ecloud;

import com.mirero.ecloud.store.DatabaseHelper;

import java.lang.reflect.Field;

/** Shared by the IM tests. */
public final class ImTestSupport {

    private ImTestSupport() {
    }

    /**
     * DatabaseHelper is a process-wide singleton holding the Application it was made with; Robolectric gives every
     * test a new Application and data folder, so without this all tests of a JVM share the first test's IM database.
     */
    public static void freshDatabase() throws Exception {
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
