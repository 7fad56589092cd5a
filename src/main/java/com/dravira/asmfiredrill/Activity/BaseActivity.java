package com.dravira.asmfiredrill.Activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import com.dravira.asmfiredrill.Utils.CustomLanguage;

/**
 * Base for screens that share the custom action-bar header; subclasses get the title, back and
 * right buttons from here.
 */
public class BaseActivity extends AppCompatActivity {

    TextView tv_title; // Set Activity Title
    ImageButton ib_back; // Back Button
    ImageButton ib_right; // Right Button with Image
    private Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the context with the stored language before any resources load, so getString in
        // every subclass follows the chosen language.
        super.attachBaseContext(CustomLanguage.setLanguage(base, new MySession(base).getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Force Portrait Screen
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // Set to ActionBar
        getSupportActionBar().setCustomView(R.layout.customize_header); // Add new custom header
        getSupportActionBar().setElevation(0); // Remove the actionBar bar shadow

        //={== Header Bar component ==}
        tv_title = findViewById(R.id.tv_header_title);
        ib_back = findViewById(R.id.ib_back);
        ib_right = findViewById(R.id.ib_action_overflow);

    }

    /**
     * Sets the header with custom text & if the back button will be enabled or disabled.
     *
     * @param headTitle  Text for displaying the header.
     * @param enableBack Set if the back button will be visible or invisible.
     * @param listener   Set the onclick function.
     */
    protected void setHeader(String headTitle, Boolean enableBack, View.OnClickListener listener) {
        // Call only after onCreate; tv_title is null before then.
        tv_title.setText(headTitle);

        // enableBack is a Boolean; passing null throws NullPointerException on unboxing.
        if (enableBack) {
            ib_back.setVisibility(View.VISIBLE);
            if (listener != null) {
                ib_back.setOnClickListener(listener);
            } else {
                ib_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed(); //Back when click
                    }
                });
            }
        } else {
            ib_back.setVisibility(View.GONE);
        }


    }

    /**
     * Sets the header with custom text only.
     *
     * @param headTitle Text for displaying the header.
     */
    protected void setHeader(String headTitle) {
        tv_title.setText(headTitle);
    }


    /**
     * Remove the right icon component from the title
     */
    protected void removeRightComponent() {
        ib_right.setVisibility(View.GONE);
    }

    /**
     * Show the right button in the header
     *
     * @return ib_right
     */
    public ImageButton getRightImgBtn() {
        // Side effect: asking for the button also makes it visible.
        ib_right.setVisibility(View.VISIBLE);
        return ib_right;
    }


}
