/*
 * Loads the grid preference screen from its XML resource and stores the API object and two
 * preference screens in fields. It makes the "wifi_grid" entry open the platform's Wi-Fi settings
 * screen.
 */
package com.welnorel.camking;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.impapi.AmbaApiInterface;

public class GridSettingActivity extends PreferenceActivity {
    AmbaApiInterface api;
    PreferenceScreen download_setting, wifi_grid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.gridperference);
        api = AppContext.getApiVersion(GridSettingActivity.this);
        PreferenceManager manager = this.getPreferenceManager();
        download_setting = (PreferenceScreen) manager.findPreference("download_setting");
        // The casts require both keys to be declared as PreferenceScreen in the XML. If
        // "wifi_grid" is absent, findPreference returns null and the next line throws.
        wifi_grid = (PreferenceScreen) manager.findPreference("wifi_grid");
        wifi_grid.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Returning false leaves the click unhandled, so the preference's default click
                // handling also runs after the Wi-Fi settings screen is started.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                return false;
            }
        });
    }
}
