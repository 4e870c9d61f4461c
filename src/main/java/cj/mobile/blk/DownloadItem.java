/*
 * Holds the state of one download as plain mutable fields, and toString prints them for logging.
 */
package cj.mobile.blk;

public class DownloadItem {
    public int status;
    public String url;
    public DownloadType type;
    public String filePath;
    public long size;
    public long networkMs;

    public ServiceBase error;
    /**
     * userRange starts as true on each new item, while the other fields default to zero or null.
     */
    public boolean userRange = true;

    /**
     * Each download kind carries an int code, and the codes are not contiguous: they jump from 3
     * to 8.
     */
    public enum DownloadType {
        VIDEO(1),
        PICTURE(2),
        FILE(3),
        APK(8),
        OTHER(9),
        ZIP_FILE(10),
        MRAID_VIDEO(11);

        DownloadType(int i) {

        }


    }

    @Override
    public String toString() {
        return "DownloadItem{" +
                "url='" + url + '\'' +
                ", type=" + type +
                ", filePath='" + filePath + '\'' +
                ", md5='" + null + '\'' +
                ", size=" + size +
                ", networkMs=" + networkMs +
                ", status=" + status +
                ", userRange=" + userRange +
                ", message='" + null + '\'' +
                ", error=" + error +
                '}';
    }
}
