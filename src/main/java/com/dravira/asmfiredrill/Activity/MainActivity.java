/*
 * Guards the main tabbed screen behind a login check, then hosts one fragment at a time under a
 * shared custom header. onCreate reads the stored name from MySession. If it is empty, it starts
 * LoginActivity in a cleared task and never inflates the layout. Otherwise it shows the default
 * activity fragment and binds the four bottom tab buttons to onClick, which swaps the fragment and
 * the header title. Back presses go to a registered listener if one is set; otherwise a second
 * press within two seconds exits. onResume restarts the activity when SettingActivity's static
 * languageChanged flag is set, so the new locale is applied.
 */
package com.dravira.asmfiredrill.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dravira.asmfiredrill.Activity.TabProfile.LoginActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.SettingActivity;
import com.dravira.asmfiredrill.Fragment.Fragment_Activity;
import com.dravira.asmfiredrill.Fragment.Fragment_Info;
import com.dravira.asmfiredrill.Fragment.Fragment_News;
import com.dravira.asmfiredrill.Fragment.Fragment_Profile;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import com.dravira.asmfiredrill.Utils.ContextWrapper;
import com.dravira.asmfiredrill.Utils.CustomLanguage;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton ib_activity;
    private ImageButton ib_news;
    private ImageButton ib_info;
    private ImageButton ib_profile;
    private Context mContext; // For intent to other activity
    private Fragment mfragment;
    /**
     * Window in milliseconds within which a second back press closes the screen.
     */
    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * can never exit: with 0 + 2000 against the current clock, the check in MyBackPressed always
     * fails.
     */
    private long mBackPressed;
    /**
     * When set, this listener takes over back handling completely, including the double-press exit
     * check.
     */
    protected OnBackPressedListener onBackPressedListener;

    public void setOnBackPressedListener(final OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Replaces BaseActivity's version, so the locale here comes from
        // CustomLanguage.CurrentLocale rather than from the session's stored language.
        super.attachBaseContext(ContextWrapper.wrap(base, CustomLanguage.CurrentLocale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // TextUtils.isEmpty is true for both null and "", so either value counts as not logged in.
        if (TextUtils.isEmpty(new MySession(mContext).getKeyName())){ // No Login Info
            Intent i = new Intent(mContext, LoginActivity.class);
            // In this branch setContentView and bindListener are never reached, so the tab button
            // fields stay null.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("from_activity", MainActivity.class); // Get the current activity so that we can go back to it after login.
            startActivityForResult(i, 1124);
            // Fade out the current screen
            overridePendingTransition(0, R.anim.fadeout);
        }else { // Already login
            setContentView(R.layout.activity_main);
            // After a restore the fragment manager brings back the previous fragment itself;
            // replacing again here would discard it, so this only runs on a fresh start.
            if (savedInstanceState == null) { // On App's first created only
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new Fragment_Activity(), "Default")
                        .commit();
                setHeader(getString(R.string.app_title_activity), false, null);
            }
            //Find Menu on the bottom menu bar using ID from the layout
            //===={Menu Bar component}====
            ib_activity = findViewById(R.id.tab_activity);
            ib_news = findViewById(R.id.tab_news);
            ib_info = findViewById(R.id.tab_info);
            ib_profile = findViewById(R.id.tab_profile);
            bindListener();
        }

    }

    /**
     * The fragment is not added to the back stack, so back never returns to the previously
     * selected tab.
     */
    public void switchContent(Fragment fragment) {
        mfragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public interface OnBackPressedListener {
        public void doBack();
    }

    @Override
    public void onBackPressed() {

        if (onBackPressedListener != null){
            onBackPressedListener.doBack();
        }else{
            MyBackPressed();
        }
    }

    public void MyBackPressed(){
        // Example: if the toast was shown at 9000 ms and back is pressed again at 10000 ms, then
        // 9000 + 2000 > 10000 and the activity closes.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();

        } else if (getFragmentManager().getBackStackEntryCount() > 0){
            getFragmentManager().popBackStack();
        }
        else {
            // Records the press time, which opens the two-second window for the next press.
            Toast.makeText(this, getString(R.string.msg_app_close), Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = null;

        // Any view ID other than the four tabs leaves fragment null, so nothing changes.
        switch (v.getId()){
            case R.id.tab_activity:
                // Create new fragment to be placed in the activity layout
                fragment = new Fragment_Activity();
                setHeader(this.getString(R.string.app_title_activity), false, null);
                break;
            case R.id.tab_news:
                fragment = new Fragment_News();
                setHeader(this.getString(R.string.app_title_news), false, null);
                break;
            case R.id.tab_info:
                fragment = new Fragment_Info();
                setHeader(this.getString(R.string.app_title_info), false, null);
                break;
            case R.id.tab_profile:
                fragment = new Fragment_Profile();
                setHeader(this.getString(R.string.app_title_profile), false, null);
                break;
            default:
                break;
        }

        if (fragment != null) {
            switchContent(fragment);
            // The right header button is hidden on every tab switch; a fragment that needs it must
            // call getRightImgBtn again.
            removeRightComponent();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is shared across activities. Restarting runs attachBaseContext again,
        // which picks up the new locale.
        if (SettingActivity.languageChanged){ // Check if user already changed the app language
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            // Clearing the flag stops every later resume from restarting the screen again.
            SettingActivity.languageChanged = false;
        }
    }

    /**
     * Must only run after setContentView, because the four buttons are looked up from
     * activity_main.
     */
    private void bindListener() {
        ib_activity.setOnClickListener(this);
        ib_news.setOnClickListener(this);
        ib_info.setOnClickListener(this);
        ib_profile.setOnClickListener(this);
    }
}
