package com.dordator.android.Logic;

import static org.junit.Assert.assertTrue;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.testsupport.Wait;

/** What a Logic's success or error hook received. */
final class Box<T> {
    T ok;
    RequestBaseResult err;
    boolean done;

    void ok(T value) {
        ok = value;
        done = true;
    }

    void err(RequestBaseResult value) {
        err = value;
        done = true;
    }

    /** waits for a hook, then returns the success value, failing on an error */
    T get() {
        assertTrue("no answer", Wait.until(() -> done));
        assertTrue("error: " + err, err == null);
        return ok;
    }

    /** waits for a hook, then returns the error, failing on a success */
    RequestBaseResult error() {
        assertTrue("no answer", Wait.until(() -> done));
        assertTrue("unexpected success", err != null);
        return err;
    }
}
