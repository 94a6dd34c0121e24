package com.dordator.android.Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.model.AnniversaryEntity;
import com.dordator.android.model.MyProfileEntity;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.model.response.LevelAuthResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.model.response.ZoomMeetingResult;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Session;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.utility.BitmapCache;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AccountLogicTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        Session.login("zhangsan", "zs123456");
    }

    private MyProfileEntity profile() {
        final Box<MyProfileEntity> box = new Box<>();
        new MyProfileLogic(ctx) {
            @Override
            public void updateUIBySucess(MyProfileEntity p) {
                box.ok(p);
            }

            @Override
            public void updateUIByError(RequestBaseResult r) {
                box.err(r);
            }
        }.profile();
        return box.get();
    }

    @Test
    public void profileIsSavedAsTheUsersContact() {
        MyProfileEntity p = profile();
        assertEquals(1001, p.id);
        assertNotNull(p.gesture);
        assertEquals(p.addr, new ContactDao(ctx).queryUserIdData(1001).addr);
    }

    @Test
    public void settingsAndLevelAuth() {
        assertEquals("1", settings(null).rn);

        final Box<LevelAuthResult> level = new Box<>();
        new LevelAuthLogic() {
            @Override
            public void getLevelAuthSucess(LevelAuthResult r) {
                level.ok(r);
            }

            @Override
            public void getLevelAuthError(RequestBaseResult r) {
                level.err(r);
            }
        }.getLevelAuth();
        assertEquals(1, level.get().min);
        assertEquals(9, level.get().max);
    }

    @Test
    public void createMeeting() {
        final Box<ZoomMeetingResult> box = new Box<>();
        new ZoomMeetingLogic() {
            @Override
            public void createMeetingSucess(ZoomMeetingResult r) {
                box.ok(r);
            }

            @Override
            public void createMeetingError(RequestBaseResult r) {
                box.err(r);
            }
        }.createMeeting("zhangsan", "lisi,wangwu");
        ZoomMeetingResult r = box.get();
        assertFalse(r.meeting_id.isEmpty());
        assertNotNull(r.join_url);
    }

    @Test
    public void anniversary() {
        final Box<String> box = new Box<>();
        new AnniversaryLogic() {
            @Override
            public void updateUIBySucess(String r) {
                box.ok(r);
            }

            @Override
            public void updateUIByError(RequestBaseResult r) {
                box.err(r);
            }
        }.getAnniversary();
        AnniversaryEntity a = new Gson().fromJson(box.get(), AnniversaryEntity.class);
        assertEquals("ok", a.msg);
        assertNotNull(a.anniversaryurl1);
    }

    @Test
    public void avatarDownloadsAndIsCached() {
        String avatar = profile().avatar;
        final Bitmap[] got = new Bitmap[1];
        final VolleyError[] err = new VolleyError[1];
        ImageDownloadLogic logic = new ImageDownloadLogic("AccountLogicTest", BitmapCache.getInstance()) {
            @Override
            public void UpdateUIBySucess(Bitmap bitmap) {
                got[0] = bitmap;
            }

            @Override
            public void UpdateUIByError(VolleyError error) {
                err[0] = error;
            }
        };
        logic.downloadImage(avatar);
        assertTrue(Wait.until(() -> got[0] != null || err[0] != null));
        assertNotNull("download failed: " + err[0], got[0]);
        assertNotNull(BitmapCache.getInstance().getBitmap(
                com.dordator.android.request.ImageDownloadRequest.getImageUrl(avatar)));

        logic.downloadImage("avatar/none-such.png");
        got[0] = null;
        assertTrue(Wait.until(() -> err[0] != null));
        assertEquals(404, err[0].networkResponse.statusCode);
    }

    /** both version checks (API and download site) give the version published for company 5 */
    @Test
    public void versionChecks() {
        for (int manual = 0; manual < 2; manual++) {
            final Box<CheckVersionResult> box = new Box<>();
            CheckVersionLogic logic = new CheckVersionLogic() {
                @Override
                public void updateUIBySucess(CheckVersionResult r) {
                    box.ok(r);
                }

                @Override
                public void updateUIByError(RequestBaseResult r) {
                    box.err(r);
                }
            };
            if (manual == 1) {
                logic.manualCheck();
            } else {
                logic.check();
            }
            CheckVersionResult r = box.get();
            assertEquals("1.0", r.version);
            assertNotNull(r.lowest_version);
            assertNotNull(r.md5);
        }
    }

    private static SettingsResult settings(List<SettingsResult.Setting> change) {
        final Box<SettingsResult> box = new Box<>();
        SettingLogic logic = new SettingLogic() {
            @Override
            public void updateUIBySucess(SettingsResult r) {
                box.ok(r);
            }

            @Override
            public void updateUIByError(RequestBaseResult r) {
                box.err(r);
            }
        };
        if (change == null) {
            logic.get();
        } else {
            logic.update(change);
        }
        return box.get();
    }

    /** a message switch turned off is kept by the server */
    @Test
    public void settingSwitchIsKept() {
        Session.login("lisi", "ls123456");
        SettingsResult.Setting s = settings(null).list.get(0);
        s.isOpen = s.isOpen == 1 ? 0 : 1;
        settings(Collections.singletonList(s));
        assertEquals(s.isOpen, settings(null).list.get(0).isOpen);
    }

    /** the gesture key and the locked modules are stored with the user's profile */
    @Test
    public void gestureAndLockedModulesAreSaved() {
        Session.login("lisi", "ls123456");
        for (int step = 0; step < 2; step++) {
            final Box<String> box = new Box<>();
            GestureLockLogic logic = new GestureLockLogic() {
                @Override
                public void updateUIBySucess(String r) {
                    box.ok(r);
                }

                @Override
                public void updateUIByError(RequestBaseResult r) {
                    box.err(r);
                }
            };
            if (step == 0) {
                logic.saveGesture("12369");
            } else {
                logic.saveModule("101,102");
            }
            box.get();
        }
        MyProfileEntity p = profile();
        assertEquals("12369", p.gesture.secret_key);
        assertEquals(2, p.gesture.module_list.length);
    }
}
