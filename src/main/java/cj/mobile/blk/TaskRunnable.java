/*
 * Runs one queued TaskExecutor.Task on a worker thread and posts its holder to TaskHelper.handler
 * as message 1 once the task finishes.
 */
package cj.mobile.blk;

import android.os.Message;
import android.util.Log;

public class TaskRunnable implements Runnable {

    public final GenericHolder task;

    public TaskRunnable(TaskHelper taskHelper, GenericHolder task) {
        this.task = task;
    }

    @Override
    public void run() {
        TaskExecutor.Task job = task != null ? (TaskExecutor.Task) task.value : null;
        if (job != null) {
            // Cancellation is checked before and after execution, so a cancelled job never posts a
            // result.
            if (job.isCancelled()) {
                return;
            }
            try {
                job.execute();
            } catch (Exception e) {
                job.mError = e;
                Log.w("TaskHelper", e.toString(), e);
            } catch (Throwable e) {
                job.mError = new RuntimeException(e);
                Log.e("TaskHelper", e.toString());
            }
            if (job.isCancelled()) {
                return;
            }
            Message m = TaskHelper.handler.obtainMessage(1, task);
            // needDoneAtOnce puts the result ahead of messages already queued on the handler.
            if (job.needDoneAtOnce()) {
                TaskHelper.handler.sendMessageAtFrontOfQueue(m);
            } else {
                TaskHelper.handler.sendMessage(m);
            }
        }
    }
}
