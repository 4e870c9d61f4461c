/*
 * Plays a GIF inside an ImageView with rounded corners. setBytes parses the data into a GifDecoder
 * and can start a worker thread. The worker's run loop decodes frames, posts each one to the main
 * thread through frameUpdater, and sleeps for the frame delay minus the decode time. onDraw turns
 * whatever drawable is set into a bitmap shader and paints it as a rounded rectangle that fills
 * the view. The flags running, pendingStart and detached are shared between the main thread and
 * the worker. Detaching stops the thread and then clears the decoder and frame on the main thread.
 */
package cj.mobile.blk.base.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import cj.mobile.blk.CrashReporter;
import cj.mobile.blk.GifDecoder;
import cj.mobile.blk.GifHeader;
import cj.mobile.blk.Logger2;
import cj.mobile.blk.NoOpListener;

/**
 * Image view that decodes a GIF on a background thread and draws each frame clipped to a rounded
 * rectangle of radius borderRadius.
 */
public class RoundedGifImageView extends ImageView implements Runnable {

    public static interface OnAnimationStartListener {
        void onAnimationStart();
    }

    public static interface OnAnimationStopListener {
        void onAnimationStop();
    }

    public static interface OnFrameAvailableListener {
        Bitmap onFrame(Bitmap bitmap);
    }

    /**
     * Created by setBytes. It is set back to null when parsing fails or after detach. run and the
     * size getters read it directly.
     */
    public GifDecoder decoder;
    /**
     * Written by the animation thread and read on the main thread by frameUpdater. It may be
     * whatever the frame listener returned.
     */
    public Bitmap currentFrame;
    /**
     * run, stopThread and onDetachedFromWindow all set this to false, and while it is false the
     * loop ends after its current pass.
     */
    public boolean running;
    /**
     * Asks for one pass of the loop even when running is false. run clears it after that first
     * frame.
     */
    public boolean pendingStart;
    /**
     * Non-null while a worker is taken to be alive. startThread checks it so it does not start a
     * second worker.
     */
    public Thread animationThread;
    public boolean detached;

    public OnAnimationStartListener onAnimationStartListener = null;
    public OnAnimationStopListener onAnimationStopListener = null;
    public OnFrameAvailableListener onFrameAvailableListener = null;

    /**
     * Zero or less means each frame's own delay is used. A positive value replaces that delay
     * whenever a sleep is due.
     */
    public long framesDisplayDuration = -1L;

    public BitmapShader shader;
    public Matrix matrix;
    public Paint paint;
    
    /**
     * Bound to the main looper, so posted runnables touch the view on the UI thread no matter
     * which thread posts them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted to the main thread so it runs after the frame updates already queued there. Resetting
     * detached lets the view be attached again and restarted.
     */
    public final Runnable clearFrameRunnable = new Runnable() {
        @Override
        public void run() {
            currentFrame = null;
            decoder = null;
            animationThread = null;
            detached = false;
        }
    };

