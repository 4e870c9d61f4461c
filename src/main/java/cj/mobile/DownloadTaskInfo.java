/*
 * Serializable description of one download that is passed to the download service in intents. It
 * holds the URL, target file, extension, app name, and user-agent and referer strings. It also
 * provides two derived identifiers: a lazily cached key computed from the URL, and a file key made
 * by joining the URL and the file path.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.utils.KeyUtil;

import java.io.File;
import java.io.Serializable;

public final class DownloadTaskInfo implements Serializable {
    public String url;
    public File file;
    public String extension;
    public String appName;
    public String userAgent;
    public String referer;
    public long timestamp = -1;
    /**
     * Being transient, the key is not serialized; it is recomputed on the first getKey call after
     * the object is rebuilt in the service.
     */
    public transient String cachedKey;

    public DownloadTaskInfo(String url, File file, String userAgent, String referer, String extension, String appName) {
        this.url = url;
        this.file = file;
        this.userAgent = userAgent;
        this.referer = referer;
        this.extension = extension;
        this.appName = appName;
    }

    public final String getAppName() {
        return appName;
    }

    public final File getFile() {
        return file;
    }

    public final String getExtension() {
        return extension;
    }

    public final String getKey() {
        // A null URL is keyed as an empty string, so every URL-less info shares one key.
        if (cachedKey == null) cachedKey = KeyUtil.toKey(url != null ? url : "");
        return cachedKey;
    }

    public final String getFileKey() {
        File file = this.file;
        // No separator is used: URL "a" with path "/b" gives "a/b", and a null URL contributes the
        // text "null".
        return url + (file != null ? file.getAbsolutePath() : "");
    }

    public final String getUrl() {
        return url;
    }
}
