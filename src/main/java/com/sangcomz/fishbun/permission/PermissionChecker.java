/*
 * Checks the camera and storage runtime permissions and, when one is missing, requests it through
 * the context cast to Activity. Camera requests use code 29 and storage requests use code 28. A
 * false return means a request was sent and the outcome arrives in the activity's
 * permission-result callback. Any path that sends a request needs the context to be an Activity.
 */
package com.sangcomz.fishbun.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sangcomz.fishbun.R;

/**
 * 6.0 PermissionChecker
 */
public class PermissionChecker {

    /**
     * Used both as a plain Context and, when requesting, cast to Activity.
     */
    private Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Camera is checked only when the app's manifest lists CAMERA among its requested permissions;
     * otherwise the method returns true without asking.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasCameraPermission() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                for (String s : permissions) {
                    if (s.equals(Manifest.permission.CAMERA)) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            // 29 is the camera permission request code
                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.CAMERA},
                                        29);
                            } else {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.CAMERA},
                                        29);
                            }
                            // False tells the caller to wait for the permission result before
                            // using the camera.
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
            // Reached when the requested-permission list is null, empty, or has no CAMERA entry.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasStoragePermission() {
        // Both read and write must be granted; if either is missing, both are requested together.
        final int accessExternalStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        final int writeExternalStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (accessExternalStoragePermission == PackageManager.PERMISSION_GRANTED
                && writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // 28 is the storage permission request code
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        28);
            } else {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        28);

            }
            // False means a request is in flight and its result arrives under code 28.
            return false;
        }
    }

    /**
     * Shows the msg_permission string as a short toast.
     */
    public void showPermissionToast() {
        Toast.makeText(context, R.string.msg_permission, Toast.LENGTH_SHORT).show();
    }

}
