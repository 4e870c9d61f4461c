/*
 * Builds an ad model from a decoded AdItem, turning nullable boxed numbers into primitives with
 * defaults and wrapping each nested part in its own object only when that part is present. A null
 * item leaves every field at its initializer value, so channel stays 1 and the references stay
 * null. The channel chosen in the constructor depends on bidInfo being built first, since
 * hasWxInfo reads it.
 */
package cj.mobile.blk;

import android.text.TextUtils;

import java.io.Serializable;

public final class AdBean implements Serializable {

    public AdTemplate template;
    public int channel = 1;

    public int priority = 0;

    public boolean filled = false;

    public String adId;

    public String adKey;

    public int source;

    public int subType;

    public BidInfo bidInfo;

    public AdCreative creative;

    public AdResponse response;

    public AdExtra extra;

    public WxInfo wxInfo;

    public AdSettings adInfo;

    public int displayType;



    public AdBean(AdItem item) {
        if (item != null) {
            try {
                if (Logger2.isDebug()) {
                    AdDebug.dump(item);
                }
            } catch (Throwable ignored) {
            }

            this.adId = item.adId;
            this.adKey = item.adKey;
            this.source = item.source != null ? item.source.intValue() : 0;
            this.subType = item.subType != null ? item.subType.intValue() : 0;
            // An empty or null bidInfo string leaves bidInfo null, which makes hasWxInfo return
            // false.
            if (!TextUtils.isEmpty(item.bidInfo)) {
                this.bidInfo = new BidInfo(item.bidInfo);
            }

            // Offline, channels 3 and 4 drop back to 1 unless the bid config's wxFlag is "1"; e.g.
            // channel 4 with no network and no bidInfo becomes 1.
            this.channel = item.channel != null ? item.channel.intValue() : 1;
            if (!NetworkUtil.isNetworkAvailable() && this.isSpecialChannel(this.channel) && !this.hasWxInfo()) {
                this.channel = 1;
            }

            if (item.creative != null) {
                this.creative = new AdCreative(item.creative);
            }

            if (item.response != null) {
                this.response = new AdResponse(item.response);
            }

            if (item.extra != null) {
                this.extra = new AdExtra(item.extra);
            }

            Logger2.debug("AdsBean wx_info  = " + item.wxInfo);
            if (item.wxInfo != null) {
                this.wxInfo = new WxInfo(item.wxInfo);
            }

            if (item.settings != null) {
                this.adInfo = new AdSettings(item.settings);
            }

            if (item.flag != null) {
                item.flag.intValue();
            }

            this.displayType = item.displayType != null ? item.displayType.intValue() : 0;
            this.priority = item.priority != null ? item.priority.intValue() : 0;

        }
    }

    public int getChannel() {
        return channel;
    }

    /**
     * Returns bidInfo, not the adInfo field.
     */
    public BidInfo getAdInfo() {
        return bidInfo;
    }

    /**
     * True only when response exists and its code is 1; a null response counts as code 0.
     */
    public boolean isSingleChannel() {
        return (this.response != null ? this.response.code : 0) == 1;
    }

    public final boolean hasWxInfo() {
        if (this.bidInfo != null) {
            AdConfig config = this.bidInfo.config;
            if (config != null && "1".equals(config.wxFlag)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isSpecialChannel(int channel) {
        return channel == 3 || channel == 4;
    }


}
