/*
 * Serializable holder for one ad's attributes: placement, type, request and unit identifiers,
 * display text, package, click target, priority and timing values. The getters and setters are
 * plain accessors with no validation.
 */
package cj.mobile;

import java.io.Serializable;

public final class AdInfo implements Serializable {
    /**
     * No default is set, so timeout stays 0 until setTimeout is called.
     */
    public long timeout;
    public String placementId;
    public String requestId;
    /**
     * Defaults to 45 unless setCacheTtl overrides it; this class does not fix the unit.
     */
    public int cacheTtl = 45;
    public String adType;
    public int priority;
    public String packageName;
    public String description;
    public String adUnitId;
    public String title;
    public long loadTime;
    public String clickUrl;

    /**
     * Only placement and ad type are set here. Every other field keeps its Java default, null or
     * 0, apart from cacheTtl.
     */
    public AdInfo(String placementId, String adType) {
        this.placementId = placementId;
        this.adType = adType;
    }

    public final long getTimeout() {
        return this.timeout;
    }

    public final void setCacheTtl(int cacheTtl) {
        this.cacheTtl = cacheTtl;
    }

    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public final void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public final int getCacheTtl() {
        return this.cacheTtl;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public final long getLoadTime() {
        return this.loadTime;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
