/*
 * Shows the activity tab, which has a web poster and a check-in area whose text and button come
 * from two web-service replies. initView inflates the layout and reuses the host activity's right
 * toolbar button as an SOS button. initData then sends GetActivityHtml and GetCheckInStatus, and
 * onResume sends GetCheckInStatus again. Both requests carry the same site, passcode and device
 * fields, and both callbacks change the same check-in views, so the reply that arrives last sets
 * how they look. onStart and onStop switch this tab's icon between its highlighted and plain
 * images.
 */
package com.dravira.asmfiredrill.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravira.asmfiredrill.Activity.MainActivity;
import com.dravira.asmfiredrill.Activity.TabActivity.SOSActivity;
import com.dravira.asmfiredrill.Activity.TabActivity.iBeaconScanActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.LoginActivity;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.DeviceInfo;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import com.dravira.asmfiredrill.Utils.HttpsTrustManager;
import com.dravira.asmfiredrill.Utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is assigned only in initView, so initData and initAction need initView to have
 * run first or they would dereference null fields.
 */
public class Fragment_Activity extends BaseFragment {

    /**
     * Holds the application context, not the activity, and is used for intents, toasts, strings
     * and the session and device helpers; it lives as long as the app.
     */
    private Context mContext;
    private MainActivity mainActivity;
    private View view;
    ImageButton ib_sos;
    WebView webView;
    LinearLayout btn_check_in;
    /**
     * tv_check_in is the not-checked-in label; tv_checked_in and tv_checked_in_by are shown and
     * hidden together as the checked-in state.
     */
    TextView tv_check_in, tv_checked_in, tv_checked_in_by;

    @Override
    protected View initView(LayoutInflater inflater) {
        mContext = getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_activity, null);

