/*
 * Tests for which screen opens at startup and for the country-code field on the login screen.
 * Without a saved login the main screen opens LoginActivity. The default code comes from the SIM
 * country, or from the locale when no SIM country is set, and the picker's result is fed back to
 * fill the field.
 */
package com.dravira.asmfiredrill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dravira.asmfiredrill.Activity.MainActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.LoginActivity;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import com.dravira.asmfiredrill.Utils.CountryCode.CountryCodeActivity;

import org.junit.Test;

/** Jobs 1 and 2: the start, and the country-code pick on the login screen. */
public class StartTest extends AppTestSupport {

    @Test
    public void withoutSavedNameStartShowsLoginWithCountryCodeFromLocale() {
        start(MainActivity.class);
        LoginActivity login = startNext(LoginActivity.class);
        assertEquals("Login", ((TextView) login.findViewById(R.id.tv_header_title)).getText().toString());
        // The test host's default locale gives +1.
        assertEquals("+1", ((EditText) login.findViewById(R.id.et_country_code)).getText().toString());
    }

    @Test
    public void withSavedNameStartShowsMainScreenOnActivityTabInSavedLanguage() {
        logIn(PHONE);
        new MySession(app).setLanguage("zh-rTW");
        MainActivity main = start(MainActivity.class);
        // With a saved login no other activity is started, and the app stays on the main screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("活動", ((TextView) main.findViewById(R.id.tv_header_title)).getText().toString());
        ImageButton tab = (ImageButton) main.findViewById(R.id.tab_activity);
        assertEquals(R.drawable.ic_activity_onclick, shadowOf(tab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void countryCodeStartsFromTheSimCountry() {
        // A SIM country takes the place of the locale, so "tw" gives +886.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("tw");
        LoginActivity login = start(LoginActivity.class);
        assertEquals("+886", ((EditText) login.findViewById(R.id.et_country_code)).getText().toString());
    }

    @Test
    public void pickedCountryComesBackInTheField() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.et_country_code);
        // peek leaves the intent queued for startNext, and the same request intent is needed later
        // by receiveResult.
        Intent request = shadowOf(app).peekNextStartedActivity();
        CountryCodeActivity picker = startNext(CountryCodeActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.lv_country);
        int taiwan = 0;
        // A linear search by label. If the label is absent, the index runs past the list's end and
        // the call throws.
        while (!list.getItemAtPosition(taiwan).toString().equals("Taiwan (+886)")) {
            taiwan++;
        }
        shadowOf(list).performItemClick(taiwan);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result to the login screen, just as it would arrive after the picker
        // closes.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("+886", ((EditText) login.findViewById(R.id.et_country_code)).getText().toString());
    }
}
