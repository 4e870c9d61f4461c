/*
 * Process-wide static slot for one Config, null until some code assigns it.
 */
package cj.mobile.blk;

public final class GlobalHolder {
	 public static Config instance;
}
