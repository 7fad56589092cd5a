/*
 * Shows the news tab, which lists news items fetched from the GetNewsList service and shows an
 * empty-state label in the list's place when there are none. initView sets up a vertical
 * RecyclerView with dividers and an adapter that starts with no items, and shows the empty label;
 * initData then sends the request. The reply's result string is a JSON array that Gson turns into
 * NewsListObject entries for the adapter. Tapping an item opens NewsDetailActivity with that item,
 * the right toolbar button opens MessageActivity, and onStart and onStop switch this tab's icon.
 */
package com.dravira.asmfiredrill.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravira.asmfiredrill.Activity.MainActivity;
import com.dravira.asmfiredrill.Activity.TabNews.MessageActivity;
import com.dravira.asmfiredrill.Activity.TabNews.NewsDetailActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.LoginActivity;
import com.dravira.asmfiredrill.Adapter.NewsListAdapter;
import com.dravira.asmfiredrill.Model.NewsListObject;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.DeviceInfo;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import android.support.v7.widget.DividerItemDecoration;
import com.dravira.asmfiredrill.Utils.HttpsTrustManager;
import com.dravira.asmfiredrill.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_News extends BaseFragment {

    private Context mContext;
    private MainActivity mainActivity;
    private NewsListAdapter newsListAdapter;
    private View view;
    ImageButton ib_message;
    private RecyclerView recyclerView;
    private TextView emptyView;

    @Override
    protected View initView(LayoutInflater inflater) {
        mContext = getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_news, null);

        ib_message = mainActivity.getRightImgBtn();
        ib_message.setImageResource(R.drawable.ic_message);
        emptyView = view.findViewById(R.id.tv_empty_view);
        recyclerView = view.findViewById(R.id.rv_news_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        // The adapter is given null for its items; real items arrive through resetItems once a
        // request succeeds.
        newsListAdapter = new NewsListAdapter(mContext, null);
        recyclerView.setAdapter(newsListAdapter);
        // The empty label stays up until a non-empty reply arrives, so a failed request or an
        // empty list leaves it showing.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        GetNewsList();
    }

    @Override
    protected void initAction() {
        ib_message.setOnClickListener(this);
        // The item is read from the adapter at tap time, so it always comes from the latest
        // resetItems list; it is passed under the extra key News.
        newsListAdapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mainActivity, NewsDetailActivity.class);
                intent.putExtra("News", newsListAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only a view with id ib_action_overflow opens MessageActivity; any other id does nothing.
        switch (v.getId()){
            case R.id.ib_action_overflow:
                Intent i = new Intent(mContext, MessageActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Requests the news list with the shared site, passcode and device fields. On invalid passcode
     * it redirects to login; otherwise it fills the adapter and switches between the list and the
     * empty label.
     */
    private void GetNewsList(){
        String url = VolleySingleton.getWSUrl("GetNewsList");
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
                        String result = response.get("GetNewsListResult").toString();
                        // The comparison is made in lower case, so any casing of invalid passcode
                        // leads to the login screen.
                        if (result.toLowerCase().equals("invalid passcode")){
                            Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(mContext, LoginActivity.class);
                            startActivity(i);
                        }else{
                            Gson gson = new Gson();
                            // An empty array [] yields zero items. Malformed JSON throws a Gson
                            // exception, and a literal null result makes Arrays.asList throw; both
                            // are caught by the generic catch below.
                            NewsListObject[] newsListObjects = gson.fromJson(result, NewsListObject[].class);
                            // The adapter gets the new list, even an empty one, before visibility
                            // is decided, so it never keeps stale items after a successful reply.
                            newsListAdapter.resetItems(Arrays.asList(newsListObjects));

                            // For example, zero items hide the list and show the empty label,
                            // while three items show the list and hide the label.
                            if (Arrays.asList(newsListObjects).size() == 0){
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }else {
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
                // Logs a fixed message without the Volley error details, then shows the localized
                // server-error toast.
                Log.e("Server Error", "Server Error");
                Toast.makeText(mContext, mContext.getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
            }
        });

        HttpsTrustManager.allowAllSSL();
        // Volley delivers both callbacks on the main thread, so they can change the adapter and
        // views directly.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    @Override
    public void onStart() {
        // Highlights this tab's icon while the fragment is started; onStop below restores the
        // plain icon.
        super.onStart();
        ((ImageView) mainActivity.findViewById(R.id.tab_news)).setImageResource(R.drawable.ic_news_onclick);
    }


    @Override
    public void onStop() {
        super.onStop();
        ((ImageView) mainActivity.findViewById(R.id.tab_news)).setImageResource(R.drawable.ic_news);
    }
}
