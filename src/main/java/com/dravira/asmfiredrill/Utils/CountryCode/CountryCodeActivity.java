/*
 * A picker screen for a phone calling code. The country list comes from the shared CountryMaster
 * instance, and each row shows the country name with its prefix. A tap returns RESULT_OK with a
 * "code" extra and closes the screen; for example, prefix "886" comes back as "+886".
 */
package com.dravira.asmfiredrill.Utils.CountryCode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravira.asmfiredrill.Activity.BaseActivity;
import com.dravira.asmfiredrill.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the countries; the one tapped goes back as "code", "+" and its calling code.
 */
public class CountryCodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView lv_country;
    List<Country> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        setHeader(getString(R.string.app_title_country_code), true, null);

        countries = CountryMaster.getInstance(this).getCountries();
        List<String> rows = new ArrayList<>();
        // Rows are added in the same order as countries, so a ListView position in onItemClick
        // indexes straight back into countries.
        for (Country country : countries) {
            rows.add(country.mCountryName + " (+" + country.mDialPrefix + ")");
        }
        lv_country = findViewById(R.id.lv_country);
        lv_country.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lv_country.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The stored prefix has no "+"; it is added here, just as the row text adds "(+".
        data.putExtra("code", "+" + countries.get(position).mDialPrefix);
        setResult(RESULT_OK, data);
        finish();
    }
}
