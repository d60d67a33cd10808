/*
 * Carries out the picker's actions for the grid: taking a picture, putting the selection count in
 * the title and returning the selection. takePicture must run before the camera result is read,
 * because it stores the target Uri in cameraUri, which PickerActivity reads on return. It shares
 * the selection with other screens only through PickerConfig.
 */
package com.sangcomz.fishbun.ui.picker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.sangcomz.fishbun.PickerConfig;
import com.sangcomz.fishbun.constants.Constants;
import com.sangcomz.fishbun.permission.PermissionChecker;

import java.util.ArrayList;

/**
 * Does the picker screen's work for PickerAdapter: camera, selection count and result.
 */
public class PickerController {

    /** Request code of the camera. */
    static final int TAKE_PICTURE = 128;

    private final Activity activity;
    /** Where the camera writes the picture it is taking. */
    Uri cameraUri;
    /** Pictures taken with the camera while the picker is open, newest last. */
    final ArrayList<Uri> addedImages = new ArrayList<>();

    public PickerController(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the camera may be used; otherwise the permission is requested (code 29).
     */
    public boolean canTakePicture() {
        // A false answer means the answer to the permission request arrives later, through
        // onRequestPermissionsResult in PickerActivity.
        return new PermissionChecker(activity).hasCameraPermission();
    }

    /**
     * Opens the camera for a new image in the album, saved through the media store.
     */
    public void takePicture(Activity activity, String albumName) {
        ContentValues values = new ContentValues();
        // The millisecond time keeps each new file name apart from earlier shots.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from API 29; on older versions no album folder is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + albumName);
        }
        // The row is inserted first to get a Uri for the camera to write into; the Uri is kept in
        // the field so the result handler can find it.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * Returns the selected images as the activity's result and closes it.
     */
    public void finishSelection() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Constants.ExtraKey.SELECTED_IMAGES.name(),
                new ArrayList<>(PickerConfig.getInstance().getSelectedImages()));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public void updateSelectedCount(int count) {
        // For example, 3 selected images with maxCount 10 give the title 3/10.
        activity.setTitle(count + "/" + PickerConfig.getInstance().getMaxCount());
    }

    public void addImage(Uri uri) {
        addedImages.add(uri);
    }
}
