/*
 * Holds the picker's settings and its shared state in one instance, built eagerly, that every
 * picker screen reaches through getInstance. The caller sets the image adapter, the image list,
 * the limits and the colours before the picker opens, and the screens then read them. The
 * selection list is edited in place, so every screen sees the same selection. Nothing resets this
 * state between pickers, so values stay for the whole process until they are set again.
 */
package com.sangcomz.fishbun;

import android.graphics.Color;
import android.net.Uri;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

import java.util.ArrayList;

/**
 * The picker's settings and state, one instance shared by the picker screens.
 */
public class PickerConfig {

    /**
     * Built when the class loads; the private constructor keeps it the only instance.
     */
    private static final PickerConfig INSTANCE = new PickerConfig();

    /**
     * Null until setPickerImages is called; DetailActivity indexes into it directly.
     */
    private Uri[] pickerImages;
    /**
     * Final, so every caller shares this one list and edits it in place; finishSelection sends out
     * a copy of it.
     */
    private final ArrayList<Uri> selectedImages = new ArrayList<>();
    /**
     * Must be set before a detail screen opens, because that screen calls loadImage on it.
     */
    private ImageAdapter imageAdapter;
    private boolean cameraEnabled = true;
    private boolean detailViewEnabled;
    private boolean autoFinish;
    /**
     * The number after the slash in the picker's title: with this default, 3 selected images show
     * as 3/10.
     */
    private int maxCount = 10;
    private int circleColor = Color.parseColor("#FF5A3C");
    private int textColor = Color.WHITE;
    private int strokeColor = Color.WHITE;
    private String messageLimitReached = "Selection limit reached";

    private PickerConfig() {
    }

    public static PickerConfig getInstance() {
        return INSTANCE;
    }

    public Uri[] getPickerImages() {
        return pickerImages;
    }

    public void setPickerImages(Uri[] pickerImages) {
        this.pickerImages = pickerImages;
    }

    /**
     * The live selection list, in selection order; callers add, remove or clear it in place.
     */
    public ArrayList<Uri> getSelectedImages() {
        return selectedImages;
    }

    public ImageAdapter getImageAdapter() {
        return imageAdapter;
    }

    public void setImageAdapter(ImageAdapter imageAdapter) {
        this.imageAdapter = imageAdapter;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public boolean isDetailViewEnabled() {
        return detailViewEnabled;
    }

    public void setDetailViewEnabled(boolean detailViewEnabled) {
        this.detailViewEnabled = detailViewEnabled;
    }

    public boolean isAutoFinish() {
        return autoFinish;
    }

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getMessageLimitReached() {
        return messageLimitReached;
    }

    public void setMessageLimitReached(String messageLimitReached) {
        this.messageLimitReached = messageLimitReached;
    }
}
