/*
 * Shows the day's check-in entries in a list, under a heading that names the department stored in
 * the session. GetCheckInList builds a JSON body from the session site and passcode, the device
 * identifier and type, the app id and today's date, then queues it through VolleySingleton. The
 * response listener parses the GetCheckInListResult string with Gson and replaces the adapter's
 * items. The fetch is started from onCreate, onStart, onResume and the swipe-to-refresh listener,
 * and every one of these paths refreshes the same adapter. A result of "invalid passcode" sends
 * the user to LoginActivity instead.
 */
package com.dravira.asmfiredrill.Activity.TabInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravira.asmfiredrill.Activity.BaseActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.LoginActivity;
import com.dravira.asmfiredrill.Adapter.CheckInListAdapter;
import com.dravira.asmfiredrill.Model.CheckInListObject;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.DeviceInfo;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import android.support.v7.widget.DividerItemDecoration;
import com.dravira.asmfiredrill.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistActivity extends BaseActivity {
    Context mContext;
    RecyclerView recyclerView;
    private CheckInListAdapter checkInListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    TextView tv_deptName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_checklist);
        setHeader(getString(R.string.app_title_info_checklist), true, null);

        MySession mySession = new MySession(mContext);
        tv_deptName = findViewById(R.id.tv_dept_name);
        tv_deptName.setText(getString(R.string.checklist_department, mySession.getKeyDept()));

        recyclerView = findViewById(R.id.rv_checkin_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        // The adapter starts with null items, so the list stays empty until a response reaches
        // resetItems.
        checkInListAdapter = new CheckInListAdapter(mContext, null);
        recyclerView.setAdapter(checkInListAdapter);

        GetCheckInList();

        GetCheckInList();
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        GetCheckInList();
                        // The spinner is hidden as soon as the request is queued, before the
                        // asynchronous response arrives; the list changes later, when onResponse
                        // runs.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground fetches the list again, so the shown entries follow the
        // server's current state.
        GetCheckInList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GetCheckInList();
    }

    public void GetCheckInList() {
        String url = VolleySingleton.getWSUrl("GetCheckInList");
        String site = new MySession(mContext).getKeySite();
        String passcode = new MySession(mContext).getKeyPasscode();
        String deviceID = new DeviceInfo(mContext).getIMEI();
        String deviceType = new DeviceInfo(mContext).getDeviceType();
        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps the zero-padded year-month-day digits fixed whatever the device locale;
        // the date is the device's current day in its default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = sdf.format(calendar.getTime());
        JSONObject para = new JSONObject();
        try {
            // Each value is trimmed, so stray whitespace in stored session or device values is not
            // sent to the server.
            para.put("site", site.trim());
            para.put("passcode", passcode.trim());
            para.put("deviceID", deviceID.trim());
            para.put("idType", deviceType.trim());
            para.put("AppID", getString(R.string.appid).trim());
            para.put("date", date);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(url, para, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response is ignored, and the list keeps its previous items.
                if (response != null) {
                    try {
                        // The service returns its payload as a string under this key: either an
                        // error message or the JSON array text of check-in entries.
                        String result = response.get("GetCheckInListResult").toString();
                        // Matching is case-insensitive, so "Invalid Passcode" also triggers the
                        // login redirect.
                        if (result.toLowerCase().equals("invalid passcode")) {
                            Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(mContext, LoginActivity.class);
                            startActivity(i);
                        } else {
                            Gson gson = new Gson();
                            // Gson maps each array element onto CheckInListObject fields by name;
                            // malformed text throws, falls into the generic catch below and leaves
                            // the list unchanged.
                            CheckInListObject[] checkInListObjects = gson.fromJson(result, CheckInListObject[].class);
                            checkInListAdapter.resetItems(Arrays.asList(checkInListObjects));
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
                // The tag is the server-error string; String.valueOf turns a null message into the
                // text "null", so Log.e gets a non-null message.
                Log.e(mContext.getString(R.string.msg_server_error), String.valueOf(error.getMessage()));
                Toast.makeText(mContext, mContext.getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
            }
        });
        // The request goes on the shared Volley queue, so the callbacks run on the main thread
        // after this method has returned.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }
}
