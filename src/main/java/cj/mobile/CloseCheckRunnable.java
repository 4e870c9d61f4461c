/*
 * Deferred task that calls AutoCloseTask.checkClose on its target. It skips the call if the
 * target's closed flag is already set when the task runs.
 */
package cj.mobile;

/**
 * 关闭检查任务 - 任务未结束时执行关闭检查
 */
public final class CloseCheckRunnable implements Runnable {
    public final AutoCloseTask target;

    public CloseCheckRunnable(AutoCloseTask target) {
        this.target = target;
    }

    @Override
    public final void run() {
        if (!target.closed) {
            AutoCloseTask.checkClose(target);
        }
    }
}
