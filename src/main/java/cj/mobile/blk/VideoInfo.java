/*
 * Serializable holder of a video's width, height, title and description in public mutable fields.
 */
package cj.mobile.blk;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    public Integer width, height;
    public String  title, description;

    public VideoInfo(Integer width, Integer height, String title, Integer duration, String description) {
        this.width = width;
        this.height = height;
        this.title = title;
        this.description = description;
    }
}
