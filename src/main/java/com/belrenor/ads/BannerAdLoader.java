package com.belrenor.ads;

import android.content.Context;

import com.belrenor.model.AdContent;
import com.belrenor.params.RequestParams;
import com.belrenor.request.AdRequest;
import com.belrenor.sdk.basead.ui.BaseBannerATView;
import com.belrenor.sdk.basead.ui.MraidBannerATView;
import com.belrenor.sdk.basead.ui.SdkBannerATView;
import com.belrenor.validation.AdValidator;
import com.belrenor.view.AdViewHolder;

/**
 * Loads banner ad content.
 */
public final class BannerAdLoader extends AdLoader {

    /**
     * Instantiate a banner ad loads operation.
     * @param context   Context; its application context is kept.
     * @param request   Ad request.
     * @param params    Request parameters.
     */
    public BannerAdLoader(Context context, AdRequest request, RequestParams params) {
        super(context, request, params);
    }

    /**
     * Destroys the attached views and drops the listener.
     */
    @Override
    public final void release() {
        super.release();
        // The listener is dropped after the views are destroyed.
        listener = null;
    }

    /**
     * Returns the banner view, creating it once the ad content is ready.
     *
     * @return View with an ad, or {@code null}.
     */
    public final BaseBannerATView getBannerView() {
        // The view is created once and then reused. It is built only when content exists, a type 2
        // creative is ready and AdValidator approves; otherwise null is returned and a later call
        // retries.
        AdViewHolder holder = viewHolder;
        if (holder != null) {
            Context context = appContext;
            if (holder.adView == null) {
                AdContent content = holder.adContent;
                if (content != null
                        && (content.creativeType != 2 || content.creativeReady)
                        && AdValidator.isReady(content, holder.request)) {
                    if (holder.adContent.isMraid()) {
                        holder.adView = new MraidBannerATView(context, holder.request, holder.adContent, holder.setting);
                    } else {
                        holder.adView = new SdkBannerATView(context, holder.request, holder.adContent, holder.setting);
                    }
                }
            }
            return holder.adView;
        }

        return null;
    }
}
