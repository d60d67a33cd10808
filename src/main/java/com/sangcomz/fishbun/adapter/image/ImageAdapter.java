/*
 * Lets the host app decide how an image Uri is loaded into a view; DetailActivity calls it for the
 * one image it shows.
 */
package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads an image into a view; the caller hands one to PickerConfig.setImageAdapter.
 */
public interface ImageAdapter {
    void loadImage(ImageView target, Uri uri);
}
