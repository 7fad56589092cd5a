/*
 * Lets a logged-in user type a free-text SOS message and post it to a web service. onClick rejects
 * blank text; otherwise SendSOS builds a JSON body from the session's site and passcode, the
 * device ID and type, and the message. It then queues the request on the shared Volley queue. The
 * reply's SendSOSResult decides the outcome: an invalid passcode opens the login screen, "Sent"
 * clears the field and leaves the screen, and anything else shows a failure toast. Touches on
 * empty parts of the screen hide the soft keyboard.
 */
package com.dravira.asmfiredrill.Activity.TabActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravira.asmfiredrill.Activity.BaseActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.LoginActivity;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.DeviceInfo;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import com.dravira.asmfiredrill.Utils.CustomLanguage;
import com.dravira.asmfiredrill.Utils.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class SOSActivity extends BaseActivity implements View.OnClickListener {

    EditText sos_msg;
    Button send_sos;
    Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CustomLanguage.setLanguage(base, new MySession(base).getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
        // Passing true with a null listener makes the header's back button call onBackPressed.
        setHeader(getString(R.string.app_title_activity_sos), true, null);
        mContext = this;

        sos_msg = findViewById(R.id.tv_sos_msg);
        send_sos = findViewById(R.id.btn_send_sos);
        send_sos.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming means a message made only of whitespace is rejected as empty.
        String msg = sos_msg.getText().toString().trim();
        if (!TextUtils.isEmpty(msg)){
            SendSOS(msg);
        }else {
            Toast.makeText(mContext, getString(R.string.msg_cannot_empty), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes arrive here, and the keyboard is hidden from
        // whichever view has focus. Returning true marks the event as handled.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        return true;
    }

    public void SendSOS(String message){
        String url = VolleySingleton.getWSUrl("SendSOS");
        String site = new MySession(mContext).getKeySite();
        String passcode = new MySession(mContext).getKeyPasscode();
        // The session and device values are read fresh on each send, so a re-login between sends
        // is picked up.
        String deviceID = new DeviceInfo(mContext).getIMEI();
        String deviceType = new DeviceInfo(mContext).getDeviceType();

        JSONObject para = new JSONObject();
        try {
            para.put("site", site);
            para.put("passcode", passcode);
            para.put("deviceID", deviceID);
            para.put("idType", deviceType);
            para.put ("Message", message);
        } catch (JSONException e) {
            // A failed put is only logged; the request is still sent with whatever fields were
            // already added.
            e.printStackTrace();
        }

        // Because a non-null JSON body is given, Volley sends this as a POST.
        JsonObjectRequest request = new JsonObjectRequest(url, para, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null){
                    try {
                        // get throws JSONException when SendSOSResult is missing; it is caught
                        // below with no message shown to the user.
                        String result = response.get("SendSOSResult").toString();
                        // The passcode check ignores case, for example "Invalid Passcode" matches,
                        // but "Sent" must match exactly, so "sent" falls to the failure toast.
                        if (result.toLowerCase().equals("invalid passcode")){
                            Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(mContext, LoginActivity.class);
                            startActivity(i);
                        }else if (result.equals("Sent")){
                            Toast.makeText(mContext, getString(R.string.msg_sent), Toast.LENGTH_SHORT).show();
                            sos_msg.setText("");
                            // Closes the screen after a successful send, returning to whatever
                            // launched it.
                            onBackPressed();
                        }else {
                            Toast.makeText(mContext, getString(R.string.msg_sent_failed), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) { e.printStackTrace(); }


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text "null", so Log.e always
                // gets a string.
                Log.e(mContext.getString(R.string.msg_server_error), String.valueOf(error.getMessage()));
                Toast.makeText(mContext, mContext.getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
            }
        });

        // The response and error callbacks above run later, after the queue completes the request.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }
}
