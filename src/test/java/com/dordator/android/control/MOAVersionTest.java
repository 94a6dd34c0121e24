/*
 * Robolectric tests of the update check, driven both through the About screen's check button and
 * through MOAVersion directly. find walks a view tree depth-first for a shown TextView with exact
 * text, and inDialog applies it to the latest dialog only. The button-driven answers come
 * asynchronously, so those tests poll with Wait.until. The direct MOAVersion tests read the dialog
 * straight after check() returns. GlobalPamas.COMPANY is a static the tests change, and it is
 * restored to "5".
 */
package com.dordator.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.activity.MyAboutActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class MOAVersionTest {

    /** the shown view of the latest dialog with this text, or null */
    private static TextView find(View v, String text) {
        // Requiring isShown skips hidden copies of the same text, for instance a button in a gone
        // layout.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            // Children are searched in index order and the first match wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static TextView inDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is looked at. If it has been dismissed the result is null,
        // even when an older dialog is still on screen.
        return d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), text);
    }

    /** About → check for updates: the download site publishes 1.0, the app is 1.0 */
    @Test
    public void manualCheckFromAboutSaysNewest() {
        MyAboutActivity about = Robolectric.buildActivity(MyAboutActivity.class).setup().get();
        about.findViewById(R.id.check_Version).performClick();
        String newest = about.getString(R.string.version_is_newest);
        // The button's answer arrives later, so the test waits for the dialog rather than reading
        // it straight after the click.
        assertTrue(Wait.until(() -> inDialog(newest) != null));
    }

    /** About → check for updates in company 3's build: its site publishes 1.1, which is offered */
    @Test
    public void manualCheckAnswersForTheBuildsCompany() {
        // COMPANY is global state, so it is set inside try and put back in finally. Otherwise
        // later tests would run as company 3's build.
        GlobalPamas.COMPANY = "3";
        try {
            MyAboutActivity about = Robolectric.buildActivity(MyAboutActivity.class).setup().get();
            about.findViewById(R.id.check_Version).performClick();
            String offer = about.getString(R.string.version_new_found, "1.1");
            assertTrue(Wait.until(() -> inDialog(offer) != null));
        } finally {
            GlobalPamas.COMPANY = "5";
        }
    }

    /**
     * Only version, lowest version and download url are filled. The url is what
     * belowLowestVersionMustUpgrade expects the download intent to carry.
     */
    private static CheckVersionResult published(String version, String lowest) {
        CheckVersionResult r = new CheckVersionResult();
        r.version = version;
        r.lowest_version = lowest;
        r.url = "https://a.company.example/zx/app.apk";
        return r;
    }

    /** MOAVersion.check of a published version; [0] turns true when the user goes on without upgrading */
    private static boolean[] check(MyAboutActivity about, CheckVersionResult published) {
        // A one-element array is used because the anonymous subclass can only capture effectively
        // final locals, yet it must report back.
        final boolean[] goesOn = new boolean[1];
        // The override replaces TemporarilynotUpgrade with a flag, so a test sees whether the
        // continue-without-upgrading path was taken.
        new MOAVersion(about, published) {
            @Override
            public void TemporarilynotUpgrade() {
                goesOn[0] = true;
            }
        }.check();
        return goesOn;
    }

    /** below the lowest version the way on is to upgrade: the download opens and the screen closes */
    @Test
    public void belowLowestVersionMustUpgrade() {
        MyAboutActivity about = Robolectric.buildActivity(MyAboutActivity.class).setup().get();
        // The app is 1.0 and the lowest allowed is 1.10. The expected too-low dialog shows that
        // the versions are compared part by part, with 10 greater than 0.
        boolean[] goesOn = check(about, published("9.0", "1.10"));
        assertNotNull(inDialog(about.getString(R.string.version_too_low)));
        // The upgrade button must open the url with ACTION_VIEW and finish the activity, and it
        // must not take the continue path.
        inDialog(about.getString(R.string.upgrade)).performClick();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://a.company.example/zx/app.apk", download.getDataString());
        assertTrue(about.isFinishing());
        assertFalse(goesOn[0]);
    }

    /** a newer, not required version may be put off */
    @Test
    public void newerVersionCanWait() {
        MyAboutActivity about = Robolectric.buildActivity(MyAboutActivity.class).setup().get();
        // 1.0.1 is newer than the app, but the lowest required version 1.0 equals it, so the
        // upgrade is only offered.
        boolean[] goesOn = check(about, published("1.0.1", "1.0"));
        inDialog(about.getString(R.string.version_not_now)).performClick();
        assertTrue(goesOn[0]);
        assertFalse(about.isFinishing());
    }
}
