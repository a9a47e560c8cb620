/*
 * Builds the picker in code. Each image under assets/background is decoded into a full-width,
 * 200dp-tall tile in a scrolling column. A tap copies that asset out and stores it as the
 * background before the page closes.
 */
package com.weldario.app.note.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.weldario.app.diary.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks the home page background among the images in assets/background. The one tapped is
 * copied into the backgrounds folder and becomes the user's background, which the home page
 * loads again when it resumes.
 */
public class WallPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_page_change_bg);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        try {
            // The catch sits outside the loop, so an IOException on one image stops the listing
            // there; tiles already added still show, and an empty folder gives an empty page.
            for (final String name : getAssets().list("background")) {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                try (InputStream in = getAssets().open("background/" + name)) {
                    image.setImageBitmap(BitmapFactory.decodeStream(in));
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pick(name);
                    }
                });
                // Converts the height to pixels using the screen density: at a density of 2.0, 200
                // × 2.0 = 400 px.
                list.addView(image, LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (200 * getResources().getDisplayMetrics().density));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void pick(String name) {
        // The copy keeps the asset's file name.
        File file = new File(ResourceManager.INDEX_BACKGROUND_PATH, name);
        // If the copy fails, the page stays open and nothing is changed.
        if (!FileUtils.copyAsset("background/" + name, file)) {
            return;
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFile(file.getPath());
        // The flag is set only when the background was stored; the page closes either way.
        if (UserManager.getInstance().setBackground(fileInfo)) {
            YinjiApplication.should_change_background = true;
        }
        finish();
    }
}
