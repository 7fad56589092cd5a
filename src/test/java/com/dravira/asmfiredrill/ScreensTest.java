/*
 * Tests for the main screen's tab bar, the Profile tab with About and the agreement page, and the
 * language setting. icon reads which drawable resource an ImageButton's image was created from, so
 * tab highlighting and the header button are checked by resource id. The language test drives
 * activity lifecycles by hand to follow how a change of language restarts the main screen.
 */
package com.dravira.asmfiredrill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravira.asmfiredrill.Activity.MainActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.AboutActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.SettingActivity;
import com.dravira.asmfiredrill.Activity.TabProfile.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 14 and 15: the tabs, the Profile tab with About, and the language setting. */
public class ScreensTest extends AppTestSupport {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(android.app.Activity activity, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which makes it
        // possible to compare normal and highlighted icons.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwapInWithTheirTitleIconAndHeaderButton() {
        logIn(PHONE);
        MainActivity main = start(MainActivity.class);
        // Columns: tab button id, title string, normal icon, highlighted icon, and header button
        // icon (0 when that button should be hidden).
        int[][] tabs = {
                {R.id.tab_news, R.string.app_title_news, R.drawable.ic_news, R.drawable.ic_news_onclick, R.drawable.ic_message},
                {R.id.tab_info, R.string.app_title_info, R.drawable.ic_info, R.drawable.ic_info_onclick, R.drawable.ic_action_overflow},
                {R.id.tab_profile, R.string.app_title_profile, R.drawable.ic_profile, R.drawable.ic_profile_onclick, 0},
                {R.id.tab_activity, R.string.app_title_activity, R.drawable.ic_activity, R.drawable.ic_activity_onclick, R.drawable.ic_sos},
        };
        // previous starts as the Activity tab because the main screen opens on it. The first
        // click, on News, therefore checks that the Activity tab's icon went back to normal. The
        // loop ends on the Activity tab, so the return to the first tab is checked too.
        int[] previous = tabs[3];
        for (int[] tab : tabs) {
            click(main, tab[0]);
            assertEquals(main.getString(tab[1]), text(main, R.id.tv_header_title));
            assertEquals(tab[3], icon(main, tab[0]));
            // For example, clicking Info checks that the News button shows ic_news again.
            assertEquals(previous[2], icon(main, previous[0]));
            View right = main.findViewById(R.id.ib_action_overflow);
            assertEquals(tab[4] != 0, right.getVisibility() == View.VISIBLE);
            if (tab[4] != 0) {
                assertEquals(tab[4], icon(main, R.id.ib_action_overflow));
            }
            previous = tab;
        }

        // The first back press only shows a toast and keeps the screen open. The second press
        // finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.msg_app_close), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileShowsSessionAndAboutOpensAgreement() {
        logIn(PHONE);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_profile);
        assertEquals("Lin Mei", text(main, R.id.tv_name));
        assertEquals("Production", text(main, R.id.tv_dept));
        assertEquals("Taipei", text(main, R.id.tv_site));

        click(main, R.id.rel_about);
        AboutActivity about = startNext(AboutActivity.class);
        assertEquals("1.0.15", text(about, R.id.tv_version));
        click(about, R.id.btn_policy);
        WebviewActivity agreement = startNext(WebviewActivity.class);
        assertEquals("User Agreement", text(agreement, R.id.tv_header_title));
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) agreement.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }

    @Test
    public void pickedLanguageShowsTheScreensInIt() {
        logIn(PHONE);
        // The controller is kept so the test can pause and resume the main screen itself, around
        // the visit to the settings screen.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        click(main, R.id.tab_profile);
        click(main, R.id.rel_setting);
        mainScreen.pause();
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        click(setting.get(), R.id.rb_lang_zh_rTW);
        // The settings header changes language as soon as the option is clicked.
        assertEquals("設定", text(setting.get(), R.id.tv_header_title));

        setting.pause().stop().destroy();
        // When the main screen resumes after a language change, it is expected to finish and start
        // a fresh MainActivity in the new language.
        mainScreen.resume();
        assertTrue(main.isFinishing());
        MainActivity restarted = startNext(MainActivity.class);
        assertEquals("活動", text(restarted, R.id.tv_header_title));
        // The static flag is expected to be cleared by then, so a later resume does not restart
        // the main screen again.
        assertFalse(SettingActivity.languageChanged);
    }
}
