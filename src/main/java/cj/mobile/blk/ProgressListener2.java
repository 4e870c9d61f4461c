package cj.mobile.blk;

/**
 * ProgressListener2.java
 * Description: 进度回调接口
 */
public interface ProgressListener2 {

    /**
     * 进度回调
     */
    void onProgress(int seconds, int totalSeconds, int progress, long currentTime);

}
