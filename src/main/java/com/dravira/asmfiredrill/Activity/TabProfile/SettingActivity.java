package com.dravira.asmfiredrill.Activity.TabProfile;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.dravira.asmfiredrill.Activity.BaseActivity;
import com.dravira.asmfiredrill.R;
import com.dravira.asmfiredrill.Utils.Common.MySession;
import com.dravira.asmfiredrill.Utils.CustomLanguage;

/**
 * Lets the user pick the app's language, "en" or "zh-rTW".
 */
public class SettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set when the language is changed; MainActivity and LoginActivity restart on it.
     */
    public static boolean languageChanged = false;
    RadioGroup rg_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setHeader(getString(R.string.app_title_profile_setting), true, null);

        rg_language = findViewById(R.id.rg_language);
        rg_language.check(new MySession(this).getLanguage().equals("zh-rTW") ? R.id.rb_lang_zh_rTW : R.id.rb_lang_en);
        rg_language.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        CustomLanguage.setLanguage(this, checkedId == R.id.rb_lang_zh_rTW ? "zh-rTW" : "en");
        languageChanged = true;
        recreate(); // Shows this screen again in the new language
    }
}
