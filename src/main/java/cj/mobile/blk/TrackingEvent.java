/*
 * Serializable record of one ad tracking request. It holds the event kind, the URL and a
 * StringCodec-encoded copy of it, and the ad and event ids. Mutable fields hold the timing, the
 * send status, the retries and the link's position in its list.
 */
package cj.mobile.blk;

import java.io.Serializable;

public class TrackingEvent implements Serializable {

    /**
     * A fixed version id keeps serialized events readable as long as the class fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public enum EventType {
        TRACKING_URL,    // 追踪URL事件
        QUARTILE_EVENT   // 四分位事件
    }

    public final String eventId;
    public final EventType type;
    public String url;

    /**
     * This holds the StringCodec form of a URL passed to setEncodedUrl and is empty until that
     * method is called.
     */
    public String encodedUrl = "";

    public Long timestamp;

    /** 广告ID */
    public final String adId;

    public TrackingEvent(EventType type, String url, String adId, String eventId) {
        this.eventId = eventId;
        this.type = type;
        this.url = url;
        this.adId = adId;
    }


    /**
     * This replaces encodedUrl and does not change url.
     */
    public void setEncodedUrl(String url) {
        encodedUrl = StringCodec.encode(url);
    }

    // 发送状态
    public boolean sent;
    /**
     * Boxed fields are null until they are assigned.
     */
    public Integer retryCount;
    public String errorMessage;

    /** 追踪链接在列表中的原始下标 */
    public Integer trackingIndex;
}
