/*
 * Checks that the emulator and virtual-container checks return 0 on phone build values and a
 * nonzero code naming the check that matched.
 */
package com.dordator.android.utility;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(AppTestRunner.class)
public class EnvironmentCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPhoneWithItsOwnBuildValuesPasses() {
        // Starting from Phone.buildValues, only the values set afterwards differ.
        Phone.buildValues();

        assertEquals(0, CheckEmulator.isEmulator(app));
        assertEquals(0, CheckVirtual.isRunInVirtual(app));
    }

    @Test
    public void anEmulatorIsRefusedWithTheCodeOfTheCheckThatFound() {
        Phone.buildValues();
        ShadowBuild.setHardware("ranchu");
        assertEquals(6, CheckEmulator.isEmulator(app));

        // With the hardware value still set, the changed fingerprint makes the result 1 instead of
        // 6, so that check is expected to report first.
        ShadowBuild.setFingerprint("generic_x86/sdk_gphone_x86/generic_x86:9/PSR1.180720.075/5124027:userdebug/dev-keys");
        assertEquals(1, CheckEmulator.isEmulator(app));
    }

    @Test
    public void anAppRunInsideAnotherAppsDataDirIsRefused() {
        String pkg = app.getPackageName();
        app.getApplicationInfo().dataDir = "/data/data/io.va.exposed/virtual/data/user/0/" + pkg;
        assertEquals(1, CheckVirtual.isRunInVirtual(app));

        // The data folder goes back to the normal per-user path, so only the moved source path
        // matches, with its own code 2.
        app.getApplicationInfo().dataDir = "/data/user/0/" + pkg;
        app.getApplicationInfo().sourceDir = "/data/data/com.lbe.parallel.intl/parallel_intl/0/" + pkg + "/base.apk";
        assertEquals(2, CheckVirtual.isRunInVirtual(app));
    }
}
