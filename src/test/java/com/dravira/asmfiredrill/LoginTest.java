/*
 * Tests for the SMS passcode and the login. fill types a fixed country code, a phone number and a
 * passcode. After each click the test waits for a toast with the expected string, because the
 * service's reply arrives asynchronously. The sent passcode is read from service.lastCode, since
 * the app never receives the code in a reply. Every code a test requests counts toward that
 * phone's daily limit at the service.
 */
package com.dravira.asmfiredrill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravira.asmfiredrill.Activity.MainActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.LoginActivity;
import com.dravira.asmfiredrill.Utils.Common.MySession;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the SMS passcode and the login. */
public class LoginTest extends AppTestSupport {

    /**
     * Sets the country code to +886 every time and returns the same activity, so fill can wrap
     * start(...).
     */
    private static LoginActivity fill(LoginActivity login, String phone, String passcode) {
        ((EditText) login.findViewById(R.id.et_country_code)).setText("+886");
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.et_fill_passcode)).setText(passcode);
        return login;
    }

    private void toastSays(int message) throws Exception {
        // Only the latest toast is compared, so an earlier toast with the same text would pass the
        // check at once. This is why the loop at 282 resets the toasts before each click.
        waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void getCodeSendsPasscodeAndCountsDown90Seconds() throws Exception {
        LoginActivity login = fill(start(LoginActivity.class), "912000001", "");
        click(login, R.id.btn_get_code);
        toastSays(R.string.msg_get_passcode_success);
        assertNotEquals(service.lastCode.get("+886912000001"), new MySession(app).getKeyPasscode()); // the code goes by SMS alone
        Button getCode = (Button) login.findViewById(R.id.btn_get_code);
        assertFalse(getCode.isEnabled());
        // The countdown starts at 90 seconds.
        assertEquals("90s", getCode.getText().toString());
        // Advancing the main looper's clock by 90 s runs the timer callbacks that were posted,
        // after which the button is enabled again and shows its normal label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(getCode.isEnabled());
        assertEquals(login.getString(R.string.btn_get_code), getCode.getText().toString());
    }

    @Test
    public void getCodeRefusesEmptyPhoneStrangerAndFourthCode() throws Exception {
        LoginActivity login = fill(start(LoginActivity.class), "", "");
        click(login, R.id.btn_get_code);
        // An empty phone number is rejected with a field error, before any request is sent.
        assertEquals(login.getString(R.string.msg_empty), ((EditText) login.findViewById(R.id.et_phone_number)).getError().toString());

        fill(login, "999999999", "");
        click(login, R.id.btn_get_code);
        toastSays(R.string.msg_get_passcode_not_company_member);
        // An unknown number brings up both a toast and a dialog. The button stays enabled because
        // no countdown was started.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(login.findViewById(R.id.btn_get_code).isEnabled());

        fill(login, "912000001", "");
        for (int code = 1; code <= 3; code++) {
            ShadowToast.reset();
            click(login, R.id.btn_get_code);
            // In this sequence the first two requests are expected to report success and the third
            // to report run-out.
            toastSays(code < 3 ? R.string.msg_get_passcode_success : R.string.msg_get_passcode_runout);
        }
        assertTrue(login.findViewById(R.id.btn_get_code).isEnabled());
    }

    @Test
    public void loginSavesTheEmployeeAndOpensTheMainScreen() throws Exception {
        // Starting the main screen without a saved login opens the login screen, so a successful
        // login should return to a new MainActivity.
        start(MainActivity.class);
        LoginActivity login = fill(startNext(LoginActivity.class), "912000003", "");
        click(login, R.id.btn_get_code);
        toastSays(R.string.msg_get_passcode_success);
        fill(login, "912000003", service.lastCode.get("+886912000003"));
        click(login, R.id.btn_login);
        toastSays(R.string.msg_login_success);
        MySession session = new MySession(app);
        // These session values come from the employee record in the service's login reply.
        assertEquals("Chen Yu", session.getKeyName());
        assertEquals("T2001", session.getKeyBadge());
        assertEquals("Safety", session.getKeyDept());
        assertEquals("SAF", session.getKeyDeptCode());
        assertEquals("Taipei", session.getKeySite());
        assertTrue(login.isFinishing());
        MainActivity main = startNext(MainActivity.class);
        assertEquals(main.getString(R.string.app_title_activity), ((TextView) main.findViewById(R.id.tv_header_title)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyPasscodeAndWrongPasscode() throws Exception {
        LoginActivity login = fill(start(LoginActivity.class), "912000001", "");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.msg_empty), ((EditText) login.findViewById(R.id.et_fill_passcode)).getError().toString());

        click(login, R.id.btn_get_code);
        toastSays(R.string.msg_get_passcode_success);
        // Picks a code that is sure to differ from the one that was sent: if the sent code is
        // 000000 it uses 111111, and otherwise it uses 000000.
        fill(login, "912000001", "000000".equals(service.lastCode.get("+886912000001")) ? "111111" : "000000");
        click(login, R.id.btn_login);
        toastSays(R.string.msg_login_fail);
        // After a failed login the saved name stays an empty string and the login screen stays
        // open.
        assertEquals("", new MySession(app).getKeyName());
        assertFalse(login.isFinishing());
    }
}
