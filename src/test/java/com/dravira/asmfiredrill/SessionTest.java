/*
 * Startup with a saved login, in two failure cases: the service refuses the session because the
 * same phone logged in elsewhere, or the service is down. Each test waits for the matching toast,
 * and a refused session must also open the login screen.
 */
package com.dravira.asmfiredrill;

import static org.junit.Assert.assertEquals;

import com.dravira.asmfiredrill.Activity.MainActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16 and 17: a session the service refuses, and the service down. */
public class SessionTest extends AppTestSupport {

    @Test
    public void refusedSessionShowsToastAndLoginScreen() throws Exception {
        logIn(PHONE);
        loginAtService(PHONE, "another phone"); // the same employee logs in on another phone

        start(MainActivity.class);
        waitFor(() -> app.getString(R.string.dialog_invalid_passcode).equals(ShadowToast.getTextOfLatestToast()));
        startNext(LoginActivity.class);
    }

    @Test
    public void serviceDownShowsServerError() throws Exception {
        logIn(PHONE);
        service.stop();
        start(MainActivity.class);
        waitFor(() -> app.getString(R.string.msg_server_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
