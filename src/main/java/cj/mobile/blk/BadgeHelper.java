/*
 * Adds a text badge showing the ad's bid price beside a target view. It does so only when the ad
 * unit's config has badgeSwitch set to "1" and the target's parent is a RelativeLayout. Any
 * Throwable is logged and swallowed, so the caller never sees a failure.
 */
package cj.mobile.blk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class BadgeHelper {
  public static void addBadge(Context ctx, View rootView, int targetId, AdUnit adUnit) {
    try {
      AdConfig config = AdConfigReader.getAdConfig(adUnit);
      // A missing config or any other switch value leaves the layout untouched.
      if (config != null && "1".equals(config.badgeSwitch)) {
        View target = rootView.findViewById(targetId);
        ViewGroup container = null;
        if (target != null) {
          container = (ViewGroup)target.getParent();
        }

        if (container instanceof RelativeLayout) {
          TextView badge = new TextView(ctx);
          AdBean adBean = adUnit.adBean;
          // Without an ad bean or bid info, the badge reads "0".
          int price = adBean != null && adBean.bidInfo != null ? adBean.bidInfo.price : 0;
          badge.setText(String.valueOf(price));
          badge.setTextColor(-7829368);
          badge.setTextSize(2, 12.0F);
          android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(-2, -2);
          // align to the bottom of the target view and place the badge before its start edge
          params.addRule(8, targetId);
          params.addRule(16, targetId);
          params.setMarginEnd(DensityUtil.dpToPx(6.0F));
          // Inserting right after the target draws the badge above it; if the target is not found
          // among the children, the badge goes last.
          int insertIndex = container.indexOfChild(target);
          int index;
          if (insertIndex >= 0) {
            index = insertIndex + 1;
          } else {
            index = container.getChildCount();
          }

          container.addView(badge, index, params);
        }
      }
    } catch (Throwable e) {
      Logger2.logError(e);
    }

  }
}
