/*
 * Lays out six tappable ad bubbles over a frame layout and hands their movement to one
 * BubbleLayout animator. showBubbles first clears any earlier set, sizes bubbles from the screen,
 * picks one random start point per cell of a 3x2 grid, and wires each bubble so a tap drops it
 * from the animation, shrinks and fades it, then runs the caller's action. dismissBubbles releases
 * the current animator's views and drops the animator.
 */
package cj.mobile.blk;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Random;

public final class DelayedLauncher {

    public final FrameLayout container; // 添加气泡的容器
    /**
     * Animator for the bubbles now shown; replaced on each showBubbles call and set to null by
     * dismissBubbles.
     */
    public BubbleLayout animator;

    public DelayedLauncher(FrameLayout container) {
        this.container = container;
    }

    public void showBubbles(AdData ad, Runnable onClick) {
        try {
            // Clearing first means a second showBubbles call never leaves two sets animating; a
            // null ad then leaves no bubbles at all.
            dismissBubbles();
            if (ad == null) {
                return;
            }
            int W = DensityUtil.getScreenWidth();
            int H = DensityUtil.getScreenHeight();
            if (W <= 0 || H <= 0) {
                return;
            }
            int safeBottom = DensityUtil.dpToPx(64.0F);
            int gapPx = DensityUtil.dpToPx(10.0F);
            // Reserves 64dp at the bottom; the max with 1 keeps the cell height from reaching zero
            // or going negative on very short screens.
            int usableHeight = Math.max(1, H - safeBottom);
            int cellWidth = W / 3;
            int cellHeight = usableHeight / 2;
            // 直径限制在 58dp~80dp 之间
            int diameterPx = Math.min(DensityUtil.dpToPx(80.0F), Math.max(DensityUtil.dpToPx(58.0F),
                    Math.min(cellWidth, cellHeight) - gapPx * 2 - DensityUtil.dpToPx(4.0F)));
            // Lowest top edge that still keeps a whole bubble above the reserved bottom strip;
            // never negative.
            int maxTop = Math.max(0, H - diameterPx - safeBottom);
            int speedPx = DensityUtil.dpToPx(8.0F);
            animator = new BubbleLayout(container);
            animator.width = W;
            animator.size = diameterPx;
            animator.maxTop = maxTop;
            animator.speedPx = speedPx;
            // —— 六宫格初始化（3 列 2 行）：每格内随机位置，留边距 —— //
            Random r = animator.random;

            for (int i = 0; i < 6; i++) {
                // Indexes 0 to 2 fill the top row from left to right, 3 to 5 the bottom row.
                int row = i / 3, col = i % 3;
                int cellX = col * cellWidth;
                int cellY = row * cellHeight;

                // 格内可用矩形（留 gap 防贴边）
                int minX = cellX + gapPx;
                int minY = cellY + gapPx;
                int maxX = cellX + cellWidth - diameterPx - gapPx;
                int maxY = cellY + cellHeight - diameterPx - gapPx;

                // 边界修正，防负/防超
                if (maxX < minX) {
                    maxX = minX;
                }
                if (maxY < minY) {
                    maxY = minY;
                }
                // nextInt needs a positive bound, so a random offset is drawn only when the range
                // is wider than one pixel; the +1 makes maxX and maxY reachable.
                float startX = minX + (maxX > minX ? r.nextInt(maxX - minX + 1) : 0);
                float startY = minY + (maxY > minY ? r.nextInt(maxY - minY + 1) : 0);
                r.nextInt(6);

                BubbleView bubble = new BubbleView(container.getContext(), diameterPx);
                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(diameterPx, diameterPx);
                lp2.setMargins(0, 0, 0, 0);
                // Zero margins and top-left gravity pin each view to the container's corner at
                // diameterPx square until it is moved.
                lp2.gravity = Gravity.START | Gravity.TOP;
                BubbleLayout layout = animator;
                BubbleLayout.Bubble vo = new BubbleLayout.Bubble(bubble, startX, startY, layout.random);
                layout.bubbles.add(vo);
                bubble.setOnClickListener(v -> {
                    try {
                        // 点击后从动画中移除，全部移除则停止动画
                        BubbleLayout current = animator;
                        if (current != null && vo != null) {
                            current.bubbles.remove(vo);
                            if (current.bubbles.isEmpty()) {
                                current.running = false;
                                current.handler.removeCallbacks(current.tickRunnable);
                            }
                        }
                        // 缩小淡出后移除气泡视图
                        final Runnable removeRunnable = () -> {
                            try {
                                container.removeView(bubble);
                            } catch (Throwable ignore) {
                            }
                        };
                        bubble.animate()
                                .scaleX(0.1f).scaleY(0.1f).alpha(0f)
                                .setDuration(180L)
                                .setListener(new BubbleAnimListener(bubble, removeRunnable))
                                .start();
                        // The caller's action runs right away while the 180 ms fade is still
                        // playing; its failures are reported on their own, so the outer catch only
                        // logs errors from tap handling itself.
                        if (onClick != null) {
                            try {
                                onClick.run();
                            } catch (Throwable e) {
                                ErrorReporter.report(e);
                            }
                        }
                    } catch (Throwable e) {
                        Logger2.error(e);
                    }
                });
                container.addView(bubble, lp2);
            }

            // 启动统一动画
            animator.start();

        } catch (Throwable t) {
            // Failures are both logged and reported, and any bubbles added before the failure stay
            // in the container.
            Logger2.error(t);
            ErrorReporter.report(t);
        }
    }

    public void dismissBubbles() {
        try {
            if (animator != null) {
                // Each view goes to CacheCleaner.releaseView; because errors are swallowed, a
                // throw partway through leaves animator non-null.
                for (View v : animator.getViews()) {
                    if (v != null) {
                        CacheCleaner.releaseView(v);
                    }
                }
                animator = null;
            }
        } catch (Throwable ignore) {
        }
    }
}
