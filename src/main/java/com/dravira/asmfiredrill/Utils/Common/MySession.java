/*
 * Wraps the private "FireDrill" SharedPreferences file that holds the user's profile (name, badge,
 * department, department code, site), a session value, a passcode and the chosen language. Each
 * setter writes through the one Editor made in the constructor and commits synchronously, so the
 * value is on disk when the setter returns; commit's result is not checked. Getters return "" for
 * a missing key, except getLanguage, which falls back to the default_language string resource.
 */
package com.dravira.asmfiredrill.Utils.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dravira.asmfiredrill.R;

public class MySession {

    private static final String ANDROIDNAMESPACE = "com.dravira.FireDrill";
    // Shared Preferences reference
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    Context ASMContext;

    // Context
    Context mContext;

    private Handler mHandler;

    // Shared preferences mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "FireDrill";

    public static final String FIREDRILL_LANG = "firedrill_language";
    private static final String KEY_SESSION = "Session";
    private static final String KEY_BADGE ="Badge";
    private static final String KEY_DEPT ="Department";
    private static final String KEY_DEPT_CODE ="Department_code";
    private static final String KEY_SITE ="Site";
    private static final String KEY_NAME ="Username";
    private static final String KEY_SESSION_TIME = "SessionTime";

    private static final String KEY_PASSCODE = "MyPasscode";
    private static final String FIREDRILL_PASSCODE = "passcode";

    public MySession(Context context){
        this.mContext = context;
        // The preferences file is bound once here; setmContext later changes only the context used
        // for the default-language resource lookup, not which file is read.
        pref = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getLanguage(){
        // The key is public, so CustomLanguage.init can look up the same name.
        return pref.getString(FIREDRILL_LANG, mContext.getResources().getString(R.string.default_language));
    }

    public void setLanguage(String language){
        editor.putString(FIREDRILL_LANG, language);
        // commit blocks the calling thread on disk I/O, and CustomLanguage.setLanguage reaches
        // this on every language change, including the one MyApp triggers at startup.
        editor.commit();
    }

    public String getKeyBadge() {
        // A missing key reads as "", so callers cannot tell an unset value from one stored as
        // empty.
        return pref.getString(KEY_BADGE, "");
    }

    public void setKeyBadge(String badge) {
        editor.putString(KEY_BADGE, badge);
        editor.commit();
    }

    public String getKeyDept() {
        return pref.getString(KEY_DEPT, "");
    }

    public void setKeyDept(String department) {
        editor.putString(KEY_DEPT, department);
        editor.commit();
    }

    public String getKeyDeptCode() {
        return pref.getString(KEY_DEPT_CODE, "");
    }

    public void setKeyDeptCode(String deptCode) {
        editor.putString(KEY_DEPT_CODE, deptCode);
        editor.commit();
    }

    public String getKeyName() {
        return pref.getString(KEY_NAME, "");
    }

    public void setKeyName(String name) {
        editor.putString(KEY_NAME, name);
        editor.commit();
    }

    public String getKeySite() {
        return pref.getString(KEY_SITE, "");
    }

    public void setKeySite(String site) {
        editor.putString(KEY_SITE, site);
        editor.commit();
    }

    public void setKeySession (String session) {
        editor.putString(KEY_SESSION, session);
        editor.commit();
    }

    public String getKeyPasscode() {
        return pref.getString(KEY_PASSCODE, "");
    }

    public void setKeyPasscode(String passcode) {
        editor.putString(KEY_PASSCODE, passcode);
        editor.commit();
    }
}
