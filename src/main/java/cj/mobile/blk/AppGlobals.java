/*
 * Static volatile slots for the app id and global configuration.
 */
package cj.mobile.blk;

public final class AppGlobals {
    public static volatile String appId;
    public static volatile GlobalConfig config;
}
