/*
 * Carries one ad request's settings, assembled through the nested Builder. A caller chains setters
 * on a Builder and calls builder(), whose constructor copies every Builder field into the slot.
 * References such as the ext map are shared rather than duplicated, so later edits to the caller's
 * map show through in the slot. muted defaults to true in the Builder, and isMutedSet records
 * whether setMuted was ever called, so readers can tell a default from an explicit choice.
 * setRewardExt turns its map into JSON text with GsonUtils.
 */
package cj.mobile.wm.common.bean;

import cj.mobile.wm.common.utils.GsonUtils;
import cj.mobile.wm.dexc;

import java.util.Map;

public class WMAdSlot {
    /**
     * Orientation constants; setOrientation accepts any int without checking it against these.
     */
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    public String slotId;
    public boolean muted;
    public int orientation;
    public int adWidth;
    public int adHeight;
    /**
     * Needed because muted alone cannot separate an explicit true from the Builder's default true.
     */
    public boolean isMutedSet = false;
    public Map<String, Object> ext;
    public int countDownDuration;
    public String serverBidToken;
    public String userId;
    /**
     * JSON text produced by setRewardExt, or null when no non-empty map was given.
     */
    public String rewardExt;

    /**
     * Key constants, each the result of dexc.dexa evaluated once when the class initializes.
     */
    public final static String EXT_SPLASH_KEY = dexc.dexa("");
    public final static String EXT_patch_KEY = dexc.dexa("");
    public final static String RewardCodeKey = dexc.dexa("");
    public final static String RewardMsgKey = dexc.dexa("");
    public final static String RewardUserIdKey = dexc.dexa("");
    public final static String RewardExtKey = dexc.dexa("");
    public final static String RewardNameKey = dexc.dexa("");
    public final static String RewardAmountKey = dexc.dexa("");



    /**
     * Public, so a slot can also be built from a Builder directly; builder() is the usual path to
     * it.
     */
    public WMAdSlot(Builder builder) {
        this.slotId = builder.slotId;
        this.adWidth = builder.adWidth;
        this.adHeight = builder.adHeight;
        this.orientation = builder.orientation;
        this.muted = builder.muted;
        this.isMutedSet = builder.isMutedSet;
        this.ext = builder.ext;
        this.countDownDuration = builder.countDownDuration;
        this.serverBidToken = builder.serverBidToken;
        this.userId = builder.userId;
        this.rewardExt = builder.rewardExt;
    }

    public String getSlotId() {
        return this.slotId;
    }
    public int getAdWidth() {
        return adWidth;
    }
    public int getAdHeight() {
        return adHeight;
    }

    public int getOrientation() {
        return this.orientation;
    }
    public boolean isMuted() {
        return this.muted;
    }

    public boolean isMutedSet() {
        return isMutedSet;
    }
    public Map<String, Object> getExt() {
        return ext;
    }
    public int getCountDownDuration() {
        return countDownDuration;
    }
    public String getServerBidToken() {
        return serverBidToken;
    }
    public String getUserId() {
        return userId;
    }
    public String getRewardExt() {
        return rewardExt;
    }



    public static class Builder {
        public String slotId;
        /**
         * Defaults to true, so a slot is muted unless setMuted(false) is called.
         */
        public boolean muted = true;
        public int orientation;
        public int adWidth;
        public int adHeight;
        public boolean isMutedSet = false;
        public Map<String, Object> ext;
        public int countDownDuration;
        public String serverBidToken;
        public String userId;
        public String rewardExt;

        public Builder() {
        }


        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        /**
         * Sets both dimensions together with no range check, so zero or negative sizes pass
         * through unchanged.
         */
        public Builder setAdSize(int adWidth,int adHeight) {
            this.adWidth = adWidth;
            this.adHeight = adHeight;
            return this;
        }
        public Builder setMuted(boolean muted) {
            this.muted = muted;
            // Marks the choice as explicit even when it repeats the default true.
            this.isMutedSet = true;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Keeps the caller's map reference itself, which the built slot then shares.
         */
        public Builder setExt(Map<String, Object> extMap) {
            this.ext = extMap;
            return this;
        }
        public Builder setCountDownDuration(int countDownDuration) {
            this.countDownDuration = countDownDuration;
            return this;
        }
        public Builder setServerBidToken(String serverBidToken) {
            this.serverBidToken = serverBidToken;
            return this;
        }
        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
        public Builder setRewardExt(Map<String, Object> extMap) {
            // A null or empty map leaves rewardExt as it was, so an earlier value survives; a map
            // holding key a with value 1 becomes the Gson JSON {"a":1}.
            if (extMap!=null&&!extMap.isEmpty()){
                this.rewardExt = GsonUtils.getInstance().toJson(extMap);
            }
            return this;
        }
        /**
         * Each call creates a new WMAdSlot, so one Builder can be adjusted and built again; ext
         * maps remain shared between the results.
         */
        public WMAdSlot builder() {
            return new WMAdSlot(this);
        }
    }
}
