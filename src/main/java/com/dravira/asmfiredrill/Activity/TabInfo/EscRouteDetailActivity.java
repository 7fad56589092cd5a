/*
 * Shows one escape route picked in EscapeRouteActivity: the RouteListObject passed under the
 * "EscRoute" extra supplies the header title and the URL loaded into a WebView whose settings
 * allow zoom and fit wide pages to the screen.
 */
package com.dravira.asmfiredrill.Activity.TabInfo;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.dravira.asmfiredrill.Activity.BaseActivity;
import com.dravira.asmfiredrill.Model.RouteListObject;
import com.dravira.asmfiredrill.R;

public class EscRouteDetailActivity extends BaseActivity {

    private WebView wv_escRoute;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.route_details);
        wv_escRoute = findViewById(R.id.wv_escapeRoute);
        initData();
        wv_escRoute.getSettings().setLoadWithOverviewMode(true);
        wv_escRoute.getSettings().setUseWideViewPort(true);
        wv_escRoute.getSettings().setAppCacheEnabled(true);
        wv_escRoute.getSettings().setSupportZoom(true);
        wv_escRoute.getSettings().setBuiltInZoomControls(true);
    }

    private void initData() {
        // Needs the "EscRoute" extra set by the caller; for putExtra to accept it, RouteListObject
        // has to be Serializable or Parcelable.
        RouteListObject routeListObject = (RouteListObject) getIntent().getExtras().get("EscRoute");
        setHeader(routeListObject.getName(), true, null);
        // The route's content is treated as a URL, not as inline HTML.
        wv_escRoute.loadUrl(routeListObject.getContent());
    }
}