        // The right toolbar button belongs to MainActivity and the other tabs also set their own
        // icon and listener on it, so whichever tab set it up last decides what it shows and does.
        ib_sos = mainActivity.getRightImgBtn();
        ib_sos.setImageResource(R.drawable.ic_sos);
        webView = view.findViewById(R.id.wv_poster);
        btn_check_in = view.findViewById(R.id.btn_check_in);
        tv_check_in = view.findViewById(R.id.tv_check_in);
        tv_checked_in = view.findViewById(R.id.tv_checked_in);
        tv_checked_in_by = view.findViewById(R.id.tv_checked_in_by);
        // Overview mode with a wide viewport fits the whole poster page to the view width when it
        // loads, and the zoom settings let the user enlarge it.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both requests are asynchronous and independent, so their replies can update the check-in
        // views in either order.
        GetActivityHtml();
        GetCheckInStatus();
    }

    @Override
    protected void initAction() {
        // Both views report clicks to onClick below, until GetActivityHtml replaces btn_check_in's
        // listener after a True status.
        btn_check_in.setOnClickListener(this);
        ib_sos.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only a view with id ib_action_overflow opens SOSActivity; any other id, btn_check_in
        // included, falls to default and does nothing.
        switch (v.getId()){
            case R.id.ib_action_overflow:
                Intent i = new Intent(mContext, SOSActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Asks GetActivityHtml for the poster URL and whether check-in is open. GetActivityHtmlResult
     * is either the text invalid passcode, which sends the user to LoginActivity, or a JSON string
     * holding URL and Status that is parsed a second time.
     */
    private void GetActivityHtml(){
        String url = VolleySingleton.getWSUrl("GetActivityHtml");
        String site = new MySession(mContext).getKeySite();
        String passcode = new MySession(mContext).getKeyPasscode();
        String deviceID = new DeviceInfo(mContext).getIMEI();
        String deviceType = new DeviceInfo(mContext).getDeviceType();
        // A failed put is only printed, so the request is still sent with the fields added before
        // the failure.
        JSONObject para = new JSONObject();
        try {
            para.put("site", site);
            para.put("passcode", passcode);
            para.put("deviceID", deviceID);
            para.put("idType", deviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(url, para, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success
                if (response != null) {
                    try {
                        // A missing GetActivityHtmlResult key throws JSONException, which the
                        // catch below prints, leaving the poster and buttons unchanged.
                        String result = response.get("GetActivityHtmlResult").toString();
                        // The comparison is made in lower case, so Invalid Passcode or INVALID
                        // PASSCODE also redirect to login.
                        if (result.toLowerCase().equals("invalid passcode")){
                            Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(mContext, LoginActivity.class);
                            startActivity(i);
                        }else{
                            JSONObject jsonObject = new JSONObject(result);
                            String url = jsonObject.getString("URL");
                            String status = jsonObject.getString("Status");
                            webView.loadUrl(url);
                            // The case is ignored, so true or TRUE enable the beacon-scan launch;
                            // any other value, such as False, takes the else branch.
                            if(status.equalsIgnoreCase("True")){
                                // Replaces the fragment as the button's listener, so after a True
                                // status a tap opens iBeaconScanActivity instead of reaching
                                // onClick.
                                btn_check_in.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(getContext(), iBeaconScanActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }else{
                                // Shows the button with the plain check-in text and hides both
                                // checked-in labels, whatever GetCheckInStatus has shown so far.
                                btn_check_in.setVisibility(View.VISIBLE);
                                tv_checked_in.setVisibility(View.GONE);
                                tv_checked_in_by.setVisibility(View.GONE);

                                tv_check_in.setText(mContext.getString(R.string.tv_check_in));
                                ib_sos.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        // JSON errors and any other exception thrown while parsing or updating
                        // views are only printed, and the UI keeps its earlier state.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text null, so Log.e always
                // gets a string; the localized server-error text is used as the log tag.
                Log.e(mContext.getString(R.string.msg_server_error), String.valueOf(error.getMessage()));
                Toast.makeText(mContext, mContext.getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
            }
        });

        HttpsTrustManager.allowAllSSL();
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Asks GetCheckInStatus whether this device has checked in on the current day and switches the
     * check-in area between its two looks. Besides the shared fields it sends the app id and the
     * date. The reply string is parsed as JSON, and its CheckInStatus is compared with Checkin.
     */
    public void GetCheckInStatus() {
        String url = VolleySingleton.getWSUrl("GetCheckInStatus");
        String site = new MySession(mContext).getKeySite();
        String passcode = new MySession(mContext).getKeyPasscode();
        String deviceID = new DeviceInfo(mContext).getIMEI();
        String deviceType = new DeviceInfo(mContext).getDeviceType();
        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps the digits ASCII on any device language, so the date is always a
        // four-digit year, two-digit month and two-digit day joined by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Calendar.getInstance uses the device clock and default time zone, so the date sent is
        // the local day.
        String date = sdf.format(calendar.getTime());
        JSONObject para = new JSONObject();
        try {
            para.put("site", site);
            para.put("passcode", passcode);
            para.put("deviceID", deviceID);
            para.put("idType", deviceType);
            para.put("AppID", getString(R.string.appid));
            para.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(url, para, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success
                if (response != null) {
                    try {
                        String result = response.get("GetCheckInStatusResult").toString();
                        if (result.toLowerCase().equals("invalid passcode")){
                            Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(mContext, LoginActivity.class);
                            startActivity(i);
                        }else{
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("CheckInStatus");
                            // The match is exact and case-sensitive, so checkin or CheckIn take
                            // the else branch and show the user as not checked in.
                            if (status.equals("Checkin")) {
                                tv_check_in.setVisibility(View.GONE);
                                tv_checked_in.setVisibility(View.VISIBLE);
                                tv_checked_in_by.setVisibility(View.VISIBLE);
                                tv_checked_in.setText(mContext.getString(R.string.tv_checked_in));
                                tv_checked_in_by.setText(mContext.getString(R.string.tv_checked_in_by));
                                // The button is disabled once the user is checked in; the else
                                // branch enables it again, so a later refresh from onResume can
                                // undo this.
                                btn_check_in.setEnabled(false);
                            }else {
                                tv_check_in.setVisibility(View.VISIBLE);
                                tv_checked_in.setVisibility(View.GONE);
                                tv_checked_in_by.setVisibility(View.GONE);
                                tv_check_in.setText(mContext.getString(R.string.tv_check_in));
                                tv_check_in.setTextColor(Color.WHITE);
                                btn_check_in.setEnabled(true);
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
                Log.e(mContext.getString(R.string.msg_server_error), String.valueOf(error.getMessage()));
                Toast.makeText(mContext, mContext.getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
            }
        });

        HttpsTrustManager.allowAllSSL();
        // Volley delivers both callbacks on the main thread, which is why they can change the
        // views directly.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    @Override
    public void onStart() {
        // Highlights this tab's icon in MainActivity's tab bar while the fragment is started;
        // onStop restores the plain icon.
        super.onStart();
        ((ImageView) mainActivity.findViewById(R.id.tab_activity)).setImageResource(R.drawable.ic_activity_onclick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the check-in state each time the fragment resumes, for example after returning
        // from iBeaconScanActivity, so it may repeat the request that initData already sent.
        GetCheckInStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((ImageView) mainActivity.findViewById(R.id.tab_activity)).setImageResource(R.drawable.ic_activity);
    }
}
