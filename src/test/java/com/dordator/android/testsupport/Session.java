package com.dordator.android.Logic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.response.LoginResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.testsupport.Wait;
import com.dordator.android.utility.Constants;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Logs a seed user in through LoginLogic and saves the login as LoginActivity does. */
final class Session {

    private Session() {
    }

    static LoginResult login(String user, String pwd) {
        final LoginResult[] ok = new LoginResult[1];
        final RequestBaseResult[] err = new RequestBaseResult[1];
        LoginInfo info = new LoginInfo();
        info.userName = user;
        info.userPWD = pwd;
        new LoginLogic() {
            @Override
            public void updateUIBySucess(LoginResult result) {
                ok[0] = result;
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                err[0] = result;
            }
        }.login(info);
        assertTrue(Wait.until(() -> ok[0] != null || err[0] != null));
        assertNotNull("login failed: " + err[0], ok[0]);
        info.userID = ok[0].user_id;
        info.token = ok[0].access_token;
        info.isCurrentUser = 1;
        info.isAutoLogin = 1;
        Constants.loginInfo = info;
        LoginDao dao = new LoginDao(RuntimeEnvironment.getApplication());
        dao.createOrupdate(info);
        demote(dao.getOtherLoginUser(info.userID));
        return ok[0];
    }

    /** no user is the current one (the database helper outlives a test) */
    static void none() {
        LoginDao dao = new LoginDao(RuntimeEnvironment.getApplication());
        demote(dao.getOtherLoginUser(-1));
    }

    private static void demote(List<LoginInfo> users) {
        for (LoginInfo other : users) {
            other.isCurrentUser = 0;
            new LoginDao(RuntimeEnvironment.getApplication()).update(other);
        }
    }
}
