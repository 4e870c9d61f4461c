package cj.mobile;

import android.widget.FrameLayout;

/**
 * 广告容器接口。
 */
public interface AdContainer {

    /**
     * 获取广告容器视图。
     *
     * @return 广告容器 FrameLayout
     */
    FrameLayout getContainer();

    /**
     * 设置广告视图状态。
     *
     * @param state 状态值
     */
    void setState(int state);

    /**
     * Makes the ad container visible.
     */
    void show();

    /**
     * Hides the ad container.
     */
    void hide();
}
