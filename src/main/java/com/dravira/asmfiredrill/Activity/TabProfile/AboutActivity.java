/*
 * Shows the about screen with a fixed version label and a button that opens the agreement page in
 * WebviewActivity.
 */
package com.dravira.asmfiredrill.Activity.TabProfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravira.asmfiredrill.Activity.BaseActivity;
import com.dravira.asmfiredrill.R;

public class AboutActivity extends BaseActivity {

    TextView tv_version;
    Button btn_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_about);
        setHeader(getString(R.string.app_title_profile_about), true, null);

        tv_version = findViewById(R.id.tv_version);
        tv_version.setText("1.0.15");

        btn_agreement = findViewById(R.id.btn_policy);
        btn_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(AboutActivity.this,WebviewActivity.class);
                i.putExtra("urlType","true");
                i.putExtra("url","file:///android_asset/terms.html");
                i.putExtra("title",getString(R.string.app_title_profile_about_agreement));
                startActivity(i);
            }
        });
    }
}
