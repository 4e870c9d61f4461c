/*
 * Relays each progress callback to the owner's current ad data, then reports through the owner.
 */
package cj.mobile.blk;

/**
 * 进度事件转发监听器
 * 将进度事件转发给 AdView2 持有的广告数据的监听器，并上报事件 "4"
 */
public class ForwardingListener implements ProgressListener2 {
    public final AdView2 owner;

    public ForwardingListener(AdView2 owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int evt, int reward, int total, long position) {
        // Read on every call; when null, forwarding is skipped but the report still runs.
        AdData2 listener = owner.adData;
        if (listener != null) {
           listener.getProgressListener().onProgress(evt, reward, total, position);
        }
        owner.reportEvent("4");
    }
}
