package com.sangcomz.fishbun.constants;

/**
 * Names shared by the picker screens.
 */
public class Constants {

    /**
     * Intent extra keys, used by their name().
     */
    public enum ExtraKey {
        /** The image index a detail screen shows (an int). */
        POSITION,
        /** The picker's result: the selected Uris (an ArrayList of Uri). */
        SELECTED_IMAGES
    }
}
