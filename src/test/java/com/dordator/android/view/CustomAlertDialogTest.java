/*
 * Shows CustomAlertDialog instances in a Robolectric activity and clicks their buttons, checking
 * which listener callback fires, that typed text reaches it and how the buttons are laid out for
 * two labels.
 */
package com.dordator.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.dordator.android.R;
import com.dordator.android.testsupport.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class CustomAlertDialogTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own started activity to host
     * the dialog.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void secondButtonClosesTheDialogAndCallsNeutral() {
        final List<String> calls = new ArrayList<>();
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setMessage("拨打:10086");
        // Not cancelable, so only the button click can have closed the dialog.
        builder.setCancelable(false);
        builder.addButton(new String[]{"取消", "确定"}, new CustomAlertDialog.DialogButtonClickListener() {
            public void positiveButtonClick() {
                calls.add("positive");
            }

            public void neutralButtonClick() {
                calls.add("neutral");
            }

            public void negativeButtonClick() {
                calls.add("negative");
            }
        });
        CustomAlertDialog dialog = builder.createDialog();
        dialog.show();

        // With two labels the second, 确定, sits on the view custom_dialog_btn2.
        Button ok = (Button) dialog.findViewById(R.id.custom_dialog_btn2);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();

        // That button calls neutralButtonClick, not positiveButtonClick, and only once.
        assertEquals(List.of("neutral"), calls);
        // The same click also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputDialogHandsTheTypedTextToTheButton() {
        final String[] got = new String[1];
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle("加入会议");
        builder.addETButton(true, new String[]{"取消", "确定"}, new CustomAlertDialog.DialogETButtonClickListener() {
            public void etpositiveButtonClick(String et_message) {
            }

            public void etneutralButtonClick(String et_message) {
                got[0] = et_message;
            }

            public void etnegativeButtonClick(String et_message) {
            }
        });
        CustomAlertDialog dialog = builder.createDialog();
        dialog.show();

        ((EditText) dialog.findViewById(R.id.custom_dialog_et)).setText("张三");
        // The second button passes the EditText's current text to etneutralButtonClick.
        dialog.findViewById(R.id.custom_dialog_btn2).performClick();

        assertEquals("张三", got[0]);
        // The third button is not shown when only two labels are given.
        assertTrue(dialog.findViewById(R.id.custom_dialog_btn3).getVisibility() != android.view.View.VISIBLE);
    }
}
