/*
 * Lists the site's escape routes and opens EscRouteDetailActivity for the one tapped.
 * GetFireDrillMapHtml posts the session site and passcode with the device identifier and type
 * through VolleySingleton. The reply's GetFireDrillMapHtmlResult string is parsed as a JSON
 * object, and Gson turns its routeList array into RouteListObject items for the adapter. The click
 * listener reads the tapped item back from the adapter by position, so it depends on the adapter
 * holding the latest parsed list. An empty list swaps the RecyclerView for an empty-view text, and
 * an "invalid passcode" result sends the user to LoginActivity.
 */
package com.dravira.asmfiredrill.Activity.TabInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravira.asmfiredrill.Activity.BaseActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.LoginActivity;
import com.dravira.asmfiredrill.Adapter.RouteListAdapter;
import com.dravira.asmfiredrill.Model.RouteListObject;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.DeviceInfo;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import android.support.v7.widget.DividerItemDecoration;
import com.dravira.asmfiredrill.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class EscapeRouteActivity extends BaseActivity {
    Context mContext;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * The last array parsed from the server; the adapter receives a list view of it.
     */
    RouteListObject[] routeListObjects;
    RouteListAdapter routeListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escaperoute);
        setHeader(getString(R.string.app_title_info_escaperoute), true, null);
        mContext = this;
        recyclerView = findViewById(R.id.rv_route_list);
        emptyView = findViewById(R.id.tv_empty_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        // The adapter starts with no items, so nothing shows until the first successful response.
        routeListAdapter = new RouteListAdapter(mContext, null);
        recyclerView.setAdapter(routeListAdapter);

        // The routes are fetched once per creation of the activity; returning to it does not fetch
        // them again.
        GetFireDrillMapHtml();

        // Registering the listener after queueing the request still works, because Volley delivers
        // the response asynchronously, after onCreate returns.
        routeListAdapter.setOnItemClickListener(new RouteListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent(EscapeRouteActivity.this, EscRouteDetailActivity.class);
                // EscRouteDetailActivity reads the item back under the same "EscRoute" key.
                intent.putExtra("EscRoute", routeListAdapter.getItem(pos));
                startActivity(intent);
            }
        });
    }

    public void GetFireDrillMapHtml() {
        final String url = VolleySingleton.getWSUrl("GetFireDrillMapHtml");
        String site = new MySession(mContext).getKeySite();
        String passcode = new MySession(mContext).getKeyPasscode();
        String deviceID = new DeviceInfo(mContext).getIMEI();
        String deviceType = new DeviceInfo(mContext).getDeviceType();
        JSONObject para = new JSONObject();
        try {
            // Only these four fields are sent, and each value goes as stored, without trimming.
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
                if (response != null) {
                    try {
                        // The result is JSON text held inside a string, so it is parsed a second
                        // time below.
                        String result = response.get("GetFireDrillMapHtmlResult").toString();
                        if (result.toLowerCase().equals("invalid passcode")) {
                            Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(mContext, LoginActivity.class);
                            startActivity(i);
                        } else {
                            // getString throws JSONException when routeList is absent; the catch
                            // only logs it, so the previous list and its visibility stay as they
                            // were.
                            String route_List = new JSONObject(result).getString("routeList");
                            Gson gson = new Gson();
                            routeListObjects = gson.fromJson(route_List, RouteListObject[].class);
                            routeListAdapter.resetItems(Arrays.asList(routeListObjects));
                            // An array such as "[]" gives size 0 and shows the empty view; any
                            // other count shows the list and hides the empty text.
                            if (Arrays.asList(routeListObjects).size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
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
                // The tag is the server-error string; String.valueOf turns a null message into
                // "null", and the toast tells the user the request failed.
                Log.e(mContext.getString(R.string.msg_server_error), String.valueOf(error.getMessage()));
                Toast.makeText(mContext, mContext.getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }
}
