/*
 * Loads the calling-code list once and shares it app-wide. Each country_codes entry is split at
 * commas into an ISO code and a dial prefix, and the display name comes from Locale in the default
 * language at that moment. getInstance builds the single instance on first use under the class
 * lock; later calls ignore their context.
 */
package com.dravira.asmfiredrill.Utils.CountryCode;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dravira.asmfiredrill.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The countries with their calling codes, from the country_codes list shipped with the app.
 */
public class CountryMaster {

    private static CountryMaster mInstance;
    private Context mContext;
    private List<Country> mCountries = new ArrayList<>();

    private CountryMaster(Context context) {
        // Keeping the application context means the singleton holds no activity alive.
        mContext = context.getApplicationContext();
        for (String entry : mContext.getResources().getStringArray(R.array.country_codes)) {
            String[] iso_prefix = entry.split(",");
            Country country = new Country();
            country.mCountryIso = iso_prefix[0];
            country.mDialPrefix = iso_prefix[1];
            // Names are fixed when the list is built, so a later language change does not rename
            // countries in this instance.
            country.mCountryName = new Locale("", iso_prefix[0]).getDisplayCountry();
            mCountries.add(country);
        }
    }

    public static synchronized CountryMaster getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CountryMaster(context);
        }
        return mInstance;
    }

    public List<Country> getCountries() {
        return mCountries;
    }

    /**
     * The SIM's country, else the network's, else the locale's; "" when none is known.
     */
    public String getDefaultCountryIso() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            iso = telephonyManager.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso;
    }

    public Country getCountryByIso(String iso) {
        for (Country country : mCountries) {
            // Case is ignored because telephony reports lower-case ISO codes; when nothing
            // matches, the method returns null.
            if (country.mCountryIso.equalsIgnoreCase(iso)) {
                return country;
            }
        }
        return null;
    }
}
