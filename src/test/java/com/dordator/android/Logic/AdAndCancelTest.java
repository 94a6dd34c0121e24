package com.dordator.android.Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordator.android.model.ADImageEntity;
import com.dordator.android.model.ADImageListEntity;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Session;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.utility.ADUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class AdAndCancelTest {

    /** cancelRequest of AppConfigLogic, AttendanceLogic and DesktopLogic stops their pending requests */
    @Test
    public void cancelRequestCancelsTheLogicsRequests() throws Exception {
        Session.login("zhangsan", "zs123456");
        final int[] answers = new int[1];
        AppConfigLogic config = new AppConfigLogic() {
            @Override
            public void updateUIBySucess(String result) {
                answers[0]++;
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                answers[0]++;
            }
        };
        AttendanceLogic attendance = new AttendanceLogic() {
            @Override
            public void updateUIBySucess(String result) {
                answers[0]++;
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                answers[0]++;
            }
        };
        DesktopLogic desktop = new DesktopLogic() {
            @Override
            public void updateUIBySucess(String result) {
                answers[0]++;
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                answers[0]++;
            }
        };
        config.getAppConfig();
        attendance.getConfig();
        desktop.VerifyToken();
        config.cancelRequest();
        attendance.cancelRequest();
        desktop.cancelRequest();
        // a request sent after the cancel is answered, the cancelled ones never are
        config.getAppConfig();
        assertTrue(Wait.until(() -> answers[0] > 0));
        Wait.until(() -> answers[0] > 1, 2000);
        assertEquals(1, answers[0]);
    }

    private static ADImageEntity ad(int id, int sort) {
        ADImageEntity ad = new ADImageEntity();
        ad.id = id;
        ad.type = 2;
        ad.sort = sort;
        ad.islogin = "0";
        ad.start_time = "2000-01-01 00:00:00";
        ad.end_time = "2099-01-01 00:00:00";
        return ad;
    }

    /** ads are tried in sort order: with sorts 5, 3, 4 and the sort-3 ad used up, the sort-4 ad is next */
    @Test
    public void adsAreTriedInSortOrder() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences sp = ctx.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
        ADImageListEntity list = new ADImageListEntity();
        list.adlist = new ArrayList<>();
        list.adlist.add(ad(1, 5));
        ADImageEntity usedUp = ad(2, 3);
        usedUp.shownum = 1;
        list.adlist.add(usedUp);
        list.adlist.add(ad(3, 4));
        sp.edit().putLong("adtime2", System.currentTimeMillis()).putInt("adshow2", 1).commit();

        ADImageEntity shown = new ADUtility().analyzeAD(list, ctx, sp, 2);
        assertEquals(3, shown.id);
    }

    /** the launch ad comes from the server's list through ADimageRequest */
    @Test
    public void launchAdFromServer() {
        final ADImageEntity[] got = new ADImageEntity[1];
        final int[] show = {-1};
        new ADimageLogic() {
            @Override
            public void getADSucess(int isShow, ADImageEntity adMsg) {
                show[0] = isShow;
                got[0] = adMsg;
            }
        }.getAD(RuntimeEnvironment.getApplication());
        assertTrue(Wait.until(() -> show[0] != -1));
        assertEquals(1, show[0]);
        assertEquals(1, got[0].type);
    }
}
