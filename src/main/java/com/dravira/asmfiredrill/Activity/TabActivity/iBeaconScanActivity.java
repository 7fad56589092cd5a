/*
 * Runs a timed Bluetooth beacon scan that matches nearby beacons against a list fetched from the
 * server, and lets the user check in at the first one found. Each start or resume checks location
 * permission and Bluetooth and fetches the list into beaconList again. Pressing scan starts a
 * 10-second timer and binds the beacon service, whose connect callback starts one ranging region
 * per list entry. The first ranging callback that holds a beacon stops all ranging, unbinds,
 * cancels the timer and shows a check-in dialog, whose button sends the beacon's first identifier
 * to the CheckIn service.
 */
package com.dravira.asmfiredrill.Activity.TabActivity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravira.asmfiredrill.Activity.BaseActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.LoginActivity;
import com.dravira.asmfiredrill.Model.BeaconListObject;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.DeviceInfo;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import com.dravira.asmfiredrill.Utils.CustomLanguage;
import com.dravira.asmfiredrill.Utils.VolleySingleton;
import com.google.gson.Gson;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

public class iBeaconScanActivity extends BaseActivity implements BeaconConsumer, View.OnClickListener {

    protected static final String TAG = "iBeaconScanActivity";
    /**
     * Null until the first scan press sets it, which is why onDestroy tests it before stopping
     * ranging. verifyBluetooth declares its own local of the same name, so its check never sets
     * this field.
     */
    private BeaconManager beaconManager;
    Button btn_scan, btn_stop;
    RippleBackground rippleBackground;
    TextView tv_scanning_status;
    Context mContext;
    /**
     * Used only for the dialog shown when location permission is denied.
     */
    AlertDialog.Builder builder;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made when the
     * location explanation closes.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Starts empty and is replaced, not added to, by each successful fetch. Arrays.asList gives a
     * fixed-size list, so entries cannot be added to it or removed from it afterwards.
     */
    private List<BeaconListObject> beaconList = new ArrayList<>();
    /**
     * Holds whichever Bluetooth or check-in dialog was built last; onDestroy and the two closing
     * branches of CheckIn dismiss only that one.
     */
    AlertDialog alertDialog;
    private CountDownTimer countDownTimer;
    /**
     * A plain instance field that is not saved in the bundle, so a newly created instance of this
     * screen explains and asks again.
     */
    private boolean locationAsked;

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the language from the session is applied to
        // the context before any resource in this screen is read.
        super.attachBaseContext(CustomLanguage.setLanguage(base, new MySession(base).getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_ibeacon_scan);
        setHeader(getString(R.string.app_title_activity_scan), true, null);

        rippleBackground = findViewById(R.id.ibeacon_scan);
        btn_scan = findViewById(R.id.btn_scan);
        btn_stop = findViewById(R.id.btn_stop);
        tv_scanning_status = findViewById(R.id.tv_scanning_status);

        btn_scan.setOnClickListener(this);
        btn_stop.setOnClickListener(this);

        // This is a 10-second scan window with one-second ticks. onTick rewrites the same status
        // text each second, and onFinish ends the scan and returns the UI to its idle state.
        countDownTimer = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tv_scanning_status.setText(getString(R.string.msg_start_scanning));
            }

