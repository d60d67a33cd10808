/*
 * Opens one image full screen: the image view is the whole content, and the picture comes from
 * PickerConfig's list through its image adapter.
 */
package com.sangcomz.fishbun.ui.detail;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.sangcomz.fishbun.PickerConfig;
import com.sangcomz.fishbun.constants.Constants;

/**
 * Shows one of PickerConfig's images, the one at extra POSITION, full screen.
 */
public class DetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        setContentView(image);
        PickerConfig config = PickerConfig.getInstance();
        // When the extra is missing, the first image (index 0) is shown.
        int position = getIntent().getIntExtra(Constants.ExtraKey.POSITION.name(), 0);
        config.getImageAdapter().loadImage(image, config.getPickerImages()[position]);
    }
}
