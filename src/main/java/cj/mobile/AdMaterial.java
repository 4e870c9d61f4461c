/*
 * A serializable holder of a title plus a width and height, read through getters; the fields
 * themselves stay publicly writable.
 */
package cj.mobile;

import java.io.Serializable;

public final class AdMaterial implements Serializable{
    public int height;
    public String title;
    public int width;

    public final int getHeight() {
        return height;
    }

    public final String getTitle() {
        return title;
    }

    public final int getWidth() {
        return width;
    }
}
