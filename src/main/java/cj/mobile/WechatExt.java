/*
 * Serializable holder for a share payload: code, title, link, description and image URL, read back
 * through getters with no validation.
 */
package cj.mobile;

import java.io.Serializable;

public final class WechatExt implements Serializable {
    public int code;
    public String title;
    public String url;
    public String desc;
    public String imageUrl;

    public final String getTitle() {
        return this.title;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final int getCode() {
        return this.code;
    }
}