    /**
     * setImageBitmap must run on the main thread, so the animation thread posts this instead of
     * calling it. Recycled frames are skipped.
     */
    public final Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            if (currentFrame != null && !currentFrame.isRecycled()) {
                RoundedGifImageView.this.setImageBitmap(currentFrame);
            }
        }
    };

    // 显示圆角尺寸
    public int borderRadius = 20;

    public RoundedGifImageView(Context context) {
        super(context);
        initView();
    }

    public RoundedGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The matrix and paint are reused by every onDraw. Only the shader is rebuilt on each draw.
     */
    public final void initView() {
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * These three getters need a decoder from a successful setBytes call.
     */
    public int getFrameCount() {
        return decoder.header.frameCount;
    }

    public int getGifHeight() {
        return decoder.header.height;
    }

    public int getGifWidth() {
        return decoder.header.width;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Flags are cleared before the interrupt, so the loop exits instead of taking the next
        // frame.
        running = false;
        pendingStart = false;
        detached = true;
        stopThread();
        mainHandler.post(clearFrameRunnable);
    }

    @Override
    public void run() {
        // The start and stop listeners run on the worker thread, not on the main thread.
        if (onAnimationStartListener != null) {
            onAnimationStartListener.onAnimationStart();
        }

        // pendingStart lets one pass run while not running. It shows the first frame, then the
        // loop breaks because running is false.
        while (running || pendingStart) {
            // advance stays false when there are no frames or the loop count is used up, and the
            // loop then ends after this pass.
            boolean advance = false;
            // The header is read again on each pass, so a decoder swapped in by setBytes takes
            // effect on the next frame.
            GifHeader header = decoder.header;
            if (header.frameCount > 0) {
                // Finishing the last frame counts as one loop. A loopCount of -1 repeats forever.
                // Otherwise advancing stops once loopIndex exceeds loopCount.
                if (decoder.framePointer == header.frameCount - 1) {
                    decoder.loopIndex++;
                }
                if (header.loopCount == -1 || decoder.loopIndex <= header.loopCount) {
                    // A pointer of -1 wraps to frame 0: (-1 + 1) % n = 0.
                    decoder.framePointer = (decoder.framePointer + 1) % header.frameCount;
                    advance = true;
                }
            }

            long startTime = 0L;
            long decodeDelay = 0L;

            try {
                startTime = System.nanoTime();

                // The frame is fetched even when advance is false, so the last pass still shows a
                // frame.
                currentFrame = decoder.getNextFrame();
                if (onFrameAvailableListener != null) {
                    currentFrame = onFrameAvailableListener.onFrame(currentFrame);
                }

                // Decode time in milliseconds, and it includes the frame listener. It is
                // subtracted from the frame delay below.
                decodeDelay = (System.nanoTime() - startTime) / 1000000L;
                mainHandler.post(frameUpdater);
            } catch (ArrayIndexOutOfBoundsException e) {
            } catch (IllegalArgumentException e) {
            }

            // Cleared after the first pass, so a one-frame start ends at the check below unless
            // running was set in the meantime.
            pendingStart = false;
            if (running && advance) {
                try {
                    // The delay is read for the frame the pointer now names.
                    GifDecoder currentDecoder = decoder;
                    GifHeader gifHeader = currentDecoder.header;
                    int frameCount = gifHeader.frameCount;
                    int frameDelay = -1;
                    // An out-of-range pointer leaves the delay at -1, so the next frame follows
                    // without a pause.
                    if (frameCount > 0 && currentDecoder.framePointer >= 0) {
                        if (currentDecoder.framePointer >= 0 && currentDecoder.framePointer < frameCount) {
                            frameDelay = gifHeader.frames.get(currentDecoder.framePointer).delay;
                        }
                    } else {
                        // A negative pointer gives a delay of 0, so no sleep happens.
                        frameDelay = 0;
                    }

                    // Decode time is taken from the frame delay: 100 ms delay - 30 ms decode = 70
                    // ms sleep. No sleep happens when decoding took the whole delay.
                    int remaining = (int) (frameDelay - decodeDelay);
                    if (remaining > 0) {
                        // a fixed display duration, if set, replaces the frame's own delay
                        long delay = framesDisplayDuration;
                        if (delay <= 0L) {
                            delay = remaining;
                        }
                        // An interrupt from stopThread wakes this sleep, and the running check
                        // below then ends the loop.
                        Thread.sleep(delay);
                    }
                } catch (InterruptedException e) {
                }
            } else {
                running = false;
                break;
            }

            if (!running) {
                break;
            }
        }

        // If the view was detached while the thread was still running, the frame and decoder are
        // cleared again once the loop ends.
        if (detached) {
            mainHandler.post(clearFrameRunnable);
        }

        // Cleared before the stop listener runs, so startThread can create a new thread even from
        // inside that listener.
        animationThread = null;
        if (onAnimationStopListener != null) {
            onAnimationStopListener.onAnimationStop();
        }
    }

    public long getFramesDisplayDuration() {
        return framesDisplayDuration;
    }

    public OnAnimationStopListener getOnAnimationStop() {
        return onAnimationStopListener;
    }

    public OnFrameAvailableListener getOnFrameAvailable() {
        return onFrameAvailableListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() == null) return;
        try {
            Bitmap bitmap = drawableToBitmap(getDrawable());
            if (bitmap != null) {
                if (bitmap.isRecycled()) return;
                // A new shader is made on every draw, because the bitmap can change with each
                // frame.
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                
                if (bitmap.isRecycled()) return;
                
                float scale = 1.0f;
                // Uses the larger scale so the bitmap covers the whole view. The image is anchored
                // top-left and the overflow is cropped. For a 100x50 bitmap in a 200x200 view, the
                // scale is max(2, 4) = 4, giving a 400x200 image cropped on the right.
                if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                    float scaleX = getWidth() * 1.0f / bitmap.getWidth();
                    float scaleY = getHeight() * 1.0f / bitmap.getHeight();
                    scale = Math.max(scaleX, scaleY);
                }
                matrix.setScale(scale, scale);
                shader.setLocalMatrix(matrix);
                paint.setShader(shader);
                // The rounded rectangle spans the whole view, and borderRadius is used as both the
                // x and the y corner radius.
                canvas.drawRoundRect(new RectF(0.0f, 0.0f, getWidth(), getHeight()), (float) borderRadius, (float) borderRadius, paint);
            }
        } catch (Throwable e) {
            // Drawing errors are logged and reported instead of thrown, so a failing frame leaves
            // this draw blank.
            Logger2.logException(e);
            CrashReporter.report(e);
        }
    }

    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;

        // Returns the drawable's own bitmap rather than a copy. A recycled bitmap yields null.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return (bitmap != null && !bitmap.isRecycled()) ? bitmap : null;
        }

        // When the drawable has no intrinsic size, the view's size is used. If both are zero, null
        // is returned.
        int width = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();

        if (width <= 0 || height <= 0) return null;

        try {
            // A drawable that is not a BitmapDrawable is drawn into a new ARGB_8888 bitmap at the
            // chosen size on every call.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        } catch (Throwable t) {
            Logger2.errorWithTag("GifDecoderView", "drawableToBitmap error: ", t);
            return null;
        }
    }

    public void setBorderRadius(int radius) {
        borderRadius = radius;
    }

    public void setBytes(byte[] data) {
        // A new decoder is made on each call and replaces any earlier one, even while the worker
        // thread is using it.
        decoder = new GifDecoder(new NoOpListener());
        try {
            decoder.read(data);
        } catch (Throwable error) {
            // A failed parse leaves decoder null, so startThread will not start a thread for it.
            decoder = null;
            Logger2.error("RoundedGifImageView setBytes error: ", error);
            return;
        }

        if (running) {
            startThread();
            return;
        }

        GifDecoder currentDecoder = decoder;
        // If the pointer is already 0, no thread is started here.
        if (currentDecoder.framePointer != 0 && -1 < currentDecoder.header.frameCount) {
            // With the pointer at -1, the first advance in run lands on frame 0. pendingStart lets
            // that one frame show without starting playback.
            currentDecoder.framePointer = -1;
            if (!running) {
                pendingStart = true;
                startThread();
            }
        }
    }

    public void setFramesDisplayDuration(long durationMs) {
        framesDisplayDuration = durationMs;
    }

    public void setOnAnimationStart(OnAnimationStartListener listener) {
        onAnimationStartListener = listener;
    }

    public void setOnAnimationStop(OnAnimationStopListener listener) {
        onAnimationStopListener = listener;
    }

    public void setOnFrameAvailable(OnFrameAvailableListener listener) {
        onFrameAvailableListener = listener;
    }

    public final void startThread() {
        // Starts at most one thread, and only when a decoder exists and playback or a one-frame
        // start is requested.
        if ((running || pendingStart) && decoder != null && animationThread == null) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    public void stopThread() {
        // running is cleared first so the interrupted loop sees it as false. pendingStart is left
        // unchanged.
        running = false;
        if (animationThread != null) {
            animationThread.interrupt();
            // The reference is dropped right away, so startThread can launch a new thread before
            // the old one has finished.
            animationThread = null;
        }
    }
}
