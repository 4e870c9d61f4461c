/*
 * Lazily creates one shared TaskQueue from Globals.appContext using double-checked locking. While
 * appContext is null, getInstance returns null and tries again on the next call.
 */
package cj.mobile.blk;

public class InstanceHolder {
   public static TaskQueue instance;

   public static TaskQueue getInstance() {
      if (InstanceHolder.instance == null) {
         synchronized (InstanceHolder.class) {
            if (InstanceHolder.instance == null
                  && Globals.appContext != null) {
               InstanceHolder.instance = new TaskQueue(Globals.appContext, 3);
            }
         }
      }
      return InstanceHolder.instance;
   }
}
