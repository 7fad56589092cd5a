/*
 * Shows the signed-in user's name, department and site from MySession, and opens the About or
 * Settings screen when their rows are tapped. initView builds the view and fills the labels, and
 * initAction then wires both rows to this fragment's onClick. The host must be a MainActivity,
 * because it is cast and then used to start screens and to find the tab icon.
 */
package com.dravira.asmfiredrill.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravira.asmfiredrill.Activity.MainActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.AboutActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.SettingActivity;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.MySession;

public class Fragment_Profile extends BaseFragment {

    private Context mContext;
    RelativeLayout rel_about,rel_setting;
    private MainActivity mainActivity;
    TextView tv_myname, tv_mydept, tv_mysite;
    private View view;
    @Override
    protected View initView(LayoutInflater inflater) {
        mContext = getActivity().getApplicationContext();
        // Throws ClassCastException under any other activity; onClick, onStart and onStop all rely
        // on this reference.
        mainActivity = (MainActivity) getActivity();
        // With no parent passed, the layout params on the root of fragment_profile are not applied
        // against a container.
        view =  inflater.inflate(R.layout.fragment_profile,null);

        rel_about = view.findViewById(R.id.rel_about);
        rel_setting = view.findViewById(R.id.rel_setting);

        tv_myname = view.findViewById(R.id.tv_name);
        tv_mydept = view.findViewById(R.id.tv_dept);
        tv_mysite = view.findViewById(R.id.tv_site);

        // The labels take the stored values once per initView call, and any missing key shows as
        // empty text because these MySession getters default to "".
        MySession mySession = new MySession(mContext);
        tv_myname.setText(mySession.getKeyName());
        tv_mydept.setText(mySession.getKeyDept());
        tv_mysite.setText(mySession.getKeySite());

        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initAction() {
        // Must run after initView, which assigns both rows; the fragment itself is the listener,
        // so taps land in onClick below.
        rel_about.setOnClickListener(this);
        rel_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        // Any id other than the two rows leaves i null, so nothing is started.
        switch (v.getId()) {
            case R.id.rel_about:
                i = new Intent();
                i.setClass(mainActivity, AboutActivity.class);
                break;
            case R.id.rel_setting:
                i = new Intent();
                i.setClass(mainActivity, SettingActivity.class);
                break;
        }
        if (i != null) {
            mainActivity.startActivity(i);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Highlights the profile tab icon while this tab is visible. onStop puts the plain icon
        // back. MainActivity's layout must contain tab_profile.
        ImageView iv_tab_profile = mainActivity.findViewById(R.id.tab_profile);
        iv_tab_profile.setImageResource(R.drawable.ic_profile_onclick);
    }

    @Override
    public void onStop() {
        // The icon is reset before super.onStop so the tab looks unselected once this fragment
        // leaves.
        ImageView iv_tab_profile = mainActivity.findViewById(R.id.tab_profile);
        iv_tab_profile.setImageResource(R.drawable.ic_profile);
        super.onStop();
    }
}
