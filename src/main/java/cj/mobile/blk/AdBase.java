/*
 * Abstract ad adapter base with fixed defaults (platform id -1, no header bidding, zero bid
 * price); subclasses implement doLoad, which runs as soon as a listener is registered.
 */
package cj.mobile.blk;

public abstract class AdBase implements AdAdapter {
    public AdStatus status;
    public String sourceName;

    @Override
    public int getPlatformId() {
        return -1;
    }

    @Override
    public String getAdapterName() {
        return SourceNames.sourceName(-1);
    }

    @Override
    public void setAdListener(AdapterListener n) {
        doLoad(n);
    }

    public abstract void doLoad(AdapterListener n);

    @Override
    public boolean isHeadBidding() {
        return false;
    }

    @Override
    public boolean isBidSuccess() {
        // A bid counts as successful only after a subclass sets status to AdStatusReady; a null
        // status counts as failure.
        return status == AdStatus.AdStatusReady;
    }

    @Override
    public int getBidPrice() {
        return 0;
    }

    @Override
    public String getBidToken() {
        return sourceName;
    }
}
