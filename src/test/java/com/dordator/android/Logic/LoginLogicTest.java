/*
 * Checks login and logout against the running server through the app's logic classes. The login
 * helper keeps the success result and the error of one Session attempt, and the tests expect
 * exactly one of them to be set. The logout test then polls the settings request until it reports
 * an error. An anonymous SettingLogic subclass catches that request's callbacks.
 */
package com.dordator.android.Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordator.android.model.response.LoginResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.testsupport.Session;
import com.dordator.android.testsupport.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LoginLogicTest {

    /**
     * Set by login from the last attempt; the tests expect it null after a refused attempt and
     * error null after a good one.
     */
    private LoginResult result;
    private RequestBaseResult error;

    private void login(String user, String pwd) {
        Session.Answer answer = Session.attempt(user, pwd);
        result = answer.ok;
        error = answer.err;
    }

    @Test
    public void goodPasswordGivesTokenAndCookies() {
        login("zhangsan", "zs123456");
        assertNull(error);
        assertEquals(1001, result.user_id);
        assertEquals("zhangsan", result.username);
        assertFalse(result.access_token.isEmpty());
        assertNotNull(result.cookie);
    }

    @Test
    public void wrongPasswordReachesErrorHookWithServerMessage() {
        login("zhangsan", "wrong");
        assertNull(result);
        assertTrue(error.httpCode >= 400);
        assertTrue(error.error != 0);
        assertFalse(error.msg.isEmpty());
    }

    /** After logout the old token is refused with a code that forces a new login. */
    @Test
    public void logoutEndsTheSession() {
        Session.login("lisi", "ls123456");
        new LogoutLogic(RuntimeEnvironment.getApplication()).userBack();
        // the logout and a later request may run in parallel: ask until the token is refused
        RequestBaseResult err = null;
        // Sends at most 20 settings requests and stops at the first that reports an error; if all
        // 20 succeed, err stays null and the next assertion fails.
        for (int i = 0; i < 20 && err == null; i++) {
            err = settingsError();
        }
        assertNotNull(err);
        // The error's text is the failure message, shown when the code is neither of the two
        // accepted ones.
        assertTrue(err.toString(), err.error == 100000 || err.error == 100001);
    }

    /** the error of SettingLogic.get, null when it succeeds */
    private static RequestBaseResult settingsError() {
        // One-element arrays let the anonymous callbacks, which can only capture effectively final
        // locals, hand back what they received.
        final RequestBaseResult[] err = new RequestBaseResult[1];
        final boolean[] ok = new boolean[1];
        new SettingLogic() {
            @Override
            public void updateUIBySucess(SettingsResult r) {
                ok[0] = true;
            }

            @Override
            public void updateUIByError(RequestBaseResult r) {
                err[0] = r;
            }
        }.get();
        // Either callback ends the wait, and a timeout fails the test here rather than returning
        // null as if the request had succeeded.
        assertTrue(Wait.until(() -> ok[0] || err[0] != null));
        return err[0];
    }
}
