/*
 * Decides from the remote "ipv6" config string whether IPv6 reporting is on. Only a value that
 * trims and parses to 1 gives true; empty text, other numbers or unparseable text give false.
 */
package cj.mobile.blk;

import android.text.TextUtils;

public final class Ipv6ReportUtil {
   public static boolean shouldReportIpv6() {
      try {
         String value = DefaultConfigAdapter.getInstance().getConfigString("ipv6");
         Logger2.debug(" server ipv6_report = " + value);
         if (!TextUtils.isEmpty(value)) {
            return Integer.parseInt(value.trim()) == 1;
         }
      } catch (Throwable e) {
         Logger2.warn("Ipv6ReportUtil shouldReportIpv6 parse error: ", e);
      }
      return false;
   }
}
