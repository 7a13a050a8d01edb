/*
 * Settings: the application language (default shared preference "applicationLanguage", "1"
 * Sinhala or "2" English) and whether ads are shown (AppHandler.saveAdPreference). Each choice is
 * saved as soon as it is made. Leaving the screen, by back or up, opens MainActivity again so it
 * is built in the chosen language.
 */
package lk.bhasha.rupa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class PreferenceActivity extends AppCompatActivity {
    private static final String TAG = PreferenceActivity.class.getSimpleName();

    private TextViewPlus tvLanguageTitle;
    private TextViewPlus tvShowAdsTitle;
    private SettRenderingEngine sett;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        sett = new SettRenderingEngine(this);
        AppHandler.GoogleAnalyticSendView(RoopaApplication.getInstance(), TAG);

        tvLanguageTitle = (TextViewPlus) findViewById(R.id.tv_language_title_preference);
        tvShowAdsTitle = (TextViewPlus) findViewById(R.id.tv_show_ads_title_preference);
        RadioGroup rgLanguage = (RadioGroup) findViewById(R.id.rg_language_preference);
        SwitchCompat swShowAds = (SwitchCompat) findViewById(R.id.sw_show_ads_preference);

        // The saved values are shown before the listeners are set, so showing them saves nothing.
        if (AppHandler.getSelectedLanguage(this).equals("2")) {
            rgLanguage.check(R.id.rb_english_preference);
        } else {
            rgLanguage.check(R.id.rb_sinhala_preference);
        }
        swShowAds.setChecked(AppHandler.getSavedAdPreference(this));
        setTexts();

        rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String language = checkedId == R.id.rb_english_preference ? "2" : "1";
                PreferenceManager.getDefaultSharedPreferences(PreferenceActivity.this).edit()
                        .putString("applicationLanguage", language)
                        .apply();
                setTexts();
            }
        });
        swShowAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppHandler.saveAdPreference(PreferenceActivity.this, isChecked);
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                openMainActivity();
                break;

            default:
                rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    @Override
    public void onBackPressed() {
        openMainActivity();
    }

    /**
     * Labels in the selected language: "2" English, anything else Sinhala.
     */
    private void setTexts() {
        if (AppHandler.getSelectedLanguage(this).equals("2")) {
            setTitle(getString(R.string.action_settings_en));
            tvLanguageTitle.setText(getString(R.string.pref_language_title_en));
            tvShowAdsTitle.setText(getString(R.string.pref_show_ads_title_en));
        } else {
            setTitle(sett.getSettString(getString(R.string.action_settings_si)));
            tvLanguageTitle.setText(sett.getSettString(getString(R.string.pref_language_title_si)));
            tvShowAdsTitle.setText(sett.getSettString(getString(R.string.pref_show_ads_title_si)));
        }
    }

    /**
     * CLEAR_TOP closes a MainActivity still below this screen (settings opened from an episode
     * screen), so only the new one, built in the chosen language, remains.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
