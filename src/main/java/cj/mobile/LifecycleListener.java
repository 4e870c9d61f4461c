/*
 * Callbacks for the app entering the foreground and the background.
 */
package cj.mobile;

public interface LifecycleListener {

    /**
     * 进入前台时回调
     */
    void onForeground();

    /**
     * 进入后台时回调
     */
    void onBackground();

}
