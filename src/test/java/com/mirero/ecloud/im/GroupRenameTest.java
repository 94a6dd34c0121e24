/*
 * Drives the group-rename screen through its intent extras, its name field and its confirm button,
 * then checks the stored chat subject in ChatDAO for each seed user. The rename helper also puts
 * the old name back at the end, so g11 keeps its subject across runs. A second test checks the
 * name field's length limit on a name that is already too long.
 */
package com.mirero.ecloud.im;

import static com.mirero.ecloud.ImTestSupport.LISI;
import static com.mirero.ecloud.ImTestSupport.ZHANGSAN;
import static com.mirero.ecloud.ImTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Wait;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImTestSupport;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatUpdataActivity;
import com.mirero.ecloud.store.ChatDAO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Renaming a group through ChatUpdataActivity reaches the other member, who is offline at the time and sees the
 * new name after logging in.
 */
@RunWith(AppTestRunner.class)
@Config(application = ECloudApp.class)
public class GroupRenameTest {

    @Rule
    public final ImTestSupport im = new ImTestSupport();

    /**
     * Opens ChatUpdataActivity with the group id and the current subject as extras, types the new
     * name and presses the header button. The screen must then finish with RESULT_OK and return
     * the new subject in its result intent.
     */
    private void rename(String groupid, String from, String to) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatUpdataActivity.class);
        i.putExtra("groupid", groupid);
        i.putExtra("subject", from);
        ChatUpdataActivity screen = open(ChatUpdataActivity.class, i);
        ((EditText) screen.findViewById(R.id.chat_name_et)).setText(to);
        screen.findViewById(R.id.fun_image_button).performClick();
        // Finishing is polled, so the result checks below run only after the screen has closed.
        assertTrue(Wait.until(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(to, shadowOf(screen).getResultIntent().getStringExtra("subject"));
    }

    @Test
    public void renameReachesTheOtherMember() {
        // The nanoTime suffix keeps the new name likely to differ from the one already stored by
        // an earlier run.
        String name = "技术部" + (System.nanoTime() % 1000);
        // lisi knows the group under its old name
        im.login("lisi", LISI);
        // lisi's copy of g11 must exist before the switch to zhangsan, so there is a stored old
        // name that the later login can replace.
        assertTrue(Wait.until(() -> ChatDAO.getInstance().getChatModel("g11", LISI) != null));
        im.login("zhangsan", ZHANGSAN);
        assertTrue(Wait.until(() -> ChatDAO.getInstance().getChatModel("g11", ZHANGSAN) != null));
        // The current subject is read back so the last step can restore it.
        String old = ChatDAO.getInstance().getChatModel("g11", ZHANGSAN).getSubject();
        rename("g11", old, name);
        // zhangsan's own store must already hold the new name when the screen closes.
        assertEquals(name, ChatDAO.getInstance().getChatModel("g11", ZHANGSAN).getSubject());

        // Logging lisi in again is what delivers the rename. The wait polls until lisi's stored
        // subject equals the new name.
        im.login("lisi", LISI);
        assertTrue(Wait.until(() -> ChatDAO.getInstance().getChatModel("g11", LISI) != null
                && name.equals(ChatDAO.getInstance().getChatModel("g11", LISI).getSubject())));
        // lisi, now the logged-in user, renames the group back, leaving g11 under its original
        // subject for other tests.
        rename("g11", name, old);
    }

    /** a name already over the limit: a character typed at its start is taken back, the name stays */
    @Test
    public void characterTypedBeforeAnOverlongNameIsTakenBack() {
        // Seventeen characters, already past the limit the field enforces.
        String subject = "信息技术部信息技术部信息技术部信息";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatUpdataActivity.class);
        i.putExtra("groupid", "g11");
        i.putExtra("subject", subject);
        EditText name = (EditText) open(ChatUpdataActivity.class, i).findViewById(R.id.chat_name_et);
        // The caret goes to the start so the insert lands before the name. The field must remove
        // that character and leave the rest unchanged.
        name.setSelection(0);
        name.getText().insert(0, "新");
        assertEquals(subject, name.getText().toString());
    }
}
