/*
 * Runs BitmapLoader.process on the held bitmap inside run and, only if that yields a non-null
 * bitmap, posts a task to MainHandler2.handler that sets it as the view's background.
 */
package cj.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cj.mobile.fw.component.base.AdvertRatioLayout;

/**
 * 背景加载器
 */
public final class BackgroundLoader implements Runnable {

    public final Bitmap bitmap;
    public final View view;
    public final Context context;


    /**
     * The view arrives as an AdvertRatioLayout but is stored as a plain View, since only
     * setBackground is used.
     */
    public BackgroundLoader(Context context, Bitmap bitmap, AdvertRatioLayout view) {
        super();
        this.bitmap = bitmap;
        this.view = view;
        this.context = context;
    }


    @Override
    public final void run() {
        Bitmap decoded = null;
        try {
            // Any exception leaves decoded null, so nothing is posted and the view keeps its
            // current background.
            decoded = BitmapLoader.process(bitmap);
        } catch (Exception e) {
        }
        if (decoded == null) {
            return;
        }
        final Bitmap result = decoded;
        MainHandler2.handler.post(new Runnable() {
            @Override
            public final void run() {
                if(result!=null&&view!=null){
                    view.setBackground(new BitmapDrawable(context.getResources(), result));
                }
            }
        });
    }
}
