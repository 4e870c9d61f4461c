/*
 * Sends the tracking URLs stored on an ad unit for one named event through EventSender, each with
 * a UrlCallback bound to the unit and the final URL.
 */
package cj.mobile.blk;

import android.text.TextUtils;

import java.util.List;

public class TrackingDispatcher {
    public static void processTrackingUrls(AdUnit adUnit, String event){
        if (adUnit==null||TextUtils.isEmpty(event)){
            return;
        }

        List<TrackingEvent> list = null;
        if (adUnit.trackingEvents!=null){
            list = adUnit.trackingEvents.get(event);
        }
        if (list!=null){
            for (TrackingEvent trackingEvent : list) {
                // Only entries of type TRACKING_URL whose sent flag is still false are sent; null
                // entries are skipped.
                if (trackingEvent!=null&&trackingEvent.type==TrackingEvent.EventType.TRACKING_URL&&!trackingEvent.sent){
                    String url = trackingEvent.url;
                    if (adUnit.getUrlProcessor()!=null){
                        url = adUnit.getUrlProcessor().process(url);
                    }
                    // The rewritten URL is stored back on the event before sending, so the event
                    // and the callback carry the same value.
                    trackingEvent.url = url;
                    EventSender.sendEvent(trackingEvent, null, false, true, new UrlCallback(null, adUnit, url));
                }
            }
        }
    }
}
