package com.weldario.multiphoto;

import com.bumptech.glide.Glide;
import com.weldario.multiphoto.imageview.CircleImageView;

/**
 * Loads images into views with Glide.
 */
public class GlideImageLoader {

    /**
     * @param uri "file://" + a local path, or a URL
     */
    public static void displayImage(String uri, CircleImageView imageView) {
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }
}
