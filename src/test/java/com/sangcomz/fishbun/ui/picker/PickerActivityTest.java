/*
 * Drives the picker screen end to end under Robolectric. open() resets the shared PickerConfig
 * singleton, installs an image adapter that records every URI it is asked to bind, starts
 * PickerActivity through AppHost and lets it settle. Tests then reach grid rows through item(),
 * click them with tap(), which drains the main looper, and read the count badge's private fields
 * with badge(). PickerConfig is shared by every test and by repeated open() calls, so open() must
 * run before any lookup, and it clears the previous selection each time.
 */
package com.sangcomz.fishbun.ui.picker;

import static android.Manifest.permission.CAMERA;
import static android.provider.MediaStore.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.*;

import androidx.recyclerview.widget.RecyclerView;

import com.sangcomz.fishbun.PickerConfig;
import com.sangcomz.fishbun.R;
import com.sangcomz.fishbun.constants.Constants;
import com.sangcomz.fishbun.ui.detail.DetailActivity;
import com.yihuo.xiaofenya.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

/** The picker as a caller opens it through PickerConfig, handing in its image loader. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {
    /**
     * Id of the count badge on each thumbnail; clicking it toggles the pick, and its "text" and
     * "drawable" fields show the pick number or the done icon.
     */
    private static final int B = R.id.btn_thumb_count;
    /**
     * Three content URIs used as the gallery; open() hands the config a clone, so the config never
     * holds this array itself.
     */
    private final Uri[] uris = {Uri.parse("content://m/1"), Uri.parse("content://m/2"), Uri.parse("content://m/3")};
    /**
     * Every URI the installed adapter was asked to bind, in call order and never cleared within a
     * test; after one open with the camera on it equals the three URIs, so the camera tile binds
     * nothing through the adapter.
     */
    private final List<Uri> loaded = new ArrayList<>();
    private final PickerConfig config = PickerConfig.getInstance();
    private AppHost host;
    private PickerActivity a;

    /**
     * Calling it twice in one test, as the limit test does, replaces both host and a, while the
     * selection is emptied again.
     */
    private void open(boolean camera, int max, boolean auto, boolean detail) {
        config.setPickerImages(uris.clone());
        config.getSelectedImages().clear();
        config.setCameraEnabled(camera);
        config.setMaxCount(max);
        config.setAutoFinish(auto);
        config.setDetailViewEnabled(detail);
        config.setMessageLimitReached("limit!");
        // The loader ignores the view and only records the URI, so binding can be checked without
        // loading any image.
        config.setImageAdapter((view, uri) -> loaded.add(uri));
        host = AppHost.create();
        a = host.start(new Intent(RuntimeEnvironment.getApplication(), PickerActivity.class));
        host.settle();
    }

    /**
     * The grid is the first child of the content frame; with the camera tile on, position 0 is the
     * tile and image i sits at position i + 1.
     */
    private View item(int position, int id) {
        RecyclerView grid = (RecyclerView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void tap(int position, int id) {
        item(position, id).performClick();
        idle();
    }

    /**
     * Advancing the main looper by a second runs work that a click posts, such as the Snackbar and
     * badge updates.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Object badge(int position, String field) {
        return ReflectionHelpers.getField(item(position, B), field);
    }

    @Test
    public void gridShowsCameraTileAndImagesAndBadgePicks() {
        // Camera on with three images gives four items: the tile at 0 and uris[0..2] at positions
        // 1..3.
        open(true, 3, false, false);
        assertEquals(4, a.adapter.getItemCount());
        assertNotNull(item(0, R.id.rel_header_area));
        assertEquals(List.of(uris), loaded);
        // Picking position 3 and then 1 numbers them 1 and 2; unpicking 3 renumbers position 1 to
        // 1, and the title shows picked over max as 1/3.
        tap(3, B);
        tap(1, B);
        assertEquals("1", badge(3, "text"));
        assertEquals("2", badge(1, "text"));
        tap(3, B);
        assertNull(badge(3, "text"));
        assertEquals("1", badge(1, "text"));
        assertEquals("1/3", a.getTitle().toString());
    }

    /** Limit 1 auto-finishes with the done icon; at the limit a pick shows the Snackbar, an unpick works. */
    @Test
    public void limitRefusesPickAndAutoFinishReturnsSelection() {
        // With a limit of 1 and auto-finish, the first pick shows the done drawable instead of a
        // number, then finishes with RESULT_OK and that single URI under the SELECTED_IMAGES key.
        open(false, 1, true, false);
        tap(1, B);
        assertNotNull(badge(1, "drawable"));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(List.of(uris[1]), shadowOf(a).getResultIntent().getParcelableArrayListExtra(Constants.ExtraKey.SELECTED_IMAGES.name()));
        // With the camera off and detail off, a thumbnail tap picks like the badge, so positions 0
        // and 1 fill the limit of 2; the pick at 2 is refused with the limit message, and
        // unpicking 0 leaves only uris[1].
        open(false, 2, false, false);
        tap(0, R.id.img_thumb_image);
        tap(1, B);
        tap(2, B);
        assertTrue(AppHost.texts(a.getWindow().getDecorView()).contains("limit!"));
        tap(0, B);
        assertEquals(List.of(uris[1]), config.getSelectedImages());
    }

    /** With the detail view on, a thumbnail opens the detail screen at that image. */
    @Test
    public void thumbnailOpensDetailAtItsImage() {
        // Grid position 2 behind the camera tile is uris[1], so the detail screen gets index 1,
        // the last bound URI is uris[1], and opening it picks nothing.
        open(true, 3, false, true);
        tap(2, R.id.img_thumb_image);
        host.settle();
        assertTrue(host.current() instanceof DetailActivity);
        assertEquals(1, host.current().getIntent().getIntExtra(Constants.ExtraKey.POSITION.name(), -1));
        assertEquals(uris[1], loaded.get(loaded.size() - 1));
        assertTrue(config.getSelectedImages().isEmpty());
    }

    /** The camera tile asks for the permission, then opens the camera; the new picture comes first, or alone when no images came yet. */
    @Test
    public void cameraTileAsksThenOpensCameraAndPrependsPicture() {
        // With CAMERA denied, the tile requests the permission with request code 29 instead of
        // starting the capture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        open(true, 3, false, false);
        tap(0, R.id.rel_header_area);
        assertEquals(29, shadowOf(a).getLastRequestedPermission().requestCode);
        // The one activity started for result is the permission request, not the capture, and
        // nothing else is queued after it.
        assertNotEquals(ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        // Granting in the shadow and then delivering a grant result for code 29 makes the activity
        // start the capture at once.
        a.onRequestPermissionsResult(29, new String[]{CAMERA}, new int[]{0});
        assertEquals(ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        // A second tap, now permitted, starts the capture again and keeps its target in
        // controller.cameraUri, which goes to the camera as EXTRA_OUTPUT.
        tap(0, R.id.rel_header_area);
        Uri shot = a.controller.cameraUri;
        assertEquals(shot, shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(EXTRA_OUTPUT));
        // RESULT_OK for TAKE_PICTURE puts the shot first: four URIs plus the tile make 5 items,
        // the shot is bound through the adapter and recorded in addedImages.
        a.onActivityResult(PickerController.TAKE_PICTURE, Activity.RESULT_OK, null);
        idle();
        assertEquals(shot, config.getPickerImages()[0]);
        assertEquals(5, a.adapter.getItemCount());
        assertTrue(loaded.contains(shot));
        assertEquals(List.of(shot), a.controller.addedImages);
        // With no image array in the config, the same result leaves an array holding only the
        // shot.
        config.setPickerImages(null);
        a.onActivityResult(PickerController.TAKE_PICTURE, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{shot}, config.getPickerImages());
    }
}