            @Override
            public void onFinish() {
                tv_scanning_status.setText(getString(R.string.msg_end_scanning));
                rippleBackground = findViewById(R.id.ibeacon_scan);
                rippleBackground.stopRippleAnimation();
                btn_stop.setVisibility(View.GONE);
                btn_scan.setVisibility(View.VISIBLE);
                stopRanging();
                // beaconManager is set by the time this runs, because only the scan button starts
                // the timer and that same click assigns the manager.
                beaconManager.unbind(iBeaconScanActivity.this);
            }
        };
    }

    @Override
    protected void onStart(){
        super.onStart();
        checkPermission();
        verifyBluetooth();
        // The request is asynchronous, so beaconList changes only when the response arrives,
        // possibly after a scan has already bound the service.
        GetiBeaconList();
    }

    /**
     * On first launch onStart and onResume both run, so the checks and the list fetch happen
     * twice (the location explanation shows once). Every later resume fetches the list again.
     */
    @Override
    protected void onResume(){
        super.onResume();
        checkPermission();
        verifyBluetooth();
        GetiBeaconList();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        if(alertDialog != null){
            alertDialog.dismiss();
        }

        // If scan was never pressed the manager is still null, and there is nothing to stop or
        // unbind.
        if (beaconManager != null) {
            stopRanging();
            beaconManager.unbind(this);
        }
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                // The timer starts at the press, so the 10-second window includes the time the
                // service takes to connect.
                countDownTimer.start();
                rippleBackground.startRippleAnimation();
                btn_stop.setVisibility(View.VISIBLE);
                btn_scan.setVisibility(View.GONE);

                // getInstanceForApplication returns the one manager shared by the whole
                // application, so every press reuses the same instance.
                beaconManager = BeaconManager.getInstanceForApplication(this);
                // Each i: field in this layout becomes one identifier on a parsed Beacon, read
                // back in the ranging callback as getId1(), getId2() and getId3().
                beaconManager.getBeaconParsers().add(new BeaconParser().
                        setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
                // bind() connects asynchronously; ranging begins only in onBeaconServiceConnect
                // and uses whatever beaconList holds at that moment, so with an empty list nothing
                // is ranged and the scan simply runs out at the timer.
                beaconManager.bind(this);
                break;
            case R.id.btn_stop:
                // The stop button becomes visible only after a scan press, so beaconManager is
                // already set on this path.
                rippleBackground = findViewById(R.id.ibeacon_scan);
                if (rippleBackground != null){
                    rippleBackground.stopRippleAnimation();
                }
                btn_stop.setVisibility(View.GONE);
                btn_scan.setVisibility(View.VISIBLE);
                stopRanging();
                // Same order as timer expiry: ranging stops first, then the service is unbound,
                // then the timer is cancelled so onFinish cannot run afterwards.
                beaconManager.unbind(this);
                countDownTimer.cancel();
                break;
        }
    }

    public void checkPermission() {
        // Runtime permissions exist only from Android 6.0; on older versions the permission is
        // granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The explanation and the request come once for this screen, so a denial is not asked
            // again each time the closing permission prompt resumes it.
            if (!locationAsked && this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                locationAsked = true;
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_title_location));
                builder.setMessage(getString(R.string.dialog_msg_location));
                builder.setPositiveButton(android.R.string.ok, null);
                // The system request is made from the dismiss listener, so it comes after the
                // explanation closes by any route: the OK button, back, or a tap outside.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                PERMISSION_REQUEST_COARSE_LOCATION);
                    }

                });
                builder.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, falls into the denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "coarse location permission granted");
                } else {
                    // A denial only informs the user. Scanning is still allowed, and because
                    // locationAsked stays true the request is not repeated on this screen.
                    builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.dialog_title_location_result));
                    builder.setMessage(getString(R.string.dialog_msg_location_result));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }

                    });
                    builder.show();
                }
                return;
            }
        }
    }

    private void verifyBluetooth() {

        try {
            BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
            // checkAvailability returns false when Bluetooth is switched off; any RuntimeException
            // it throws, such as AltBeacon's error for a device without Bluetooth LE, goes to the
            // catch below instead.
            if (!beaconManager.checkAvailability()) {
                alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setTitle(getString(R.string.dialog_title_bt_disable));
                alertDialog.setMessage(getString(R.string.dialog_msg_bt_disable));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The only button leaves the screen, since scanning cannot work in either
                        // state; tapping outside does not close the dialog.
                        onBackPressed();
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }

        } catch (RuntimeException e) {
            alertDialog = new AlertDialog.Builder(mContext).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle(getString(R.string.dialog_title_no_bluetooth));
            alertDialog.setMessage(getString(R.string.dialog_msg_no_bluetooth));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();

        }
    }

    @Override
    public void onBeaconServiceConnect() {

        // The notifier is installed before any region starts, so every ranging result reaches it.
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

                // Ranging callbacks also arrive with empty collections on cycles where nothing
                // matched; those are ignored, and only a non-empty one ends the scan.
                if (beacons.size() > 0) {
                    // Only the first beacon in the collection is used; any others in range in the
                    // same callback are dropped.
                    Beacon firstBeacon = beacons.iterator().next();
                    Log.i(TAG, "didRangeBeaconsInRegion: UUID ["+firstBeacon.getId1()+"]; Major ["+firstBeacon.getId2()+"]; Minor ["+firstBeacon.getId3()+"]");

                    try {
                        // Order matters: ranging for this region, then for the others, stops
                        // first, then the dialog is shown, the service is unbound, and the timer
                        // is cancelled so its onFinish() cannot later overwrite the status text or
                        // the button state.
                        beaconManager.stopRangingBeaconsInRegion(region);
                        stopRanging();
                        // Only the first identifier, as text, is passed on to the check-in; the
                        // second and third are logged but not sent.
                        iBeaconDetected(firstBeacon.getId1().toString());
                        beaconManager.unbind(iBeaconScanActivity.this);
                        countDownTimer.cancel();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        try {

            // Numbers the regions from 1 so that each one has its own unique ID. AltBeacon treats
            // regions with the same unique ID as one region, so a list of two entries gives
            // regions "ID 1" and "ID 2".
            int i = 0;
            for(BeaconListObject object:beaconList){

                i = i + 1;
                // Each region matches only beacons whose three identifiers equal the entry's UUID,
                // Major and Minor fields.
                beaconManager.startRangingBeaconsInRegion(new Region("ID " + i, Identifier.parse(object.UUID), Identifier.parse(object.Major), Identifier.parse(object.Minor)));
                Log.i(TAG, "startRangingBeaconsInRegion: "+i+object.UUID+object.Major+object.Minor);

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops ranging every listed region. With AltBeacon's scan jobs, ranging outlives unbind().
     */
    private void stopRanging() {
        try {
            // Callers reach this after a scan press has set beaconManager, or after onDestroy's
            // null check.
            for (Region region : beaconManager.getRangedRegions()) {
                beaconManager.stopRangingBeaconsInRegion(region);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void iBeaconDetected(final String detectedID){

        // This method is called from the ranging callback, which need not run on the main thread,
        // so all view and dialog work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                tv_scanning_status.setText("");
                rippleBackground = findViewById(R.id.ibeacon_scan);
                if (rippleBackground != null){
                    rippleBackground.stopRippleAnimation();
                }
                btn_stop.setVisibility(View.GONE);
                btn_scan.setVisibility(View.VISIBLE);

                // Replaces alertDialog with the check-in dialog, so the closing branches in
                // CheckIn dismiss this one.
                alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setTitle(getString(R.string.dialog_title_checkpoint_found));
                alertDialog.setMessage(getString(R.string.dialog_msg_check_in));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.dialog_btn_check_in),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CheckIn(detectedID);
                            }
                        });

                alertDialog.show();

            }
        });

    }

    private void GetiBeaconList(){
        // The list and check-in requests send the same five credential fields, built from the
        // session, the device and the app ID.
        String url = VolleySingleton.getWSUrl("GetiBeaconList");
        String site = new MySession(mContext).getKeySite();
        String passcode = new MySession(mContext).getKeyPasscode();
        String deviceID = new DeviceInfo(mContext).getIMEI();
        String deviceType = new DeviceInfo(mContext).getDeviceType();

        JSONObject para = new JSONObject();
        try {
            para.put("site", site);
            para.put("passcode", passcode);
            para.put("deviceID", deviceID);
            para.put("idType", deviceType);
            para.put("AppID", getString(R.string.appid));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With a non-null JSON body and no method given, Volley sends this request as a POST.
        JsonObjectRequest request = new JsonObjectRequest(url, para,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {
                            try {
                                // The result field holds a JSON array as text. The exact text
                                // "invalid passcode", in any letter case, sends the user to
                                // LoginActivity instead of being parsed.
                                String result = response.get("GetiBeaconListResult").toString();

                                if (result.toLowerCase().equals("invalid passcode")) {
                                    Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent(mContext, LoginActivity.class);
                                    startActivity(i);
                                } else {

                                    Gson gson = new Gson();
                                    // Gson parses the array before the assignment, so a reply that
                                    // cannot be parsed throws into the catch below and leaves the
                                    // previous list in place.
                                    beaconList = Arrays.asList(gson.fromJson(result, BeaconListObject[].class));
                                    for (BeaconListObject object: beaconList){
                                        Log.i(TAG, object.UUID);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf keeps the log call from failing when the error carries no
                // message.
                Log.e("Server Error", String.valueOf(error.getMessage()));
                Toast.makeText(mContext, getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
            }
        });

        VolleySingleton.getInstance(mContext).addToRequestQueue(request);

    }

    public void CheckIn(String UUID){
        String url = VolleySingleton.getWSUrl("CheckIn");
        String site = new MySession(mContext).getKeySite();
        String passcode = new MySession(mContext).getKeyPasscode();
        String deviceID = new DeviceInfo(mContext).getIMEI();
        String deviceType = new DeviceInfo(mContext).getDeviceType();

        JSONObject para = new JSONObject();
        try {
            para.put("site", site);
            para.put("passcode", passcode);
            para.put("deviceID", deviceID);
            para.put("idType", deviceType);
            para.put("AppID", getString(R.string.appid));
            // Same body as the list request, plus the first identifier of the detected beacon.
            para.put("iBeaconID", UUID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(url, para,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {
                            try {
                                String result = response.get("CheckInResult").toString();

                                if (result.toLowerCase().equals("invalid passcode")) {
                                    Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent(mContext, LoginActivity.class);
                                    startActivity(i);
                                } else {
                                    // The checks are substring tests run in order. A result of
                                    // "Unsuccessful" does not match this first one, because its
                                    // "s" is lower case. Any result matching none of the three
                                    // shows nothing, and the dialog stays open.
                                    if (result.contains("Success")) {
                                        Toast.makeText(mContext, getString(R.string.msg_success), Toast.LENGTH_SHORT).show();
                                        // Both closing branches leave the screen first and then
                                        // dismiss the dialog that alertDialog holds.
                                        onBackPressed();
                                        alertDialog.dismiss();
                                    } else if (result.contains("Already Checked In")) {
                                        Toast.makeText(mContext, getString(R.string.msg_already_checkin), Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                        alertDialog.dismiss();
                                    } else if (result.contains("Unsuccessful")) {
                                        Toast.makeText(mContext, getString(R.string.msg_unsuccessful), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The localized server-error message is used as the log tag here, unlike the fixed
                // tag used in the list request.
                Log.e(mContext.getString(R.string.msg_server_error), String.valueOf(error.getMessage()));
                Toast.makeText(mContext, mContext.getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
            }
        });

        VolleySingleton.getInstance(mContext).addToRequestQueue(request);

    }

}
