/*
 * Contract for an ad adapter: it takes a listener, reports its platform id and name, and exposes
 * head bidding, bid token, bid success and bid price.
 */
package cj.mobile.blk;

public interface AdAdapter {

        void setAdListener(AdapterListener adListener);


    /**
     * @return int 对应平台id
     */
    int getPlatformId();
    /**
     * @return String 对应第三方缩写
     */
    String getAdapterName();
    boolean isHeadBidding();
        String getBidToken();
        boolean isBidSuccess();
        int getBidPrice();



}
