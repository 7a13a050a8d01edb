/*
 * Shows the app name and version over the screenshot the opening screen stored in
 * RoopaApplication (EpisodeListActivity takes it before starting this screen).
 */
package lk.bhasha.rupa.activities;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class AboutActivity extends AppCompatActivity {
    private static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppHandler.GoogleAnalyticSendView(RoopaApplication.getInstance(), TAG);

        ImageView ivBackground = (ImageView) findViewById(R.id.iv_background_about);
        TextViewPlus tvAppName = (TextViewPlus) findViewById(R.id.tv_app_name_about);
        TextViewPlus tvVersion = (TextViewPlus) findViewById(R.id.tv_version_about);

        // The screenshot is null when the opening screen had no content view to capture.
        Bitmap screenShot = RoopaApplication.getInstance().getScreenShot();
        if (screenShot != null) {
            ivBackground.setImageBitmap(screenShot);
        }

        tvAppName.setText(getString(R.string.app_name));
        if (AppHandler.getSelectedLanguage(this).equals("2")) {
            tvVersion.setText(String.format(getString(R.string.about_version_en), getVersionName()));
        } else {
            SettRenderingEngine sett = new SettRenderingEngine(this);
            tvVersion.setText(sett.getSettString(String.format(getString(R.string.about_version_si), getVersionName())));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * @return the versionName of this package, or an empty string if the package is not found
     */
    private String getVersionName() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
