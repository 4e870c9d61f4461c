/*
 * Bridges a banner view's window attach and detach events to its owning Source: attaching posts an
 * AttachRunnable on the Source's handler, and detaching calls detach() directly.
 */
package cj.mobile.blk;

import android.os.Handler;
import android.view.View;

import cj.mobile.blk.api.BannerSize;

public class BannerAttachListener implements View.OnAttachStateChangeListener {
   public final Source this$0;
   public final BannerSize size;

   @Override
   public void onViewAttachedToWindow(View v) {
      Handler handler = this$0.handler;
      // Without a handler the attach event is dropped.
      if (handler == null) {
         return;
      }
      handler.post(new AttachRunnable(this));
   }

   public BannerAttachListener(Source source, BannerSize bannerSize) {
      this.this$0 = source;
      this.size = bannerSize;
   }

   @Override
   public void onViewDetachedFromWindow(View v) {
      this$0.detach();
   }
}
