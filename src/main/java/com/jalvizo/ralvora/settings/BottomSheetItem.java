/*
 * Holds the icon resource id, label and action code for one bottom-sheet entry; the id defaults to
 * -1, so the text-only constructor yields an item that hasImage reports as having no icon.
 */
package com.jalvizo.ralvora.settings;

/**
 * Represents a single item in a bottom sheet list.
 */

public class BottomSheetItem {

    private int imageId = -1;
    private String text;
    private int action;

    public BottomSheetItem(int imageId, String text, int action) {
        this.imageId = imageId;
        this.text = text;
        this.action = action;
    }

    public BottomSheetItem(String text, int action) {
        this.text = text;
        this.action = action;
    }

    public int getImageId() {
        return imageId;
    }

    /**
     * Any id of zero or below, including the -1 default, counts as no image.
     */
    public boolean hasImage() {
        return imageId > 0;
    }

    public String getText() {
        return text;
    }

    public int getAction() {
        return action;
    }
}
