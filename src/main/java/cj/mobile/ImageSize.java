/*
 * Holds a width and height as doubles plus a millisecond timestamp. toString renders the size as
 * width*height, e.g. 2.0*3.0.
 */
package cj.mobile;

public final class ImageSize {
    public double width;
    public double height;
    public long timeMillis;

    @Override
    public final String toString() {
        return Double.toString(width) + "*" + Double.toString(height);
    }
}
