/*
 * Builds a horizontal bar with three parts: an ad logo at the start edge, an optional gray bid
 * price right after it, and a close icon at the end edge that runs the given click listener. Each
 * layout call clears the existing children first, so calling it again rebuilds the bar. Whether
 * the price appears depends on the config read for the ad data.
 */
package cj.mobile.blk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cj.ad.ly.R;
import cj.mobile.blk.base.view.LogoImageView;

public class CloseButtonView extends RelativeLayout {

  public CloseButtonView(Context context) {
    super(context);
  }

  /**
   * Uses position 0, which falls to the default 20dp close icon. It passes no ad data, so no price
   * is shown.
   */
  public void setValue(OnClickListener closeClick) {
    layoutCloseButton(closeClick, 0, null);
  }

  /**
   * 关闭按钮
   */
  public void layoutCloseButton(OnClickListener closeClick, int position, AdData adData) {
    /**
     * logo 位置
     */
    removeAllViews();
    ImageView logoIV = new LogoImageView(getContext());
    logoIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
    logoIV.setAdjustViewBounds(true);
    // The generated id lets the price label be placed END_OF the logo.
    int logoId = View.generateViewId();
    logoIV.setId(logoId);
    RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(
        DensityUtil.dp(50),
        DensityUtil.dp(20)
    );
    logoLp.addRule(RelativeLayout.ALIGN_PARENT_START);
    logoLp.addRule(RelativeLayout.CENTER_VERTICAL);
    logoLp.setMarginStart(DensityUtil.dp(5));
    addView(logoIV, logoLp);

    /**
     * 是否展示价格，由配置决定
     */
    if (adData != null) {
      try {
        AdConfig adConfig = AdConfigReader.getConfig(adData);
        // The price shows only when displayMode is exactly "1", and it shows 0 when there is no
        // bid info. A failure while reading the config is logged, and the logo and close icon are
        // still added.
        if (adConfig != null && "1".equals(adConfig.displayMode)) {
          int price = 0;
          if (adData.adResult != null && adData.adResult.bidInfo != null) {
            price = adData.adResult.bidInfo.price;
          }

          TextView priceTV = new TextView(getContext());

          priceTV.setText(String.valueOf(price));
          priceTV.setTextColor(Color.GRAY);
          priceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

          RelativeLayout.LayoutParams priceLp = new RelativeLayout.LayoutParams(
              LayoutParams.WRAP_CONTENT,
              LayoutParams.WRAP_CONTENT
          );
          priceLp.addRule(RelativeLayout.END_OF, logoId);
          priceLp.addRule(RelativeLayout.CENTER_VERTICAL);
          priceLp.setMarginStart(DensityUtil.dp(6));
          addView(priceTV, priceLp);
        }
      } catch (Throwable e) {
        Logger2.error(e);
      }
    }

    /**
     * 关闭
     */
    ImageView closeTV = new ImageView(getContext());
    closeTV.setImageResource(R.drawable.cj_ad_close);

    RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(
        DensityUtil.dp(25),
        DensityUtil.dp(25)
    );
    // The 25dp size set above is always overwritten. Position 1 gives 25dp, 2 gives 15dp, 3 gives
    // 30dp, and any other value gives 20dp.
    switch (position) {
      case 1 -> {
        closeLp.width = DensityUtil.dp(25);
        closeLp.height = DensityUtil.dp(25);
      }
      case 2 -> {
        closeLp.width = DensityUtil.dp(15);
        closeLp.height = DensityUtil.dp(15);
      }
      case 3 -> {
        closeLp.width = DensityUtil.dp(30);
        closeLp.height = DensityUtil.dp(30);
      }
      default -> {
        closeLp.width = DensityUtil.dp(20);
        closeLp.height = DensityUtil.dp(20);
      }
    }
    closeLp.addRule(RelativeLayout.ALIGN_PARENT_END);
    closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
    closeLp.setMarginEnd(DensityUtil.dp(5));
    closeTV.setLayoutParams(closeLp);
    closeTV.setOnClickListener(closeClick);
    addView(closeTV, closeLp);

  }

}
