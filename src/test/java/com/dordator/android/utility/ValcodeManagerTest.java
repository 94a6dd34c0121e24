/*
 * Draws a four-digit numeric code into an ImageView and checks the code text, the drawn bitmap and
 * an expiry one minute after drawing.
 */
package com.dordator.android.utility;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dordator.android.testsupport.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ValcodeManagerTest {

    @Test
    public void intoDrawsAFreshNumericCodeThatExpiresInAMinute() {
        ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
        long before = System.currentTimeMillis();
        ValcodeManager.build().backColor(0xeeeeee).codeLength(4).fontSize(36).lineNumber(2)
                .size(200, 80).padding(10, 40, 40, 40).type(ValcodeManager.TYPE.NUMBER).into(iv);

        // Reading goes through build() again and expects the code that into() just drew.
        String code = ValcodeManager.build().getCode();
        assertTrue(code, code.matches("\\d{4}"));
        assertNotNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
        long expire = ValcodeManager.build().getExpireTimeLong();
        // Expiry lies within sixty seconds after the draw: with before at 1000 it must fall
        // between 61000 and the current time plus 60000.
        assertTrue(expire >= before + 60_000 && expire <= System.currentTimeMillis() + 60_000);
    }
}
