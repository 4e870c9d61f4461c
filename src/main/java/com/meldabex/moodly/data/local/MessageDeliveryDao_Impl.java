/*
 * Stores and reads three SQLite tables through Room: an outbox of messages waiting to be sent, one
 * sync cursor per account and chat, and member rows that tie synced message ids to a chat, with a
 * deleted flag. Every write runs through DBUtil.performSuspending as a non-read-only transaction.
 * Every one-shot read runs read-only without a transaction. The two observe methods return Flows
 * that Room re-runs whenever their named table changes. Outbox rows move between text states only
 * through SQL here: pending selects 'sending', update never touches 'confirmed', confirm and
 * hideOutbox overwrite any state, and cancelChat acts only on 'sending' or 'failed'. Each WHERE
 * argument that is null is bound as SQL NULL, and an equality test against NULL is never true, so
 * a null key finds or changes no rows.
 */
package com.meldabex.moodly.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDeliveryDao_Impl implements MessageDeliveryDao {
  // Database handle shared by every method. Each call borrows a connection from it through DBUtil
  // or FlowUtil for the length of its block and does not keep the connection afterwards.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every enqueue call. Its SQL skips an insert that
  // would break a table constraint instead of failing.
  private final EntityInsertAdapter<MessageOutboxEntity> __insertAdapterOfMessageOutboxEntity;

  // Used by saveCursor. Its SQL replaces a conflicting row, so the last saved cursor wins.
  private final EntityInsertAdapter<MessageSyncCursorEntity> __insertAdapterOfMessageSyncCursorEntity;

  // Used by saveMember. Like the cursor adapter, it replaces a conflicting row instead of failing.
  private final EntityInsertAdapter<MessageSyncMemberEntity> __insertAdapterOfMessageSyncMemberEntity;

  public MessageDeliveryDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMessageOutboxEntity = new EntityInsertAdapter<MessageOutboxEntity>() {
      @Override
      protected String createQuery() {
        // With OR IGNORE, a row that hits a uniqueness or key constraint is left exactly as
        // stored. Enqueueing such a row again therefore does not reset its state, attempts or
        // error. Which columns count as conflicting depends on the table's constraints, not on
        // this statement.
        return "INSERT OR IGNORE INTO `message_outbox` (`accountId`,`clientMessageId`,`chatId`,`requestJson`,`createdAt`,`state`,`attempts`,`error`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final MessageOutboxEntity entity) {
        // Parameter indexes are 1-based and must follow the column order written in createQuery.
        // Reordering one side without the other would put values into the wrong columns without
        // any error.
        if (entity.getAccountId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getAccountId());
        }
        if (entity.getClientMessageId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getClientMessageId());
        }
        if (entity.getChatId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getChatId());
        }
        if (entity.getRequestJson() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getRequestJson());
        }
        // createdAt and attempts come from primitive getters, so they are bound directly with no
        // null branch. State, error and the ids may be null and are then stored as SQL NULL.
        statement.bindLong(5, entity.getCreatedAt());
        if (entity.getState() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getState());
        }
        statement.bindLong(7, entity.getAttempts());
        if (entity.getError() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getError());
        }
      }
    };
    this.__insertAdapterOfMessageSyncCursorEntity = new EntityInsertAdapter<MessageSyncCursorEntity>() {
      @Override
      protected String createQuery() {
        // OR REPLACE deletes the conflicting row and inserts the new one. Calling saveCursor twice
        // for the same key therefore keeps only the second cursor.
        return "INSERT OR REPLACE INTO `message_sync_cursor` (`accountId`,`chatId`,`cursor`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final MessageSyncCursorEntity entity) {
        if (entity.getAccountId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getAccountId());
        }
        if (entity.getChatId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getChatId());
        }
        if (entity.getCursor() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getCursor());
        }
      }
    };
    this.__insertAdapterOfMessageSyncMemberEntity = new EntityInsertAdapter<MessageSyncMemberEntity>() {
      @Override
      protected String createQuery() {
        // Also OR REPLACE, so saving a member again can flip its deleted flag, for example from 0
        // back to 1.
        return "INSERT OR REPLACE INTO `message_sync_members` (`accountId`,`chatId`,`messageId`,`deleted`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final MessageSyncMemberEntity entity) {
        if (entity.getAccountId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getAccountId());
        }
        if (entity.getChatId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getChatId());
        }
        if (entity.getMessageId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getMessageId());
        }
        // The boolean is stored as 1 or 0. observeMembers and member read any nonzero value back
        // as true.
        final int _tmp = entity.getDeleted() ? 1 : 0;
        statement.bindLong(4, _tmp);
      }
    };
  }

  // Queues one outbox row and completes with the long row id reported by the insert adapter.
  @Override
  public Object enqueue(final MessageOutboxEntity row,
      final Continuation<? super Long> $completion) {
    // The flags mean not read-only and run inside a transaction. Every write in this class passes
    // the same pair.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // insertAndReturnId runs the OR IGNORE insert on the borrowed connection and returns the row
      // id that the adapter reports.
      return __insertAdapterOfMessageOutboxEntity.insertAndReturnId(_connection, row);
    }, $completion);
  }

  // Upserts the cursor row through the replace adapter and completes with Unit.
  @Override
  public Object saveCursor(final MessageSyncCursorEntity row,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfMessageSyncCursorEntity.insert(_connection, row);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Upserts a member row, including its deleted flag, and completes with Unit.
  @Override
  public Object saveMember(final MessageSyncMemberEntity row,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfMessageSyncMemberEntity.insert(_connection, row);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Looks up one outbox row by account and client message id. Completes with null when nothing
  // matches, including when either argument is null.
  @Override
  public Object get(final String account, final String id,
      final Continuation<? super MessageOutboxEntity> $completion) {
    final String _sql = "SELECT * FROM message_outbox WHERE accountId=? AND clientMessageId=?";
    // The flags mean read-only and no transaction, which is the pattern shared by every one-shot
    // read here.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null account is bound as NULL. Since accountId=NULL is never true, the lookup then
        // returns null.
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        _argIndex = 2;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        // Column positions are looked up by name in the SELECT * result. If the table lacks any of
        // these columns, the lookup throws instead of misreading.
        final int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
        final int _columnIndexOfClientMessageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientMessageId");
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfRequestJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestJson");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "state");
        final int _columnIndexOfAttempts = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attempts");
        final int _columnIndexOfError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "error");
        final MessageOutboxEntity _result;
        // Only the first result row is read. If several rows matched, the rest are ignored, and if
        // none matched, the result is null.
        if (_stmt.step()) {
          final String _tmpAccountId;
          if (_stmt.isNull(_columnIndexOfAccountId)) {
            _tmpAccountId = null;
          } else {
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId);
          }
          final String _tmpClientMessageId;
          if (_stmt.isNull(_columnIndexOfClientMessageId)) {
            _tmpClientMessageId = null;
          } else {
            _tmpClientMessageId = _stmt.getText(_columnIndexOfClientMessageId);
          }
          final String _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId);
          }
          final String _tmpRequestJson;
          if (_stmt.isNull(_columnIndexOfRequestJson)) {
            _tmpRequestJson = null;
          } else {
            _tmpRequestJson = _stmt.getText(_columnIndexOfRequestJson);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpState;
          if (_stmt.isNull(_columnIndexOfState)) {
            _tmpState = null;
          } else {
            _tmpState = _stmt.getText(_columnIndexOfState);
          }
          final int _tmpAttempts;
          // attempts is read as a long and narrowed to int. A stored value outside the int range
          // would wrap around.
          _tmpAttempts = (int) (_stmt.getLong(_columnIndexOfAttempts));
          final String _tmpError;
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null;
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError);
          }
          // Constructor arguments are passed in the same order as the columns listed in the insert
          // adapter.
          _result = new MessageOutboxEntity(_tmpAccountId,_tmpClientMessageId,_tmpChatId,_tmpRequestJson,_tmpCreatedAt,_tmpState,_tmpAttempts,_tmpError);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or read
        // throws.
        _stmt.close();
      }
    }, $completion);
  }

  // Lists the account's outbox rows still in the 'sending' state, oldest first, at most 100 at a
  // time.
  @Override
  public Object pending(final String account,
      final Continuation<? super List<MessageOutboxEntity>> $completion) {
    // Rows in any other state are skipped. With 150 sending rows, the call returns the 100 with
    // the smallest createdAt, and the other 50 appear only after earlier rows leave 'sending'.
    final String _sql = "SELECT * FROM message_outbox WHERE accountId=? AND state='sending' ORDER BY createdAt LIMIT 100";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        final int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
        final int _columnIndexOfClientMessageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientMessageId");
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfRequestJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestJson");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "state");
        final int _columnIndexOfAttempts = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attempts");
        final int _columnIndexOfError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "error");
        final List<MessageOutboxEntity> _result = new ArrayList<MessageOutboxEntity>();
        // Each step yields one row. The list stays empty when nothing matches, and the method
        // never returns null.
        while (_stmt.step()) {
          final MessageOutboxEntity _item;
          final String _tmpAccountId;
          if (_stmt.isNull(_columnIndexOfAccountId)) {
            _tmpAccountId = null;
          } else {
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId);
          }
          final String _tmpClientMessageId;
          if (_stmt.isNull(_columnIndexOfClientMessageId)) {
            _tmpClientMessageId = null;
          } else {
            _tmpClientMessageId = _stmt.getText(_columnIndexOfClientMessageId);
          }
          final String _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId);
          }
          final String _tmpRequestJson;
          if (_stmt.isNull(_columnIndexOfRequestJson)) {
            _tmpRequestJson = null;
          } else {
            _tmpRequestJson = _stmt.getText(_columnIndexOfRequestJson);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpState;
          if (_stmt.isNull(_columnIndexOfState)) {
            _tmpState = null;
          } else {
            _tmpState = _stmt.getText(_columnIndexOfState);
          }
          final int _tmpAttempts;
          _tmpAttempts = (int) (_stmt.getLong(_columnIndexOfAttempts));
          final String _tmpError;
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null;
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError);
          }
          _item = new MessageOutboxEntity(_tmpAccountId,_tmpClientMessageId,_tmpChatId,_tmpRequestJson,_tmpCreatedAt,_tmpState,_tmpAttempts,_tmpError);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Watches all outbox rows for one account and chat. There is no state filter, so confirmed,
  // deleted and cancelled rows are included. Without ORDER BY, the row order is whatever SQLite
  // returns.
  @Override
  public Flow<List<MessageOutboxEntity>> observeOutbox(final String account, final String chat) {
    final String _sql = "SELECT * FROM message_outbox WHERE accountId=? AND chatId=?";
    // createFlow runs the query once and runs it again after any write that invalidates
    // message_outbox. The false argument means the query does not run inside a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"message_outbox"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        _argIndex = 2;
        if (chat == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chat);
        }
        final int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
        final int _columnIndexOfClientMessageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientMessageId");
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfRequestJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestJson");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "state");
        final int _columnIndexOfAttempts = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attempts");
        final int _columnIndexOfError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "error");
        final List<MessageOutboxEntity> _result = new ArrayList<MessageOutboxEntity>();
        while (_stmt.step()) {
          final MessageOutboxEntity _item;
          final String _tmpAccountId;
          if (_stmt.isNull(_columnIndexOfAccountId)) {
            _tmpAccountId = null;
          } else {
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId);
          }
          final String _tmpClientMessageId;
          if (_stmt.isNull(_columnIndexOfClientMessageId)) {
            _tmpClientMessageId = null;
          } else {
            _tmpClientMessageId = _stmt.getText(_columnIndexOfClientMessageId);
          }
          final String _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId);
          }
          final String _tmpRequestJson;
          if (_stmt.isNull(_columnIndexOfRequestJson)) {
            _tmpRequestJson = null;
          } else {
            _tmpRequestJson = _stmt.getText(_columnIndexOfRequestJson);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpState;
          if (_stmt.isNull(_columnIndexOfState)) {
            _tmpState = null;
          } else {
            _tmpState = _stmt.getText(_columnIndexOfState);
          }
          final int _tmpAttempts;
          _tmpAttempts = (int) (_stmt.getLong(_columnIndexOfAttempts));
          final String _tmpError;
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null;
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError);
          }
          _item = new MessageOutboxEntity(_tmpAccountId,_tmpClientMessageId,_tmpChatId,_tmpRequestJson,_tmpCreatedAt,_tmpState,_tmpAttempts,_tmpError);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Reads the sync cursor for one account and chat. Completes with null when no cursor has been
  // saved or after clearCursors.
  @Override
  public Object cursor(final String account, final String chat,
      final Continuation<? super MessageSyncCursorEntity> $completion) {
    final String _sql = "SELECT * FROM message_sync_cursor WHERE accountId=? AND chatId=?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        _argIndex = 2;
        if (chat == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chat);
        }
        final int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfCursor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cursor");
        final MessageSyncCursorEntity _result;
        // Only one row is read. saveCursor's replace semantics keep at most one row per
        // conflicting key.
        if (_stmt.step()) {
          final String _tmpAccountId;
          if (_stmt.isNull(_columnIndexOfAccountId)) {
            _tmpAccountId = null;
          } else {
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId);
          }
          final String _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId);
          }
          final String _tmpCursor;
          if (_stmt.isNull(_columnIndexOfCursor)) {
            _tmpCursor = null;
          } else {
            _tmpCursor = _stmt.getText(_columnIndexOfCursor);
          }
          _result = new MessageSyncCursorEntity(_tmpAccountId,_tmpChatId,_tmpCursor);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Watches member rows for one account and chat, including rows marked deleted, unlike
  // syncedMessages. It re-emits whenever message_sync_members changes.
  @Override
  public Flow<List<MessageSyncMemberEntity>> observeMembers(final String account, final String chat) {
    final String _sql = "SELECT * FROM message_sync_members WHERE accountId=? AND chatId=?";
    return FlowUtil.createFlow(__db, false, new String[] {"message_sync_members"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        _argIndex = 2;
        if (chat == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chat);
        }
        final int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfMessageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageId");
        final int _columnIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
        final List<MessageSyncMemberEntity> _result = new ArrayList<MessageSyncMemberEntity>();
        while (_stmt.step()) {
          final MessageSyncMemberEntity _item;
          final String _tmpAccountId;
          if (_stmt.isNull(_columnIndexOfAccountId)) {
            _tmpAccountId = null;
          } else {
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId);
          }
          final String _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId);
          }
          final String _tmpMessageId;
          if (_stmt.isNull(_columnIndexOfMessageId)) {
            _tmpMessageId = null;
          } else {
            _tmpMessageId = _stmt.getText(_columnIndexOfMessageId);
          }
          final boolean _tmpDeleted;
          final int _tmp;
          // The flag is read as an integer, and any nonzero value counts as deleted, so 1 and 2
          // both become true.
          _tmp = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp != 0;
          _item = new MessageSyncMemberEntity(_tmpAccountId,_tmpChatId,_tmpMessageId,_tmpDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Looks up a single member row by account, chat and message id. Completes with null when nothing
  // matches, or when any argument is null.
  @Override
  public Object member(final String account, final String chat, final String id,
      final Continuation<? super MessageSyncMemberEntity> $completion) {
    final String _sql = "SELECT * FROM message_sync_members WHERE accountId=? AND chatId=? AND messageId=?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        _argIndex = 2;
        if (chat == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chat);
        }
        _argIndex = 3;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfMessageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageId");
        final int _columnIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
        final MessageSyncMemberEntity _result;
        if (_stmt.step()) {
          final String _tmpAccountId;
          if (_stmt.isNull(_columnIndexOfAccountId)) {
            _tmpAccountId = null;
          } else {
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId);
          }
          final String _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId);
          }
          final String _tmpMessageId;
          if (_stmt.isNull(_columnIndexOfMessageId)) {
            _tmpMessageId = null;
          } else {
            _tmpMessageId = _stmt.getText(_columnIndexOfMessageId);
          }
          final boolean _tmpDeleted;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp != 0;
          _result = new MessageSyncMemberEntity(_tmpAccountId,_tmpChatId,_tmpMessageId,_tmpDeleted);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns up to 20 messages from the messages table that are listed as non-deleted members of
  // the given account and chat.
  @Override
  public Object syncedMessages(final String account, final String chat,
      final Continuation<? super List<MessageEntity>> $completion) {
    // The join needs both messageId and chatId to match. Ties on createdAt fall back to messageId,
    // both in descending order. With 30 live members, only the 20 rows that sort first are
    // returned. Members with deleted=1 are excluded even if the message row exists.
    final String _sql = "SELECT m.* FROM messages m INNER JOIN message_sync_members s ON s.messageId=m.messageId AND s.chatId=m.chatId WHERE s.accountId=? AND s.chatId=? AND s.deleted=0 ORDER BY m.createdAt DESC, m.messageId DESC LIMIT 20";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        _argIndex = 2;
        if (chat == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chat);
        }
        // These columns belong to the messages table rather than the member table. The join's
        // SELECT m.* exposes only m's columns, so the names resolve without ambiguity.
        final int _columnIndexOfMessageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageId");
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfSenderType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentType");
        final int _columnIndexOfMediaUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaUrl");
        final int _columnIndexOfInteractionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "interactionId");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extraJson");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
        final int _columnIndexOfIsProactive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isProactive");
        final List<MessageEntity> _result = new ArrayList<MessageEntity>();
        while (_stmt.step()) {
          final MessageEntity _item;
          final String _tmpMessageId;
          if (_stmt.isNull(_columnIndexOfMessageId)) {
            _tmpMessageId = null;
          } else {
            _tmpMessageId = _stmt.getText(_columnIndexOfMessageId);
          }
          final String _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId);
          }
          final String _tmpSenderType;
          if (_stmt.isNull(_columnIndexOfSenderType)) {
            _tmpSenderType = null;
          } else {
            _tmpSenderType = _stmt.getText(_columnIndexOfSenderType);
          }
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          // In this table createdAt is read as text, whereas the outbox's createdAt is read as a
          // long.
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpContentType;
          if (_stmt.isNull(_columnIndexOfContentType)) {
            _tmpContentType = null;
          } else {
            _tmpContentType = _stmt.getText(_columnIndexOfContentType);
          }
          final String _tmpMediaUrl;
          if (_stmt.isNull(_columnIndexOfMediaUrl)) {
            _tmpMediaUrl = null;
          } else {
            _tmpMediaUrl = _stmt.getText(_columnIndexOfMediaUrl);
          }
          final String _tmpInteractionId;
          if (_stmt.isNull(_columnIndexOfInteractionId)) {
            _tmpInteractionId = null;
          } else {
            _tmpInteractionId = _stmt.getText(_columnIndexOfInteractionId);
          }
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          final boolean _tmpIsRead;
          // isRead and isProactive are each stored as integers. A value of 0 becomes false and
          // anything else becomes true.
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead));
          _tmpIsRead = _tmp != 0;
          final boolean _tmpIsProactive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsProactive));
          _tmpIsProactive = _tmp_1 != 0;
          _item = new MessageEntity(_tmpMessageId,_tmpChatId,_tmpSenderType,_tmpContent,_tmpCreatedAt,_tmpContentType,_tmpMediaUrl,_tmpInteractionId,_tmpExtraJson,_tmpIsRead,_tmpIsProactive);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes every cursor row for every account and chat. After this, cursor returns null for every
  // pair until saveCursor runs again.
  @Override
  public Object clearCursors(final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM message_sync_cursor";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step is enough to run a DELETE because it returns no rows.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes all member rows for all accounts. syncedMessages then returns an empty list
  // everywhere, and both observe Flows on this table re-emit.
  @Override
  public Object clearAllMembers(final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM message_sync_members";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Overwrites state, attempts and error for one outbox row unless that row is already confirmed.
  @Override
  public Object update(final String account, final String id, final String state, final int attempts, final String error,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The state!='confirmed' guard makes the update change nothing once confirm has run. A row
      // whose state is NULL is also left alone, because NULL!='confirmed' is not true in SQL.
      final String _sql = "UPDATE message_outbox SET state=?, attempts=?, error=? WHERE accountId=? AND clientMessageId=? AND state!='confirmed'";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (state == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, state);
        }
        _argIndex = 2;
        // attempts is stored exactly as given rather than incremented. For example, passing 3 sets
        // the column to 3 whatever it held before.
        _stmt.bindLong(_argIndex, attempts);
        _argIndex = 3;
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, error);
        }
        _argIndex = 4;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        _argIndex = 5;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        // Running the UPDATE with no matching row does nothing and raises no error.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Marks one outbox row as 'deleted' and clears its error, whatever its current state, including
  // 'confirmed'.
  @Override
  public Object hideOutbox(final String account, final String id,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The row stays in the table. pending no longer lists it because its state is not 'sending',
      // but observeOutbox still emits it.
      final String _sql = "UPDATE message_outbox SET state='deleted', error=NULL WHERE accountId=? AND clientMessageId=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        _argIndex = 2;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Sets one outbox row to 'confirmed' and clears its error, whatever its current state. After
  // this, update can no longer change the row.
  @Override
  public Object confirm(final String account, final String id,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Unlike update, this statement has no state guard, so it also overwrites 'deleted' or
      // 'cancelled'.
      final String _sql = "UPDATE message_outbox SET state='confirmed', error=NULL WHERE accountId=? AND clientMessageId=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        _argIndex = 2;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes member rows for one account and chat only. Rows for other chats and all cursors are
  // kept.
  @Override
  public Object clearMembers(final String account, final String chat,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM message_sync_members WHERE accountId=? AND chatId=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        _argIndex = 2;
        if (chat == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chat);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Moves the chat's unsent outbox rows to 'cancelled' and stores a fixed error text on them.
  @Override
  public Object cancelChat(final String account, final String chat,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Only rows in 'sending' or 'failed' change. Confirmed, deleted and already cancelled rows
      // keep their state and error. Cancelled rows drop out of pending because they are no longer
      // 'sending'.
      final String _sql = "UPDATE message_outbox SET state='cancelled', error='会话已移除' WHERE accountId=? AND chatId=? AND state IN ('sending','failed')";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (account == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, account);
        }
        _argIndex = 2;
        if (chat == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chat);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because every column here is read and bound as text, integer or boolean,
  // so no type converter classes are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
