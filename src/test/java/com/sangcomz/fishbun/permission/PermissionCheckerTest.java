/*
 * Checks PermissionChecker against a Robolectric activity. When the permissions are granted, the
 * checks pass without a request; when they are denied, the checks fail and record a request with a
 * fixed code. A camera the manifest does not declare needs no grant.
 */
package com.sangcomz.fishbun.permission;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sangcomz.fishbun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Permission checks as a caller makes them from its activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    /**
     * Each test gets a fresh, set-up activity, a shadow of its application for granting and
     * denying permissions, and a checker bound to that activity.
     */
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowApplication app = shadowOf(a.getApplication());
    private final PermissionChecker checker = new PermissionChecker(a);

    @Test
    public void grantedAnswersTrueElseRequestsAndAnswersFalse() {
        app.grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        assertTrue(checker.hasCameraPermission());
        assertTrue(checker.hasStoragePermission());
        // No request is made while everything is granted.
        assertNull(shadowOf(a).getLastRequestedPermission());
        app.denyPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        assertFalse(checker.hasCameraPermission());
        var r = shadowOf(a).getLastRequestedPermission();
        // 29 marks the camera request, matching the code PickerActivity checks for.
        assertEquals(29, r.requestCode);
        assertArrayEquals(new String[]{CAMERA}, r.requestedPermissions);
        // READ stays granted, yet the failing storage check asks for both storage permissions with
        // code 28.
        assertFalse(checker.hasStoragePermission());
        r = shadowOf(a).getLastRequestedPermission();
        assertEquals(28, r.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, r.requestedPermissions);
        checker.showPermissionToast();
        assertEquals(a.getString(R.string.msg_permission), ShadowToast.getTextOfLatestToast());
    }

    /** A camera the manifest does not declare needs no grant. */
    @Test
    public void undeclaredCameraCountsAsGranted() {
        // Replaces the manifest's requested permissions with INTERNET alone, so CAMERA is no
        // longer declared.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).requestedPermissions = new String[]{INTERNET};
        app.denyPermissions(CAMERA);
        assertTrue(checker.hasCameraPermission());
        assertNull(shadowOf(a).getLastRequestedPermission());
    }
}
