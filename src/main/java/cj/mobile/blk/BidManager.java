/*
 * Keeps one process-wide instance that sets the shared network timeout when it is created and
 * builds the bid request address. It also holds a task that uploads crash data only once an
 * account exists.
 */
package cj.mobile.blk;

import android.os.Handler;
import android.os.Looper;

public class BidManager {
  public static final String crashTag = CodecUtil.decode("dXBsb2FkX2NyYXNo");
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public static BidManager instance;
  public final Runnable fetchTask = new Runnable() {
    @Override
    public void run() {
      if (AccountManager.getAccount() != null) {
        (new CrashUploader()).upload();
      }

    }
  };

  public BidManager() {
    NetworkConfig.config.setTimeout(180);
  }

  public static BidManager getInstance() {
    // The unlocked check avoids locking after creation, and the locked check stops two threads
    // from both constructing an instance.
    if (instance == null) {
      synchronized(BidManager.class) {
        if (instance == null) {
          instance = new BidManager();
        }
      }
    }

    return instance;
  }

  public String getBidUrl() {
    CJADSdk cjadSdk = CJADSdk.getInstance();
    // Plain http is chosen only when the SDK and its config both exist and useHttps is false;
    // otherwise the scheme is https.
    String scheme = cjadSdk != null && cjadSdk.getSdkConfig() != null && !cjadSdk.getSdkConfig().useHttps ? "http://" : "https://";
    // The app id is left empty when the SDK instance is not yet available.
    return scheme + "bid.adserver.example/bid?mid=" + (cjadSdk != null ? cjadSdk.getAppId() : "");
  }
}
