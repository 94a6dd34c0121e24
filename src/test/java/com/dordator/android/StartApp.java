package com.dordator.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (not a test): with the replacement servers running, the manifest's
 * Application and launcher activity start, the activities they start are followed until none
 * follows, and the screen reached is written to the build dir as screen.txt (view tree) and
 * screen.png. -Dcompany=1|2|3|5 stands in for that company's build (GlobalPamas.COMPANY).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        GlobalPamas.COMPANY = System.getProperty("company", GlobalPamas.COMPANY);
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = {app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())};
        Activity screen = null;
        while (next[0] != null) {
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next[0]).setup().get();
            next[0] = null;
            Wait.until(() -> (next[0] = started(app)) != null, 10000);
        }
        File dir = new File(System.getProperty("servers.dir", "target/servers")).getAbsoluteFile().getParentFile();
        StringBuilder text = new StringBuilder(screen.getClass().getName()).append('\n');
        View decor = screen.getWindow().getDecorView();
        tree(decor, "", text);
        Bitmap png = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            tree(d, "dialog ", text);
            canvas.drawColor(0x99000000);
            canvas.translate((png.getWidth() - d.getWidth()) / 2f, (png.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        Files.write(new File(dir, "screen.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(text + "-> " + new File(dir, "screen.png"));
    }

    /** the next activity of this app that was started, skipping other apps' (permission requests) */
    private static Intent started(Application app) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && app.getPackageName().equals(i.getComponent().getPackageName())) {
                return i;
            }
        }
        return null;
    }

    /** the views shown, one a line: class, id name, text (or hint) */
    private static void tree(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            out.append(" \"").append(t.length() > 0 || t.getHint() == null ? t.getText() : t.getHint()).append('"');
        }
        out.append('\n');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            tree(((ViewGroup) v).getChildAt(i), indent + "  ", out);
        }
    }
}
