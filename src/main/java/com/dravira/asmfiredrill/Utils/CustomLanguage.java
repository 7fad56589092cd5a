/*
 * Turns a language code into a Locale, keeps it in CurrentLocale, stores the code through
 * MySession and returns the context wrapped for that locale. The init overloads read a code from
 * default preferences and pass it on, and the two-argument setLanguage forces the update.
 * mOriginalLocale is the JVM default captured when the class loads, and it is used for an empty
 * code.
 */
package com.dravira.asmfiredrill.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravira.asmfiredrill.Utils.Common.MySession;

import java.util.Locale;

public class CustomLanguage {
    public static Locale CurrentLocale;
    protected static Locale mOriginalLocale = Locale.getDefault();

    public static void init(android.content.ContextWrapper context, String cusDefaultLanguage) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        init(context, MySession.FIREDRILL_LANG, prefs, cusDefaultLanguage);
    }

    public static void init(android.content.ContextWrapper context, String langPrefName, SharedPreferences prefs, String cusDefaultLanguage) {
        setLanguage(context, prefs.getString(langPrefName, cusDefaultLanguage));
    }

    public static android.content.ContextWrapper setLanguage(Context context, String languageCode) {
        return setLanguage(context, languageCode, true);
    }

    public static android.content.ContextWrapper setLanguage(Context context, String languageCode, boolean forceUpdate) {
        Locale newLocale = mOriginalLocale;
        // With forceUpdate false, an empty code skips this block and keeps mOriginalLocale; a null
        // code throws NullPointerException at equals.
        if (!languageCode.equals("") || forceUpdate) {
            if (languageCode.equals("")) {
                newLocale = mOriginalLocale;
            } else if (languageCode.contains("-r") || languageCode.contains("-")) {       // OTHER resource type
                // The regex drops a hyphen and an optional r after it, so "pt-rBR" and "pt-BR"
                // both give ["pt","BR"]; a code ending in a hyphen leaves one element, and index 1
                // throws.
                String[] language_region = languageCode.split("\\-(r)?");
                newLocale = new Locale(language_region[0], language_region[1]);
            } else {                                                                      // DEFAULT resource type
                newLocale = new Locale(languageCode);
            }
            // The comparison is by reference, so a freshly built Locale always differs and the
            // code is saved; only an empty code, while CurrentLocale is already the original,
            // skips the write.
            if (newLocale != null && newLocale != CurrentLocale) {
                MySession mySession = new MySession(context);
                mySession.setLanguage(languageCode);
            }
        }

        CurrentLocale = newLocale;
        return ContextWrapper.wrap(context, newLocale);
    }

    public Locale getLocaleByLanguageCode(String languageCode) {
        Locale newLocale;
        if (languageCode.contains("-r") || languageCode.contains("-")) {       // OTHER resource type
            String[] language_region = languageCode.split("\\-(r)?");
            newLocale = new Locale(language_region[0], language_region[1]);
        } else {                                                                      // DEFAULT resource type
            newLocale = new Locale(languageCode);
        }
        return newLocale;
    }

    public static Locale getOriginalLocale() {
        return mOriginalLocale;
    }
}
