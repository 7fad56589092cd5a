/*
 * Shows the info tab, which has an assembly-area map in a WebView under a header line, plus an
 * overflow menu on the host activity's right toolbar button that opens the checklist or
 * escape-route screens. initView inflates the layout, builds the popup menu and sends the
 * GetFireDrillMapHtml request at once, before initData and initAction run. The reply nests JSON
 * inside strings twice: the result string holds FDMap, which is itself a JSON string with the map
 * URL and header text. onStart and onStop switch this tab's icon between its highlighted and plain
 * images.
 */
package com.dravira.asmfiredrill.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravira.asmfiredrill.Activity.MainActivity;
import com.dravira.asmfiredrill.Activity.TabActivity.iBeaconScanActivity;
import com.dravira.asmfiredrill.Activity.TabInfo.ChecklistActivity;
import com.dravira.asmfiredrill.Activity.TabInfo.EscapeRouteActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.LoginActivity;
import com.dravira.asmfiredrill.Adapter.RouteListAdapter;
import com.dravira.asmfiredrill.Model.RouteListObject;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.DeviceInfo;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import com.dravira.asmfiredrill.Utils.HttpsTrustManager;
import com.dravira.asmfiredrill.Utils.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the shared toolbar button, which initAction wires to it.
 */
public class Fragment_Info extends BaseFragment implements View.OnClickListener {

    private Context mContext;
    private MainActivity mainActivity;
    private View view;
    ImageButton imgbtn_action;
    PopupMenu popupMenu;
    RouteListObject[] routeListObjects;
    RouteListAdapter routeListAdapter;
    private TextView emptyView;
    WebView webView;
    TextView tv_assembly_area_header;

    @Override
    protected View initView(LayoutInflater inflater) {
        mContext = getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_info, null);

        imgbtn_action = mainActivity.getRightImgBtn();
        imgbtn_action.setImageResource(R.drawable.ic_action_overflow);
        // The menu is anchored to the toolbar button so it opens next to it, and its items come
        // from the action_overflow menu resource.
        popupMenu = new PopupMenu(mainActivity, imgbtn_action);
        popupMenu.getMenuInflater().inflate(R.menu.action_overflow, popupMenu.getMenu());
        webView = view.findViewById(R.id.wv_assembly_area);
        emptyView = view.findViewById(R.id.tv_empty_view);
        tv_assembly_area_header = view.findViewById(R.id.tv_assembly_area_header);
        // Uses the same fit-to-width and zoom settings as the activity tab's poster, but keeps the
        // default layer type.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // The request is sent from initView, not initData; its callback uses webView and
        // tv_assembly_area_header, which are both assigned above this call.
        GetFireDrillMapHtml();

        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initAction() {
        imgbtn_action.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the toolbar button opens the popup, and a view with id
        // btn_check_in opens beacon scanning if it sends its clicks here.
        switch (v.getId()){
            case R.id.ib_action_overflow:
                // The menu listener is set again on every tap, replacing the one before, and then
                // the menu is shown; returning true marks the chosen item as handled.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.menu_checklist:
                                Intent i_checklist = new Intent(mContext, ChecklistActivity.class);
                                startActivity(i_checklist);
                                break;
                            case R.id.menu_escape_route:
                                Intent i_escRoute = new Intent(mContext, EscapeRouteActivity.class);
                                startActivity(i_escRoute);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                break;
            case R.id.btn_check_in:
                Intent i = new Intent(mContext, iBeaconScanActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the fire-drill map page. On invalid passcode it redirects to login. Otherwise it
     * parses the result, then the FDMap string inside it, loads URL into the WebView and shows
     * URLHeader as the header.
     */
    public void GetFireDrillMapHtml() {
        String url = VolleySingleton.getWSUrl("GetFireDrillMapHtml");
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
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(url, para, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success
                if (response != null) {
                    try {
                        // A missing GetFireDrillMapHtmlResult key throws JSONException, which the
                        // catch below prints, leaving the map blank.
                        String result = response.get("GetFireDrillMapHtmlResult").toString();
                        // The comparison is made in lower case, so any casing of invalid passcode
                        // triggers the login redirect.
                        if (result.toLowerCase().equals("invalid passcode")){
                            Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(mContext, LoginActivity.class);
                            startActivity(i);
                        }else{
                            JSONObject jsonObject = new JSONObject(result);
                            // FDMap is read as text and parsed again below, so it must be a JSON
                            // object string with URL and URLHeader keys; if either key is missing,
                            // nothing is loaded.
                            String assembly_area = jsonObject.getString("FDMap");
                            String route_list = jsonObject.getString("routeList");
                            JSONObject firedrill_map = new JSONObject(assembly_area);
                            String url = firedrill_map.getString("URL");
                            String urlHeader = firedrill_map.getString("URLHeader");
                            webView.loadUrl(url);
                            tv_assembly_area_header.setText(urlHeader);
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
                // String.valueOf turns a null error message into the text null for Log.e, and the
                // user sees the localized server-error toast.
                Log.e(mContext.getString(R.string.msg_server_error), String.valueOf(error.getMessage()));
                Toast.makeText(mContext, mContext.getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
            }
        });

        HttpsTrustManager.allowAllSSL();
        // Volley delivers both callbacks on the main thread, so they can change the WebView and
        // header directly.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    @Override
    public void onStart() {
        // Highlights this tab's icon while the fragment is started; onStop below restores the
        // plain icon.
        super.onStart();
        ((ImageView) mainActivity.findViewById(R.id.tab_info)).setImageResource(R.drawable.ic_info_onclick);
    }


    @Override
    public void onStop() {
        super.onStop();
        ((ImageView) mainActivity.findViewById(R.id.tab_info)).setImageResource(R.drawable.ic_info);
    }
}
