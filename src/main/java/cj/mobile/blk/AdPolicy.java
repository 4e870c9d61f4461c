/*
 * Builds an ad policy from a decoded ad response: a status level, a cache validity period and one
 * AdBean per entry in the ads list. Any exception is logged, leaving later fields at Java
 * defaults, so items can stay null.
 */
package cj.mobile.blk;

import java.util.ArrayList;
import java.util.List;

public class AdPolicy {
     // 状态码
    public int level;
    // 本次请求的广告有效期
    public long validPeriod;
    public List<AdBean> items;

    public AdPolicy(AdResponse2 adResponse) {
        try {
            this.level = adResponse.code!=null?adResponse.code.intValue():0;
            if (adResponse.pt!=null){
                adResponse.pt.intValue();
            }
            if (adResponse.ct!=null){
                adResponse.ct.intValue();
            }
            // A missing cacheTime yields a period of 0.
            this.validPeriod = adResponse.cacheTime!=null?adResponse.cacheTime.longValue():0L;

            this.items = new ArrayList<>();
            List<AdItem> ads = adResponse.ads;
            if (ads!=null){
                for (AdItem ad : ads) {
                    this.items.add(new AdBean(ad));
                }
            }
            Logger2.debug("有效期 = "+validPeriod);
        }catch (Exception e){
            Logger2.error("cjsdkad", e);
        }
    }
}
