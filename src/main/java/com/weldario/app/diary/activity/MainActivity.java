/*
 * Builds the home page on first creation only: it puts HomeFragment straight into the window's
 * content area and, if the intent carries an update link, raises the update dialog once. Both
 * steps are skipped when the activity is recreated from saved state.
 */
package com.weldario.app.diary.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.diary.R;
import com.weldario.app.diary.fragment.HomeFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * The home page (action com.weldario.app.diary.MAIN): shows HomeFragment, which has its own top
 * bar. When the splash found a new version (extras newVersionUrl and versionInfo) a dialog offers
 * it: its confirm button opens newVersionUrl.
 */
public class MainActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the window title before any view is added; the fragment transaction below is
        // committed later, so the request still comes in time.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On recreation the fragment manager restores HomeFragment by itself, so adding it again
        // would stack a second copy; the update dialog is likewise not shown again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HomeFragment()).commit();
            String url = getIntent().getStringExtra("newVersionUrl");
            if (url != null) {
                showNewVersion(url, getIntent().getStringExtra("versionInfo"));
            }
        }
    }

    private void showNewVersion(final String url, String info) {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.new_version_title))
                .content(info)
                .positiveText(R.string.ok)
                .positiveColor(ContextCompat.getColor(this, R.color.light_blue))
                .negativeText(R.string.cancel)
                .negativeColor(ContextCompat.getColor(this, R.color.light_grey_white))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Dismisses first, then hands the link to whichever app can view that URI.
                        dialog.dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }
}
