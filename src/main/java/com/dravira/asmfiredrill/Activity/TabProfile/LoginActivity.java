/*
 * Signs the user in with a phone number and an SMS passcode, using two web services. The user
 * picks a dial prefix, which is prefilled from the device's default country or returned by
 * CountryCodeActivity, and then asks for a passcode with GetPasscode. That call starts a 90-second
 * countdown that locks the request button. The login button then submits the form through
 * LoginVerification. Both calls post JSON through the shared Volley queue. A successful
 * verification stores the employee fields in MySession and then either finishes or starts the
 * screen named in the "from_activity" extra as a new task.
 */
package com.dravira.asmfiredrill.Activity.TabProfile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.DeviceInfo;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import com.dravira.asmfiredrill.Utils.CountryCode.CountryCodeActivity;
import com.dravira.asmfiredrill.Utils.CountryCode.CountryMaster;
import com.dravira.asmfiredrill.Utils.CustomLanguage;
import com.dravira.asmfiredrill.Utils.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Window in milliseconds for the double back press check in onBackPressed.
     */
    private static final int TIME_INTERVAL = 2000;
    TextView tv_header_title;
    EditText et_phone_number, et_fill_passcode;
    EditText et_country_code;
    Button btn_get_code, btn_login;
    ProgressBar login_progress_bar;

    /**
     * Every click refreshes these three values from the form fields before the switch, so they
     * always hold the text as it was at the moment of the click.
     */
    String countryCode, phoneNo, passcode;
    Context mContext;
    AlertDialog alertDialog;
    /**
     * Time of the last back press that showed the toast; it is 0 at first, so the first press
     * always shows the toast rather than leaving.
     */
    private long mBackPressed;
    private CountDownTimer countDownTimer;

    @Override
    protected void attachBaseContext(Context base) {
        // The language saved in MySession is applied to the base context before any resource is
        // read, so every string this activity loads uses it; this class extends AppCompatActivity
        // directly, so it sets this itself.
        super.attachBaseContext(CustomLanguage.setLanguage(base, new MySession(base).getLanguage()));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The action bar shows only the custom view set on the next line, which replaces the
        // default title area.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.customize_header);
        mContext = this;
        setContentView(R.layout.activity_login);
        tv_header_title = findViewById(R.id.tv_header_title);
        et_country_code = findViewById(R.id.et_country_code);
        et_phone_number = findViewById(R.id.et_phone_number);
        et_fill_passcode = findViewById(R.id.et_fill_passcode);
        btn_get_code = findViewById(R.id.btn_get_code);
        btn_login = findViewById(R.id.btn_login);
        login_progress_bar = findViewById(R.id.login_progress_bar);

        //--------------------------------------Country Settings-----------------------------------
        CountryMaster cm = CountryMaster.getInstance(mContext);
        // The prefix is prefilled only when CountryMaster reports a default ISO code; for example,
        // a dial prefix of 60 shows as "+60", and that plus sign is later sent as part of the
        // phone number.
        if (!TextUtils.isEmpty(cm.getDefaultCountryIso())) {
            et_country_code.setText("+"+cm.getCountryByIso(cm.getDefaultCountryIso()).mDialPrefix);
        }

        tv_header_title.setText(getString(R.string.app_title_login));
        et_country_code.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        //---CountDownTimer for 90 second while user input passcode
        countDownTimer = new CountDownTimer(90000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_get_code.setEnabled(false);
                btn_get_code.setText((millisUntilFinished/1000) + "s");
            }

            @Override
            public void onFinish() {
                btn_get_code.setEnabled(true);
                btn_get_code.setText(R.string.btn_get_code);
            }
        };
    }

    @Override
    public void onClick(View v) {
        countryCode = et_country_code.getText().toString().trim();
        phoneNo = et_phone_number.getText().toString().trim();
        passcode = et_fill_passcode.getText().toString().trim();
        switch (v.getId()){
            case R.id.et_country_code:
                Intent intent = new Intent();
                intent.setClass(this,CountryCodeActivity.class);
                // 1123 is the request code that onActivityResult matches to take the chosen
                // prefix.
                startActivityForResult(intent,1123);
                break;
            case R.id.btn_get_code:
                // The prefix is checked before the number, so only the first empty field gets the
                // error, and no request is sent.
                if(!TextUtils.isEmpty(countryCode)){
                    if (!TextUtils.isEmpty(phoneNo)){
                        // The prefix text and the number are joined with no separator; for
                        // example, "+60" and "123456789" become "+60123456789".
                        GetPasscode(countryCode+phoneNo);
                    }
                    else{
                        et_phone_number.setError(getResources().getString(R.string.msg_empty));
                    }
                }else {
                    et_country_code.setError(getResources().getString(R.string.msg_empty));
                }
                break;
            case R.id.btn_login:
                // The keyboard is hidden before validation, so the field errors set below are not
                // covered by it.
                hideSoftKeyboard();
                if(!TextUtils.isEmpty(countryCode)){
                    if (!TextUtils.isEmpty(phoneNo)){
                        if (!TextUtils.isEmpty(passcode)) {
                            LoginVerification(countryCode+phoneNo, passcode);
                            // The typed passcode is stored in MySession as soon as the request is
                            // queued, not in the response callback; MessageActivity later sends
                            // this stored value.
                            MySession mySession = new MySession(mContext);
                            mySession.setKeyPasscode(passcode);
                        }
                        else {
                            et_fill_passcode.setError(getResources().getString(R.string.msg_empty));
                        }
                    }
                    else{
                        et_phone_number.setError(getResources().getString(R.string.msg_empty));
                    }
                }else {
                    et_country_code.setError(getResources().getString(R.string.msg_empty));
                }
                break;
        }
    }

    /**
     * Receive return value from CountryCodeActivity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 1123:
                if(resultCode == RESULT_OK){
                    // The picker returns the prefix under the key "code", and it replaces the
                    // field text as is; the next click reads it back into the countryCode field.
                    String countryCode = data.getExtras().getString("code");
                    et_country_code.setText(countryCode);
                }
                break;
        }
    }

    /**
     * Press Back button to exit application
     */
    @Override
    public void onBackPressed() {
        // For example, a first press at time t shows the toast and records t; a second press at
        // t+1500 satisfies t+2000 > t+1500 and moves the task to the background instead of
        // finishing the activity.
        if (mBackPressed + TIME_INTERVAL> System.currentTimeMillis()) {
            moveTaskToBack(true);
        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_app_close), Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    /**
     * Hide keyboard after click Login button
     */
    public void hideSoftKeyboard() {
        // When no view has focus there is no window token to pass, so nothing is done.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Detect language changed in SettingActivity and refresh LoginActivity
     */
    @Override
    protected void onResume() {
        super.onResume();
        // languageChanged is a static flag shared with SettingActivity. Relaunching the same
        // Intent recreates the activity, so attachBaseContext applies the new language, and
        // clearing the flag stops the restart from repeating.
        if(SettingActivity.languageChanged) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            SettingActivity.languageChanged = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from changing the button after the activity is gone.
        countDownTimer.cancel();
    }

    //---------------------Get Passcode-----------------------------------------------------------
    public void GetPasscode(String phone) {
    // The countdown starts before the request is sent, so the button locks at once; the rejection,
    // run-out and network error paths below cancel it and call onFinish to unlock it early.
    countDownTimer.start();
    String url = VolleySingleton.getWSUrl("GetSMSPasscode");
        JSONObject para = new JSONObject();
        try {
            para.put("phone",phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Retrieve Response
        JsonObjectRequest request = new JsonObjectRequest(url, para,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // The payload is one string field, either "invalid passcode" or
                                // the text of a JSON object with Description, Passcode and Nonce;
                                // if any of the three is missing, getString throws and the catch
                                // below only prints it.
                                String result = response.get("GetSMSPasscodeResult").toString();
                                if (result.toLowerCase().equals("invalid passcode")) {
                                    Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                                    // Starting a fresh LoginActivity and finishing this one resets
                                    // the form and its countdown.
                                    Intent i = new Intent(mContext, LoginActivity.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String desc = jsonObject.getString("Description");
                                    String passcode = jsonObject.getString("Passcode");
                                    String nonce = jsonObject.getString("Nonce");
                                    MySession mySession = new MySession(mContext);
                                    // The passcode is stored before the membership check below, so
                                    // the session holds whatever value came back, including the
                                    // text "null".
                                    mySession.setKeyPasscode(passcode);
                                    // Either a "null" passcode or the description "not company
                                    // member" (both case-insensitive) counts as a rejection: a
                                    // toast and a dialog explain it, and the countdown is reset so
                                    // another number can be tried.
                                    if (passcode.equalsIgnoreCase("null") || desc.equalsIgnoreCase("not company member")) {
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_get_passcode_not_company_member), Toast.LENGTH_SHORT).show();
                                        alertDialog = new AlertDialog.Builder(mContext).create();
                                        // Touches outside the dialog do not close it; its single
                                        // OK button dismisses it.
                                        alertDialog.setCanceledOnTouchOutside(false);
                                        alertDialog.setMessage(getString(R.string.dialog_msg_not_company_member));
                                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {alertDialog.dismiss();}
                                        });
                                        alertDialog.show();
                                        countDownTimer.cancel();
                                        // cancel() alone stops the ticks but leaves the button
                                        // disabled with its last "Ns" text, so onFinish() is
                                        // called directly to restore the enabled state and label.
                                        countDownTimer.onFinish();
                                    } else {
                                        // Any Nonce other than "3" shows the success toast and the
                                        // countdown keeps running; exactly "3" shows the run-out
                                        // message and unlocks the button at once.
                                        if (!nonce.equalsIgnoreCase("3")) {
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_get_passcode_success), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_get_passcode_runout), Toast.LENGTH_SHORT).show();
                                            countDownTimer.cancel();
                                            countDownTimer.onFinish();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(mContext.getString(R.string.msg_server_error), String.valueOf(error.getMessage()));
                        Toast.makeText(mContext, mContext.getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                        // A network or server failure also unlocks the button, so the user can
                        // request again without waiting 90 seconds.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                        }
                    }
        );
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    //---------------------Login Verification-----------------------------------------------------
    private void LoginVerification(String phone, String passcode) {
        // The progress bar is shown here and hidden first in both callbacks, so it clears on
        // success, rejection and error alike.
        login_progress_bar.setVisibility(View.VISIBLE);
        String url = VolleySingleton.getWSUrl("LoginVerification");
        String deviceID = new DeviceInfo(mContext).getIMEI();
        String deviceType = new DeviceInfo(mContext).getDeviceType();
        JSONObject para = new JSONObject();
        try {
            // Unlike in MessageActivity, these values are sent untrimmed; phone and passcode were
            // already trimmed in onClick.
            para.put("deviceID", deviceID);
            para.put("idType", deviceType);
            para.put("phone",phone);
            para.put("passcode", passcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Retrieve Response
        JsonObjectRequest request = new JsonObjectRequest(url, para,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        login_progress_bar.setVisibility(View.GONE);
                        if (response != null) {
                            try {
                                // The payload is the text of a JSON object holding status and, on
                                // success, an emp object that is itself encoded as text.
                                String result = response.get("LoginVerificationResult").toString();
                                if (result.toLowerCase().equals("invalid passcode")) {
                                    Toast.makeText(mContext, getString(R.string.dialog_invalid_passcode), Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent(mContext, LoginActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                                else {
                                    JSONObject jsonObject = new JSONObject(result);

                                    String status = jsonObject.getString("status");
                                    // Only a status of "1" signs the user in; any other value
                                    // shows the failure toast and leaves the form as it is.
                                    if (status.equalsIgnoreCase("1")) {
                                        String EmployeeInfo = jsonObject.getString("emp");
                                        JSONObject emp = new JSONObject(EmployeeInfo);
                                        // All five employee fields are read before any is stored,
                                        // so a missing field throws JSONException before the
                                        // session changes.
                                        final String empName = emp.getString("Name");
                                        final String badge = emp.getString("Badge");
                                        final String dept = emp.getString("Dept_name");
                                        final String site = emp.getString("Site");
                                        final String deptCode = emp.getString("Dept_code");
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_login_success), Toast.LENGTH_SHORT).show();
                                        MySession mySession = new MySession(mContext);
                                        mySession.setKeyName(empName);
                                        mySession.setKeyBadge(badge);
                                        mySession.setKeyDept(dept);
                                        mySession.setKeySite(site);
                                        mySession.setKeyDeptCode(deptCode);

                                        //---------------- Back to the pre page --------------------
                                        Intent intent = getIntent();
                                        // RESULT_OK tells a caller that used
                                        // startActivityForResult that the login succeeded.
                                        setResult(RESULT_OK, intent);
                                        // If the caller passed a screen class under
                                        // "from_activity", that screen starts as the root of a new
                                        // task, and NEW_TASK with CLEAR_TASK empties the old back
                                        // stack; otherwise the activity just finishes and returns
                                        // to the screen that opened it.
                                        if(intent.getExtras()!= null && !TextUtils.isEmpty(intent.getExtras().get("from_activity").toString())) {
                                            Intent i = new Intent(LoginActivity.this, (Class<?>) intent.getExtras().get("from_activity"));
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                            finish();
                                        }else {
                                            finish();
                                        }

                                    } else {
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_login_fail), Toast.LENGTH_SHORT).show();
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
                        // The bar is hidden on failure as well, so the user can try again; the
                        // entered fields stay untouched.
                        login_progress_bar.setVisibility(View.GONE);
                        Log.e(mContext.getString(R.string.msg_server_error), String.valueOf(error.getMessage()));
                        Toast.makeText(mContext, getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

}
