/*
 * Hosts the picker grid, a three-column RecyclerView whose adapter shares a PickerController with
 * this activity. The controller owns the camera Uri and the title count. This activity routes the
 * camera's result and the answer to the camera permission back to them.
 */
package com.sangcomz.fishbun.ui.picker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sangcomz.fishbun.PickerConfig;
import com.sangcomz.fishbun.adapter.PickerAdapter;

/**
 * Shows PickerConfig's images in a grid to pick from; the camera tile adds a new picture.
 */
public class PickerActivity extends FragmentActivity {

    /** The album new camera pictures go to. */
    private static final String ALBUM_NAME = "Camera";

    PickerController controller;
    PickerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is built first because the adapter takes it in its constructor.
        controller = new PickerController(this);
        adapter = new PickerAdapter(controller, ALBUM_NAME);
        // A deselection changes the later badges' numbers, so redraw them all.
        adapter.setListener(adapter::notifyDataSetChanged);
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(adapter);
        setContentView(grid);
        // Shows the count of images already selected, for example 2/10, because the selection
        // stays in PickerConfig from earlier use.
        controller.updateSelectedCount(PickerConfig.getInstance().getSelectedImages().size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PickerController.TAKE_PICTURE && resultCode == RESULT_OK) {
            // The camera wrote into the Uri that the controller inserted before launching it, so
            // that Uri names the new picture, not the result intent.
            adapter.prependImage(controller.cameraUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 29 is the camera permission request code
        if (requestCode == 29 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Once the camera permission is granted, the picture is taken straight away.
            controller.takePicture(this, ALBUM_NAME);
        }
    }
}
