/*
 * Declares no members of its own and only extends PtgAd.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.interf.PtgAd;

public interface AdContract extends PtgAd {
}
