/*
 * Runs SQLite deletes off the caller's thread through one shared single-threaded executor and
 * reports the outcome to a ResultCallback. delete wraps its arguments in a DeleteTask and submits
 * it. The task runs the delete, then calls onResult with null on success or onError with the
 * exception message on failure, so callers learn only success or failure, never a row count.
 */
package cj.mobile.blk;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DbOperator {
   public static final DbOperator instance = new DbOperator();
   public final ThreadPoolExecutor executor;

   public DbOperator() {
      // At most ten tasks wait behind the running one; further submissions are handed to
      // RejectedTaskHandler.
      ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(10);
      RejectedTaskHandler rejectedHandler = new RejectedTaskHandler();
      this.executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, queue, rejectedHandler);
   }

   public void delete(
         SQLiteDatabase database, String table, String whereClause, ResultCallback callback
   ) {
      try {
         // Exceptions thrown while creating or submitting the task become onError here, separately
         // from failures inside the task.
         DbOperator.DeleteTask task = this.new DeleteTask(database, table, whereClause, callback);
         this.executor.submit(task);
      } catch (Throwable e) {
         Logger2.error("DBOperator delete error: ", e);
         callback.onError(new Error(e.getMessage()));
      }
   }

   public class DeleteTask implements Runnable {
      public final String table;
      public final SQLiteDatabase database;
      public final String whereClause;
      public final ResultCallback callback;

      public DeleteTask(
            SQLiteDatabase database, String table, String whereClause, ResultCallback callback
      ) {
         this.table = table;
         this.database = database;
         this.whereClause = whereClause;
         this.callback = callback;
      }

      @Override
      public void run() {
         try {
            SQLiteDatabase database = this.database;
            String table = this.table;
            String whereClause = this.whereClause;
            // With null args, whereClause must hold literal values rather than ? placeholders.
            String[] whereArgs = null;
            database.delete(table, whereClause, whereArgs);
            if (this.callback != null) {
               this.callback.onResult((List) null);
            }
         } catch (Throwable e) {
            if (this.callback != null) {
               ResultCallback callback = this.callback;
               Error error = new Error(e.getMessage());
               callback.onError(error);
            }
         }
      }
   }
}
