/*
 * Logger implementation that reports itself as enabled yet drops every message at each of the
 * debug, error, info and warning levels, and ignores any request to redirect output.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.utils.Logger;

public final class NoOpLogger implements Logger.ILogger {
    @Override
    public final boolean enable() {
        return true;
    }

    @Override
    public final void setLoggerOutput(Class cls) {
    }

    @Override
    public final void d(Logger.LogMessage logMessage) {
    }

    @Override
    public final void e(Logger.LogMessage logMessage) {
    }

    @Override
    public final void i(Logger.LogMessage logMessage) {
    }

    @Override
    public final void w(Logger.LogMessage logMessage) {
    }
}
