package com.dravira.asmfiredrill.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Gives a context whose resources use the given locale. The context's own resources are updated
 * too, so the application context follows the chosen language as well.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        configuration.setLocale(newLocale);
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
