/*
 * Robolectric tests of the Activity tab, the SOS screen and the iBeacon scan screen, run against
 * the local web service that AppTestSupport starts. Each test logs a phone in at the service,
 * opens a screen and drives it through clicks or broadcasts. waitFor then lets Volley's replies
 * reach the main looper before the test checks views, toasts, dialogs, the service's recorded SOS
 * messages or the regions AltBeacon is ranging. The phone's site decides whether a drill is on, so
 * the screens are tried with a Taipei phone and a Hsinchu one.
 */
package com.dravira.asmfiredrill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravira.asmfiredrill.Activity.MainActivity;
import com.dravira.asmfiredrill.Activity.TabActivity.SOSActivity;
import com.dravira.asmfiredrill.Activity.TabActivity.iBeaconScanActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconLocalBroadcastProcessor;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.RangingData;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 7 and 8: the Activity tab, SOS and the iBeacon check-in. */
public class ActivityTabTest extends AppTestSupport {

    /**
     * A beacon ID that the service accepts for the Taipei phone. One test uses it for a successful
     * check-in and then for a refused second one.
     */
    private static final String TAIPEI_BEACON = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    /**
     * Logs the phone in, opens the main screen and waits until its poster WebView has been given a
     * URL. Checks therefore run only after the tab has filled the poster.
     */
    private MainActivity activityTab(String phone) throws Exception {
        logIn(phone);
        MainActivity main = start(MainActivity.class);
        WebView poster = (WebView) main.findViewById(R.id.wv_poster);
        waitFor(() -> shadowOf(poster).getLastLoadedUrl() != null);
        return main;
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void activityTabShowsPosterAndCheckInOpensScanWhileDrillIsOn() throws Exception {
        // The platform's default verifier and socket factory are captured before the app runs. The
        // assertSame checks after login and tab load can then compare against these exact objects.
        HostnameVerifier hostChecks = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLSocketFactory certificateChecks = HttpsURLConnection.getDefaultSSLSocketFactory();
        MainActivity main = activityTab(PHONE);
        assertSame(hostChecks, HttpsURLConnection.getDefaultHostnameVerifier()); // HTTPS keeps the platform's checks
        assertSame(certificateChecks, HttpsURLConnection.getDefaultSSLSocketFactory());
        // The poster address depends on the phone's site; here it is the Taipei page.
        assertEquals("http://127.0.0.1:8089/pages/poster-taipei.html", shadowOf((WebView) main.findViewById(R.id.wv_poster)).getLastLoadedUrl());
        assertTrue(shown(main, R.id.tv_check_in));
        assertFalse(shown(main, R.id.tv_checked_in));
        // With a drill on, the check-in button asks for the scan screen; startNext fails if any
        // other activity, or none, was requested.
        click(main, R.id.btn_check_in);
        startNext(iBeaconScanActivity.class);
    }

    @Test
    public void checkInDoesNothingWhileDrillIsOffAndShowsCheckedIn() throws Exception {
        MainActivity main = activityTab("+886912000004"); // Hsinchu: no drill on
        click(main, R.id.btn_check_in);
        // A null next intent shows the click started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The check-in goes to the service directly, with a beacon that the Hsinchu phone is
        // accepted at. A fresh MainActivity is then started to read the new state.
        assertEquals("Success", checkInAt("7b44b47b-52a1-5381-90c2-f09b6838c5d4"));
        main = start(MainActivity.class);
        // The lambda needs an effectively final variable, so main is copied before waiting.
        MainActivity checkedIn = main;
        waitFor(() -> shown(checkedIn, R.id.tv_checked_in));
        // Once checked in, the label shows the checked-in text, the check-in prompt is hidden and
        // the button is disabled.
        assertEquals(main.getString(R.string.tv_checked_in), ((TextView) main.findViewById(R.id.tv_checked_in)).getText().toString());
        assertFalse(shown(main, R.id.tv_check_in));
        assertFalse(main.findViewById(R.id.btn_check_in).isEnabled());
    }

    @Test
    public void sosSendsTheTypedTextAndRefusesEmpty() throws Exception {
        MainActivity main = activityTab(PHONE);
        click(main, R.id.ib_action_overflow);
        SOSActivity sos = startNext(SOSActivity.class);
        // Sending with the box empty is refused with the cannot-be-empty toast.
        click(sos, R.id.btn_send_sos);
        assertEquals(sos.getString(R.string.msg_cannot_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) sos.findViewById(R.id.tv_sos_msg)).setText("Trapped on floor 3, room 301");
        click(sos, R.id.btn_send_sos);
        // After the service accepts the message, the screen finishes. The expected string shows
        // the service records the typed text after the sender's name, ID and site.
        waitFor(sos::isFinishing);
        assertEquals(sos.getString(R.string.msg_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("SOS from Lin Mei (T1001) at Taipei: Trapped on floor 3, room 301"), service.sosMessages);
    }

    /**
     * Opens the scan screen with its preconditions met: logged in, coarse location granted,
     * Bluetooth LE present and the adapter on. This is why the scan test expects no dialog at
     * first.
     */
    private ActivityController<iBeaconScanActivity> scanScreen() throws Exception {
        logIn(PHONE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return Robolectric.buildActivity(iBeaconScanActivity.class).setup();
    }

    /**
     * Reads the private beaconList field by reflection and waits until it is non-empty; the scan
     * button is pressed only after that.
     */
    private static void waitForBeaconList(iBeaconScanActivity scan) throws Exception {
        Field beaconList = iBeaconScanActivity.class.getDeclaredField("beaconList");
        beaconList.setAccessible(true);
        waitFor(() -> !((List<?>) beaconList.get(scan)).isEmpty());
    }

    @Test
    public void scanRangesListedBeaconsAndChecksInAtTheOneFound() throws Exception {
        iBeaconScanActivity scan = scanScreen().get();
        waitForBeaconList(scan);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(scan, R.id.btn_scan);
        // Pressing scan starts ranging two regions; the first stands for the beacon the phone
        // sees.
        List<Region> regions = new ArrayList<>(BeaconManager.getInstanceForApplication(app).getRangedRegions());
        assertEquals(2, regions.size());
        Region region = regions.get(0);

        // The phone's radio sees the beacon: AltBeacon hands the sighting to the app
        Beacon seen = new Beacon.Builder().setId1(region.getId1().toString()).setId2(region.getId2().toString())
                .setId3(region.getId3().toString()).build();
        // The sighting arrives as AltBeacon delivers ranging in-process: a local
        // RANGE_NOTIFICATION broadcast whose rangingData extra holds a RangingData bundle for the
        // region.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BeaconLocalBroadcastProcessor.RANGE_NOTIFICATION)
                .putExtra("rangingData", new RangingData(Collections.singletonList(seen), region).toBundle()));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(BeaconManager.getInstanceForApplication(app).getRangedRegions().isEmpty()); // the other beacon too
        AlertDialog found = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scan.getString(R.string.dialog_msg_check_in), shadowOf(found).getMessage().toString());
        // The neutral button confirms the check-in at the service. The test then expects the
        // success toast, a finishing screen and a closed dialog.
        found.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(scan::isFinishing);
        assertEquals(scan.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertFalse(found.isShowing());
    }

    @Test
    public void scanStopsRangingAfterTenSecondsAtStopAndWhenTheScreenCloses() throws Exception {
        ActivityController<iBeaconScanActivity> screen = scanScreen();
        iBeaconScanActivity scan = screen.get();
        waitForBeaconList(scan);
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        click(scan, R.id.btn_scan);
        assertEquals(2, beacons.getRangedRegions().size());
        // The looper advances ten seconds of virtual time, so the scan's timeout fires with no
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // no beacon in range
        assertEquals(scan.getString(R.string.msg_end_scanning), ((TextView) scan.findViewById(R.id.tv_scanning_status)).getText().toString());
        assertTrue(beacons.getRangedRegions().isEmpty());

        // Scanning again after the timeout ranges both regions anew, and the stop button clears
        // them.
        click(scan, R.id.btn_scan);
        assertEquals(2, beacons.getRangedRegions().size());
        click(scan, R.id.btn_stop);
        assertTrue(beacons.getRangedRegions().isEmpty());

        click(scan, R.id.btn_scan);
        assertEquals(2, beacons.getRangedRegions().size());
        // Pausing, stopping and destroying the screen also ends ranging.
        screen.pause().stop().destroy();
        assertTrue(beacons.getRangedRegions().isEmpty());
    }

    @Test
    public void scanBeforeTheBeaconListCameRangesNothing() throws Exception {
        // With the service down, the beacon list request ends in the server-error toast, and the
        // scan button then has nothing to range.
        service.stop();
        iBeaconScanActivity scan = scanScreen().get();
        waitFor(() -> scan.getString(R.string.msg_server_error).equals(ShadowToast.getTextOfLatestToast()));
        click(scan, R.id.btn_scan);
        assertTrue(BeaconManager.getInstanceForApplication(app).getRangedRegions().isEmpty());
    }

    @Test
    public void checkInRefusesUnknownBeaconAndSecondCheckIn() throws Exception {
        iBeaconScanActivity scan = scanScreen().get();
        // These calls skip ranging. The Taipei phone's check-in at another site's beacon is
        // refused, and the screen stays open.
        scan.iBeaconDetected("7b44b47b-52a1-5381-90c2-f09b6838c5d4"); // a beacon of another site
        scan.CheckIn("7b44b47b-52a1-5381-90c2-f09b6838c5d4");
        waitFor(() -> scan.getString(R.string.msg_unsuccessful).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scan.isFinishing());

        scan.CheckIn(TAIPEI_BEACON);
        waitFor(() -> scan.getString(R.string.msg_success).equals(ShadowToast.getTextOfLatestToast()));
        // A second check-in at the same beacon is refused with the already-checked-in toast.
        scan.CheckIn(TAIPEI_BEACON);
        waitFor(() -> scan.getString(R.string.msg_already_checkin).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scanScreenAsksForLocationAndBluetooth() throws Exception {
        // Nothing is granted or enabled here, so dialogs appear at once: the no-Bluetooth one
        // last, the support-library location one first.
        logIn(PHONE);
        ActivityController<iBeaconScanActivity> screen = Robolectric.buildActivity(iBeaconScanActivity.class).setup();
        iBeaconScanActivity scan = screen.get();
        assertEquals(app.getString(R.string.dialog_title_no_bluetooth), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        Dialog location = ShadowAlertDialog.getShownDialogs().get(0);
        assertTrue(location instanceof android.support.v7.app.AlertDialog);
        // Dismissing the location dialog leads on to the runtime request for
        // ACCESS_COARSE_LOCATION, once the looper runs.
        location.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        // Answering that request with a denial brings up the location-result dialog.
        scan.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.dialog_title_location_result), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        screen.pause().resume(); // the permission prompt closes: the denial stands
        // Coming back from the prompt must not explain location again: exactly one support-library
        // dialog was ever shown.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(shown -> shown instanceof android.support.v7.app.AlertDialog).count());

        // With BLE present but the adapter off, a fresh screen shows the Bluetooth-disabled
        // dialog; the reset before it means only that screen's dialogs are checked.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowAlertDialog.reset();
        start(iBeaconScanActivity.class);
        assertEquals(app.getString(R.string.dialog_title_bt_disable), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
    }
}
