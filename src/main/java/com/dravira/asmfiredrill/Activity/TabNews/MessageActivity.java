/*
 * Shows the signed-in user's message list from the "GetMessageList" web service and opens a detail
 * screen for a tapped message. onCreate builds the RecyclerView with an adapter that starts with
 * no items and shows the empty view. Each onStart and onResume then calls GetMessageList, which
 * posts the stored passcode and device identifiers through the shared Volley queue. The response
 * callback either sends the user to LoginActivity when the server rejects the passcode, or parses
 * the result into MsgListObject items, replaces the adapter contents, and switches between the
 * list and the empty view.
 */
package com.dravira.asmfiredrill.Activity.TabNews;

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
import com.dravira.asmfiredrill.Adapter.MsgListAdapter;
import com.dravira.asmfiredrill.Model.MsgListObject;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.DeviceInfo;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import android.support.v7.widget.DividerItemDecoration;
import com.dravira.asmfiredrill.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
    private MsgListAdapter msgListAdapter;
    private Context mContext;
    private RecyclerView recyclerView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = MessageActivity.this;
        setContentView(R.layout.activity_message);
        setHeader(getString(R.string.app_title_news_message), true, null);

        emptyView = findViewById(R.id.tv_empty_view);
        recyclerView = findViewById(R.id.rv_msg_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        // The adapter starts with a null list and is filled later by resetItems in the response
        // callback, so getItem in the click listener reads from whatever list the last response
        // supplied.
        msgListAdapter = new MsgListAdapter(mContext, null);
        recyclerView.setAdapter(msgListAdapter);
        //Open MsgDetailActivity for the clicked message
        msgListAdapter.setOnItemClickListener(new MsgListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MessageActivity.this, MsgDetailActivity.class);
                // The whole MsgListObject goes into the extra under the key "Message", which
                // MsgDetailActivity reads back by the same key and casts, so the model must stay
                // storable as an Intent extra.
                intent.putExtra("Message", msgListAdapter.getItem(position));
                startActivity(intent);
            }
        });
        // The screen starts in the empty state so that no list shows until the first response
        // decides which view is visible.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart is always followed by onResume, so a new or restarted screen sends
        // GetMessageList twice, while returning from a paused state sends it once.
        GetMessageList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GetMessageList();
    }

    public void GetMessageList() {
        String url = VolleySingleton.getWSUrl("GetMessageList");
        // All three values are trimmed before they are sent, so each must be non-null here; the
        // passcode is the one LoginActivity stores in MySession.
        String passcode = new MySession(mContext).getKeyPasscode();
        String deviceID = new DeviceInfo(mContext).getIMEI();
        String deviceType = new DeviceInfo(mContext).getDeviceType();

        JSONObject para = new JSONObject();
        try {
            para.put("passcode", passcode.trim());
            para.put("deviceID", deviceID.trim());
            para.put("idType", deviceType.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Retrieve Response
        JsonObjectRequest request = new JsonObjectRequest(url, para,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // The service wraps its payload in one string field, which is
                                // either the literal "invalid passcode" (compared
                                // case-insensitively) or a JSON array of messages encoded as text.
                                String result = response.get("GetMessageListResult").toString();
                                if (result.toLowerCase().equals("invalid passcode")) {
                                    Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent(mContext, LoginActivity.class);
                                    startActivity(i);
                                } else {
                                    Gson gson = new Gson();
                                    // Gson turns the array text into MsgListObject[]; for example,
                                    // "[]" yields a zero-length array, which leads to the empty
                                    // view below.
                                    MsgListObject[] msgListObjects = gson.fromJson(result, MsgListObject[].class);
                                    msgListAdapter.resetItems(Arrays.asList(msgListObjects));

                                    // Visibility follows the item count: zero items show only the
                                    // empty text, and one or more show only the list.
                                    if (Arrays.asList(msgListObjects).size()==0){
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
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error.getMessage() can be null, so String.valueOf turns it into the text
                        // "null" before it reaches Log.e.
                        Log.e(mContext.getString(R.string.msg_server_error), String.valueOf(error.getMessage()));
                        Toast.makeText(mContext, mContext.getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // The request runs asynchronously, and Volley calls the listeners above later on the main
        // thread, after this method has returned.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

}
