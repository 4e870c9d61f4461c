/*
 * Draws one shared bubble bitmap stretched over a clickable square view. The bitmap is decoded
 * once from a resource into a static field and reused by every instance. onSizeChanged records the
 * view's full rectangle, and onDraw scales the bitmap into it. Nothing is drawn until a non-empty
 * size has been set or if decoding failed.
 */
package cj.mobile.blk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import cj.ad.ly.R;

public class BubbleView extends View {

    // 共享位图缓存，避免重复decode
    public static Bitmap bubbleBitmap;
    public static final Object bitmapLock = new Object();

    /**
     * Anti-aliasing and bitmap filtering smooth the bitmap when it is scaled up or down to the
     * view's size.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Side length in pixels that onMeasure forces when positive; zero or less falls back to the
     * normal measurement from the parent's specs.
     */
    public int size;

    public final Rect bounds = new Rect();

    public BubbleView(Context context, int size) {
        super(context);
        this.size = size;
        setup();
    }

    public final void setup() {
        setClickable(true);
    }

    /**
     * 加载共享的气泡位图，加载失败时返回 null
     */
    public static Bitmap loadBitmap(Context ctx) {
        // 快速路径：如果已经加载过且位图有效，直接返回
        Bitmap current = bubbleBitmap;
        if (current != null && !current.isRecycled()) {
            return bubbleBitmap;
        }

        // 使用双重检查锁定确保线程安全
        synchronized (bitmapLock) {
            current = bubbleBitmap;
            // A recycled bitmap counts as missing and is decoded again, replacing the shared field
            // for every instance.
            if (current == null || current.isRecycled()) {
                try {
                    // 使用ApplicationContext避免Activity引用泄漏
                    Context appCtx = ctx.getApplicationContext();
                    bubbleBitmap = BitmapFactory.decodeResource(
                            appCtx.getResources(),
                            R.drawable.cj_bubblee
                    );
                } catch (Throwable t) {
                    Logger2.error(t);
                    // 如果加载失败，返回null而不是抛出异常
                }
            }
            return bubbleBitmap;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 不回收共享位图
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            Bitmap bmp = loadBitmap(getContext());
            // Skips drawing when no usable bitmap exists, so a missing resource leaves the view
            // blank instead of throwing.
            if (bmp == null || bmp.isRecycled()) {
                return;
            }
            // 按 View 尺寸铺满绘制
            if (!bounds.isEmpty()) {
                canvas.drawBitmap(bmp, null, bounds, paint);
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // 有指定尺寸时强制使用该尺寸
            if (size > 0) {
                int s = Math.max(1, size);
                setMeasuredDimension(s, s);
                return;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable t) {
            Logger2.error(t);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the draw rectangle equal to the whole view, e.g. 0,0,120,120 after a 120 px
        // layout, so onDraw scales the bitmap to exactly that box.
        bounds.set(0, 0, w, h);
    }

}
