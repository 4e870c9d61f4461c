/*
 * Runnable that, when run, opens another installed app's launch activity from the activity held by
 * a WebBridgeHelper.
 */
package cj.mobile;

import android.app.Activity;
import android.content.Intent;

import cj.mobile.adsdk.lib.helper.imp.WebBridgeHelper;

public final class AppLauncher implements Runnable {
  public final WebBridgeHelper activityHolder;
  public final String packageName;

  public AppLauncher(WebBridgeHelper webBridgeHelper, String str) {
    this.activityHolder = webBridgeHelper;
    this.packageName = str;
  }

  @Override
  public final void run() {
    try {
      Activity activity = this.activityHolder.activity;
      // Skips when there is no activity or it is finishing, so nothing is started from a closing
      // screen.
      if (activity != null && !activity.isFinishing()) {
        Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage(this.packageName);
        // Null when the package is not installed or has no launcher entry, in which case nothing
        // happens; any error is swallowed below.
        if (launchIntentForPackage != null) {
          // Starts the target app in its own task rather than stacking it onto this activity.
          launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(launchIntentForPackage);
        }
      }
    } catch (Throwable e) {
    }
  }
}
