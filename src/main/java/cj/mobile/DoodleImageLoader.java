/*
 * Configures the Doodle image library once per process and offers three ways to start a load. init
 * fills shared static config: cache folder and sizes, hook, executor and two extra decoders.
 * loadBitmap only reports success or failure to a ProviderWrapper, showImage works out a target
 * size from an ImageView, and showImageSized loads at a fixed size and sets the bitmap itself.
 * mainHandler is shared with the fetch tasks, which post their results through it.
 */
package cj.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import cj.mobile.adsdk.lib.doodle.Doodle;
import cj.mobile.adsdk.lib.utils.ThreadUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DoodleImageLoader {

    /**
     * Set before any setup work, so a concurrent second init returns at once even while the first
     * is still configuring.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        if (!initialized.compareAndSet(false, true))
            return;

        // Stores the application context rather than the one passed in, so a passed Activity is
        // not kept in a static field.
        ScreenUtil.appContext = context.getApplicationContext();

        File cacheDir = new File(context.getCacheDir(), "ptg_ad_cache");
        // If the ptg_ad_cache subfolder cannot be created, the cache root itself is used.
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                cacheDir = context.getCacheDir();
            }
        }

        Doodle.config();
        ImageCacheConfig.cachePath = cacheDir.getPath();
        ImageCacheConfig.diskCacheSize = 50 * 1024 * 1024;
        // Example: with a 64 MiB heap limit, half is 32 MiB, so the 20 MiB cache is set; with 32
        // MiB, half is 16 MiB and memoryCacheSize stays unchanged.
        long memLimit = Runtime.getRuntime().maxMemory();
        // 仅在可用内存足够时才使用 20MB 的内存缓存
        if (20 * 1024 * 1024 <= memLimit / 2) {
            ImageCacheConfig.memoryCacheSize = 20 * 1024 * 1024;
        }
        HookRegistry.hook = DefaultHook.INSTANCE;
        // A task executor already set on ThreadUtil is shared through _d._e; when it is null,
        // _d._e is not assigned here.
        ThreadUtil.TaskExecutor cb = ThreadUtil.taskExecutor;
        if (cb != null) {
            cj.mobile.adsdk.lib.doodle._d._e = cb;
        } else {
            cj.mobile.adsdk.lib.doodle._d._a defaultExecutor = cj.mobile.adsdk.lib.doodle._d._a;
        }

        // MovieDecoder is added ahead of DrawableDecoder, and the once-only guard stops repeated
        // init calls from adding duplicates.
        if (ImageCacheConfig.decoders == null) {
            ImageCacheConfig.decoders = new ArrayList<>(1);
        }
        ImageCacheConfig.decoders.add(MovieDecoder.INSTANCE);
        if (ImageCacheConfig.decoders == null) {
            ImageCacheConfig.decoders = new ArrayList<>(1);
        }
        ImageCacheConfig.decoders.add(DrawableDecoder.INSTANCE);
    }

    public static void loadBitmap(final String url, ProviderWrapper wrapper) {
        // A null or empty URL returns before any request exists, so the wrapper's listener hears
        // neither success nor failure.
        if (url == null || url.isEmpty())
            return;
        DoodleRequest req = Doodle.load(url);
        req.priority = 1;
        req.callback = new LoadCallbackAdapter(wrapper);
        req.start(req.width, req.height);
    }

    public static void showImage(final String url, final ImageView v) {
        if (v == null || url == null || url.isEmpty())
            return;
        DoodleRequest req = Doodle.load(url);
        // The view's scale type is used only when the request has none: the three FIT_ types
        // become FIT_CENTER, and unlisted types become CENTER_INSIDE.
        if (req.scaleType == ImageScaleType.NOT_SET) {
            ImageView.ScaleType scaleType = v.getScaleType();
            ImageScaleType ist;
            switch (scaleType) {
                case CENTER_CROP:
                    ist = ImageScaleType.CENTER_CROP;
                    break;
                case CENTER:
                    ist = ImageScaleType.CENTER;
                    break;
                case MATRIX:
                    ist = ImageScaleType.MATRIX;
                    break;
                case FIT_START:
                case FIT_END:
                case FIT_CENTER:
                    ist = ImageScaleType.FIT_CENTER;
                    break;
                case CENTER_INSIDE:
                default:
                    ist = ImageScaleType.CENTER_INSIDE;
                    break;
            }
            req.scaleType = ist;
        }
        req.viewRef = new WeakReference<>(v);
        // NO_CLIP skips sizing and loads at 0, 0; otherwise the size comes from the request, then
        // the measured view, then its layout params.
        if (req.scaleType != ImageScaleType.NO_CLIP) {
            if (req.width > 0 && req.height > 0) {
                req.start(req.width, req.height);
                return;
            } else if (v.getWidth() > 0 && v.getHeight() > 0) {
                req.start(v.getWidth(), v.getHeight());
                return;
            } else {
                ViewGroup.LayoutParams lpm = v.getLayoutParams();
                // Missing params, or a dimension of 0 or MATCH_PARENT, give no size: an unattached
                // view waits for a pre-draw pass, and an attached one falls through to a 0, 0
                // load.
                if ((lpm == null || lpm.width <= 0 && lpm.width != ViewGroup.LayoutParams.WRAP_CONTENT)
                        || (lpm.height <= 0 && lpm.height != ViewGroup.LayoutParams.WRAP_CONTENT)) {
                    if (v.getWindowToken() == null) {
                        v.getViewTreeObserver().addOnPreDrawListener(new PreDrawSizeListener(req));
                        return;
                    }
                } else {
                    lpm = v.getLayoutParams();
                    int width = lpm.width;
                    int height = lpm.height;
                    // Each dimension is now positive or WRAP_CONTENT.
                    if (width < 0 && height < 0) {
                        req.start(0, 0);
                        return;
                    }
                    // WRAP_CONTENT 时按屏幕尺寸加载
                    if (width <= 0) {
                        // Example: width WRAP_CONTENT and height 300 on a 1080 x 1920 screen start
                        // the load at 1080, 300.
                        if (ScreenUtil.screenSize == null) {
                            synchronized (ScreenUtil.class) {
                                if (ScreenUtil.screenSize == null) {
                                    ScreenUtil.initScreenSize();
                                }
                            }
                        }
                        width = ScreenUtil.screenSize.x;
                    }
                    if (height <= 0) {
                        if (ScreenUtil.screenSize == null) {
                            synchronized (ScreenUtil.class) {
                                if (ScreenUtil.screenSize == null) {
                                    ScreenUtil.initScreenSize();
                                }
                            }
                        }
                        height = ScreenUtil.screenSize.y;
                    }
                    req.start(width, height);
                    return;
                }
            }
        }
        req.start(0, 0);
    }

    public static void showImageSized(final ImageView v, final String url, final int width, final int height) {
        if (v == null || url == null || url.isEmpty())
            return;
        DoodleRequest req = Doodle.load(url);
        req.width = width;
        req.height = height;
        req.lazy = false;
        // Only Bitmap results are set, and any other result, null included, leaves the view
        // unchanged; the callback holds the view strongly until it runs.
        req.callback = new ResultCallback() {
            @Override
            public final void onResult(Object result) {
                if (result instanceof Bitmap) {
                    v.setImageBitmap((Bitmap) result);
                }
            }
        };
        req.start(width, height);
    }
}
