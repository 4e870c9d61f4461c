/*
 * Puts a loaded bitmap into an ImageView, then resizes the view so its width follows the
 * container's measured width while keeping the bitmap's aspect ratio. Load failures and sizing
 * errors still make the view visible.
 */
package cj.mobile.blk;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

 public class ImageLoadCallback implements BitmapLoader.Listener {

    public final ImageContainer container;
    public final String url;
    public final ImageView imageView;

    public ImageLoadCallback(ImageContainer container, String url,
                             ImageView imageView) {
        this.container = container;
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
    	Logger2.log("-----loadSingleImage:  onBitmapLoaded " + url );
        try {
			imageView.setImageBitmap(bitmap);
			// Sizing is deferred through post; if the container's measured width is still zero,
			// the size stays unchanged and only visibility is set.
			imageView.post(new Runnable() {
				@Override
		        public void run()  {
					Logger2.d("-----loadSingleImage:  run " + url );
					ViewGroup.LayoutParams ll = null;
					try{
			        	ll = imageView.getLayoutParams();
			        	int value = container.getMeasuredWidth();
			        	Logger2.d("-----loadSingleImage:  value =  " + value + "    bitmap_width = " + bitmap.getWidth() + "    bitmap_height =  " + bitmap.getHeight()  );
			        	if(value > 0 && bitmap.getWidth() > 0 && bitmap.getHeight() > 0){
				    		// Scales the bitmap to the container width: a 200x100 bitmap in a
				    		// 400-pixel container gives 100 * 400 / 200 = 200.
				    		int target_height = bitmap.getHeight() * container.getMeasuredWidth() / bitmap.getWidth();
				    		// with many items the height is capped
				    		if(container.count > 40 && target_height >= DensityUtil.getMaxImageHeight(ImageContainer.contextOf(container))){
				    			// With more than 40 items in the container, the height is clamped
				    			// to the density-based maximum, and the width below shrinks with
				    			// it.
				    			target_height = DensityUtil.getMaxImageHeight(ImageContainer.contextOf(container));
				    		}
				    		ll.height = target_height;
				    		// Width is recomputed from the possibly capped height to keep the
				    		// ratio, 200 * 200 / 100 = 400 in the example; integer division
				    		// truncates.
				    		ll.width = ll.height * bitmap.getWidth() / bitmap.getHeight();
				    		Logger2.d("-----loadSingleImage:  target width =  "+ ll.width + "   height = " + ll.height  );
				    		imageView.setLayoutParams(ll);
				    	}
			        	imageView.setVisibility(View.VISIBLE);
					}catch(Throwable e){
						Logger2.d("-----loadSingleImage: 11  " + Log.getStackTraceString(e));
						imageView.setVisibility(View.VISIBLE);
					}
		        }
		    });
    	} catch (Throwable e) {
            Logger2.d("-----loadSingleImage: 22  " + Log.getStackTraceString(e));
	    }
    }


    @Override
    public void onBitmapLoadFailed(Exception e) {
    	Logger2.log("-----loadSingleImage:  onBitmapLoadFailed " + url );
    	if(imageView == null)return;
    	// Even when loading fails, the view is made visible on its own thread through post.
    	imageView.post(new Runnable() {
			@Override
	        public void run() {
		        if(imageView != null )imageView.setVisibility(View.VISIBLE);
                
	        }
	    });
    }
    

}
