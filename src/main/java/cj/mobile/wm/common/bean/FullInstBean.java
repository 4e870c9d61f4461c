/*
 * Holds the result of an app package check together with the timing rules that decide when that
 * result is stale. checkedTime marks the check, and both tests measure elapsed time from it.
 * isNeedCleanCache compares the elapsed time with cacheDuration in hours. isNeedRecheck compares
 * it with recheckDuration in minutes and otherwise defers to Utils.isNextDay. The id and package
 * sets are stored and returned as the same references they were given.
 */
package cj.mobile.wm.common.bean;

import cj.mobile.wm.common.utils.Utils;
import cj.mobile.wm.dexc;

import java.util.Set;

public class FullInstBean {

    public int checkType;
    /**
     * Millisecond timestamp that both expiry tests subtract from the current time.
     */
    public long checkedTime;
    /**
     * Hours; 0 makes isNeedCleanCache true as soon as any millisecond has passed since
     * checkedTime.
     */
    public int cacheDuration;
    /**
     * Minutes, converted with 60000L in isNeedRecheck.
     */
    public int recheckDuration;
    public Set<Integer> instIdSet;
    public Set<Integer> unInstIdSet;
    public Set<String> totalInstPkgSet;

    public FullInstBean() {

    }

    public Set<String> getTotalInstPkgSet() {
        return totalInstPkgSet;
    }

    public void setTotalInstPkgSet(Set<String> totalInstPkgSet) {
        this.totalInstPkgSet = totalInstPkgSet;
    }

    public int getCheckType() {
        return checkType;
    }

    public long getCheckedTime() {
        return checkedTime;
    }

    public int getCacheDuration() {
        return cacheDuration;
    }

    public int getRecheckDuration() {
        return recheckDuration;
    }

    public Set<Integer> getInstIdSet() {
        return instIdSet;
    }

    public Set<Integer> getUnInstIdSet() {
        return unInstIdSet;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public void setCheckedTime(long checkedTime) {
        // Stamps System.currentTimeMillis() instead of the passed value, so the windows start at
        // the moment of this call.
        this.checkedTime = System.currentTimeMillis();
    }

    public void setCacheDuration(int cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    public void setRecheckDuration(int recheckDuration) {
        this.recheckDuration = recheckDuration;
    }

    public void setInstIdSet(Set<Integer> instIdSet) {
        this.instIdSet = instIdSet;
    }

    public void setUnInstIdSet(Set<Integer> unInstIdSet) {
        this.unInstIdSet = unInstIdSet;
    }

    /**
     * 缓存数据是否已过期需要清理
     */
    public boolean isNeedCleanCache() {
        //当前时间戳-检测时间戳>缓存时间（小时）
        return System.currentTimeMillis() - checkedTime > cacheDuration * 3600000L;
    }

    /**
     * 是否需要重新检测应用包列表
     */
    public boolean isNeedRecheck() {
        //当前时间戳-检测时间戳>检测有效期（分钟）  是否跨天
        if ((System.currentTimeMillis() - checkedTime > recheckDuration * 60000L)) {
            // With recheckDuration 30, any gap over 1,800,000 ms since checkedTime returns here.
            return true;
        }
        // Inside the window, the answer comes from Utils.isNextDay on checkedTime with a second
        // argument taken from dexc.dexa.
        return Utils.isNextDay(checkedTime, dexc.dexa(""));


    }

    /**
     * Returns a string from dexc.dexa rather than any of the field values.
     */
    @Override
    public String toString() {
        return dexc.dexa("");
    }


}
