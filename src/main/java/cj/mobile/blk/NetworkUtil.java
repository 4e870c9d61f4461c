/*
 * Checks connectivity through the ConnectivityManager from SystemServices. isNetworkAvailable
 * returns true when the mobile network is connected and otherwise falls back to the Wi-Fi check. A
 * missing manager or any thrown exception counts as not connected.
 */
package cj.mobile.blk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
   public static volatile boolean networkAvailable = true;

   public static boolean isNetworkAvailable() {
      try {
         ConnectivityManager manager = SystemServices.getConnectivityManager((Context) null);
         if (manager != null) {
            // type 0: mobile network
            NetworkInfo networkInfo = manager.getNetworkInfo(0);
            if (networkInfo != null && networkInfo.isConnected()) {
               return true;
            }
         }
      } catch (Throwable e) {
      }

      try {
         return isWifiConnected();
      } catch (Throwable e) {
         return false;
      }
   }

   public static boolean isWifiConnected() {
      boolean connected = false;

      try {
         ConnectivityManager manager = SystemServices.getConnectivityManager((Context) null);
         if (manager == null) {
            return false;
         }

         // Type 1 is ConnectivityManager.TYPE_WIFI, the counterpart of type 0 for mobile above.
         NetworkInfo networkInfo = manager.getNetworkInfo(1);
         if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
         }
      } catch (Throwable e) {
      }

      return connected;
   }
}
