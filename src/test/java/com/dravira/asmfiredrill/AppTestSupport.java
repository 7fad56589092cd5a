package com.dravira.asmfiredrill;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dravira.asmfiredrill.Activity.TabProfile.SettingActivity;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import com.dravira.asmfiredrill.Utils.CountryCode.CountryMaster;
import com.dravira.asmfiredrill.Utils.VolleySingleton;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import companyservice.CompanyService;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;

import org.altbeacon.beacon.BeaconManager;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The phone's side for the tests: an IMEI (READ_PHONE_STATE granted), the stand-in web service where the app's ws_url setting
 * points, and fresh app-wide singletons for each test's new Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Phone.class)
public abstract class AppTestSupport {

    /** The phone's IMEI, the same through every context's TelephonyManager, as on a phone. */
    @Implements(TelephonyManager.class)
    public static class Phone extends ShadowTelephonyManager {
        @Implementation
        @Override
        protected String getDeviceId() {
            super.getDeviceId(); // checks READ_PHONE_STATE
            return IMEI;
        }
    }

    protected static final String PHONE = "+886912000001"; // Lin Mei, Production, Taipei
    protected static final String IMEI = "356938035643809";
    protected Application app;
    protected CompanyService service;

    @Before
    public void setUpPhoneAndService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> holder : new Class<?>[]{VolleySingleton.class, CountryMaster.class}) {
            resetStatic(holder, "mInstance");
        }
        resetStatic(BeaconManager.class, "sInstance");
        SettingActivity.languageChanged = false;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        service = new CompanyService(new File("stubs"));
        service.start(URI.create(app.getString(R.string.ws_url)).getPort());
    }

    @After
    public void stopService() {
        service.stop();
    }

    private static void resetStatic(Class<?> holder, String name) throws Exception {
        java.lang.reflect.Field field = holder.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper, where Volley delivers, until the condition holds (10 s at most).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        main.idle();
        for (int i = 0; !condition.call(); i++) {
            if (i == 100) {
                fail("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            main.poll(100);
            main.idle();
        }
    }

    /**
     * Logs the phone in at the service from this device with the passcode sent by SMS, as the login
     * screen does; the reply with the passcode used.
     */
    protected JsonObject loginAtService(String phone, String deviceID) {
        JsonObject request = new JsonObject();
        request.addProperty("phone", phone);
        service.answer("GetSMSPasscode", request, "");
        String passcode = service.lastCode.get(phone);
        request.addProperty("passcode", passcode);
        request.addProperty("deviceID", deviceID);
        JsonObject login = JsonParser.parseString(service.answer("LoginVerification", request, "")).getAsJsonObject();
        login.addProperty("passcode", passcode);
        return login;
    }

    /**
     * Opens a session at the service for this phone, and saves it as the app does.
     */
    protected void logIn(String phone) {
        JsonObject login = loginAtService(phone, IMEI);
        JsonObject emp = login.getAsJsonObject("emp");
        MySession session = new MySession(app);
        session.setKeyPasscode(login.get("passcode").getAsString());
        session.setKeyName(emp.get("Name").getAsString());
        session.setKeyDept(emp.get("Dept_name").getAsString());
        session.setKeyDeptCode(emp.get("Dept_code").getAsString());
        session.setKeySite(emp.get("Site").getAsString());
    }

    /**
     * Checks the logged-in employee in at the service, as the scan screen does.
     */
    protected String checkInAt(String beacon) {
        JsonObject request = new JsonObject();
        request.addProperty("deviceID", IMEI);
        request.addProperty("passcode", new MySession(app).getKeyPasscode());
        request.addProperty("iBeaconID", beacon);
        return service.answer("CheckIn", request, "");
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /**
     * The activity that the app asked to start last, now started.
     */
    protected <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
