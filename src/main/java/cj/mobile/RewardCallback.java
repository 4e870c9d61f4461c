/*
 * Marker interface with no methods. RewardSkipClickListener casts it to the activity's AdCallback
 * to close the ad.
 */
package cj.mobile;

public interface RewardCallback {
}
