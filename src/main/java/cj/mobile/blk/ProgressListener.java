/*
 * Download callback: onProgress reports bytes done against the total, and onResult delivers the
 * outcome.
 */
package cj.mobile.blk;

/**
 * 下载回调
 */
public interface ProgressListener {

    void onResult(DownloadResult result);

    void onProgress(long done, long totalBytes);

}
