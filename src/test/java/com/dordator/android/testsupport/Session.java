package com.dordator.android.testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.LoginLogic;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.response.LoginResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Logs a seed user in through LoginLogic and saves the login as LoginActivity does. */
public final class Session {

    /** what LoginLogic's hooks received */
    public static final class Answer {
        public LoginResult ok;
        public RequestBaseResult err;
    }

    private Session() {
    }

    /** LoginLogic.login with a name and password, waiting for one of its hooks; nothing is saved */
    public static Answer attempt(String user, String pwd) {
        final Answer answer = new Answer();
        LoginInfo info = new LoginInfo();
        info.userName = user;
        info.userPWD = pwd;
        new LoginLogic() {
            @Override
            public void updateUIBySucess(LoginResult result) {
                answer.ok = result;
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                answer.err = result;
            }
        }.login(info);
        assertTrue(Wait.until(() -> answer.ok != null || answer.err != null));
        return answer;
    }

    /** a login that must succeed, saved as the only current user */
    public static LoginResult login(String user, String pwd) {
        Answer answer = attempt(user, pwd);
        assertNotNull("login failed: " + answer.err, answer.ok);
        LoginInfo info = new LoginInfo();
        info.userName = user;
        info.userPWD = pwd;
        info.userID = answer.ok.user_id;
        info.token = answer.ok.access_token;
        info.isCurrentUser = 1;
        info.isAutoLogin = 1;
        Constants.loginInfo = info;
        LoginDao dao = new LoginDao(RuntimeEnvironment.getApplication());
        dao.createOrupdate(info);
        demote(dao.getOtherLoginUser(info.userID));
        return answer.ok;
    }

    /** no user is the current one (the database helper outlives a test) */
    public static void none() {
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
