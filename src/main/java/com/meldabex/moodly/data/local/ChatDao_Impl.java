/*
 * Maps rows of the chats table to ChatEntity objects and back over a RoomDatabase. Every method
 * runs its work through DBUtil.performSuspending, so callers get suspend-style methods that take a
 * Continuation. Writes of whole entities go through one EntityInsertAdapter built in the
 * constructor, whose bind fills ten positional parameters in the same column order as its INSERT
 * OR REPLACE query. Reads prepare a SELECT, resolve column indexes by name, then rebuild entities
 * field by field, and single-row lookups return null when nothing matches. Every statement
 * prepared here is closed in a finally block, whether the work succeeds or throws.
 */
package com.meldabex.moodly.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDao_Impl implements ChatDao {
  // Database whose connections back all queries here; it is passed as the first argument to
  // DBUtil.performSuspending in every method.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by upsertAll for every list it writes.
  private final EntityInsertAdapter<ChatEntity> __insertAdapterOfChatEntity;

  public ChatDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfChatEntity = new EntityInsertAdapter<ChatEntity>() {
      // Binds one entity into the INSERT statement. Parameter indexes 1 to 10 must follow the
      // column list in createQuery, so reordering either side would store values in the wrong
      // columns.
      @Override
      protected void bind(final SQLiteStatement statement,
          final ChatEntity entity) {
        // Nullable text fields bind SQL NULL rather than text, and the read paths turn NULL back
        // into a Java null.
        if (entity.getChatId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getChatId());
        }
        if (entity.getCharacterUid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getCharacterUid());
        }
        if (entity.getCharacterName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getCharacterName());
        }
        if (entity.getCharacterAvatar() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCharacterAvatar());
        }
        if (entity.getLastMessage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getLastMessage());
        }
        if (entity.getLastMessageTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getLastMessageTime());
        }
        // The int unread count is widened to a long for binding, so no value is lost on the way
        // in.
        statement.bindLong(7, entity.getUnreadCount());
        // Booleans are stored as integers, 1 for true and 0 for false; the readers treat any
        // nonzero value as true.
        final int _tmp = entity.isPinned() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isOnline() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.getAvailability() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getAvailability());
        }
      }

      @Override
      protected String createQuery() {
        // With OR REPLACE, a row that clashes with an existing row on a uniqueness constraint
        // deletes the old row and inserts the new one. That is what gives upsertAll its upsert
        // behaviour, and the replaced row also gets a new rowid, which affects the ordering in
        // getAll.
        return "INSERT OR REPLACE INTO `chats` (`chatId`,`characterUid`,`characterName`,`characterAvatar`,`lastMessage`,`lastMessageTime`,`unreadCount`,`isPinned`,`isOnline`,`availability`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }
    };
  }

  // Inserts the whole list through the shared adapter in one performSuspending call. The arguments
  // false and true ask for a writable connection inside a transaction, so a failure part way
  // through rolls back the rows of this list already written.
  @Override
  public Object upsertAll(final List<ChatEntity> items, final Continuation<? super Unit> $completion) {
    // The result is typed Object because a suspending call may hand back a suspension marker
    // instead of Unit.
    Object _result = DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfChatEntity.insert(_connection, items);
      return Unit.INSTANCE;
    }, $completion);
    return _result;
  }

  // Returns every chat, pinned rows first and newest rowid first within each group; an empty table
  // yields an empty list, never null. Example: A pinned at rowid 1, and B and C unpinned at rowids
  // 2 and 3, come back as A, C, B. Upserting B again gives it a higher rowid, so it moves ahead of
  // C.
  @Override
  public Object getAll(final Continuation<? super List<ChatEntity>> $completion) {
    final String _sql = "SELECT * FROM chats ORDER BY isPinned DESC, rowid DESC";
    // The arguments true and false request a read-only connection without a transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column indexes are resolved by name once, before the loop, so SELECT * keeps working
        // whatever the physical column order is; a missing column throws instead of reading the
        // wrong slot.
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfCharacterUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterUid");
        final int _columnIndexOfCharacterName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterName");
        final int _columnIndexOfCharacterAvatar = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterAvatar");
        final int _columnIndexOfLastMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessage");
        final int _columnIndexOfLastMessageTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageTime");
        final int _columnIndexOfUnreadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unreadCount");
        final int _columnIndexOfIsPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPinned");
        final int _columnIndexOfIsOnline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOnline");
        final int _columnIndexOfAvailability = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "availability");
        final List<ChatEntity> _result = new ArrayList<ChatEntity>();
        // step returns false once the rows run out, which ends the loop.
        while (_stmt.step()) {
          final String _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId);
          }
          final String _tmpCharacterUid;
          if (_stmt.isNull(_columnIndexOfCharacterUid)) {
            _tmpCharacterUid = null;
          } else {
            _tmpCharacterUid = _stmt.getText(_columnIndexOfCharacterUid);
          }
          final String _tmpCharacterName;
          if (_stmt.isNull(_columnIndexOfCharacterName)) {
            _tmpCharacterName = null;
          } else {
            _tmpCharacterName = _stmt.getText(_columnIndexOfCharacterName);
          }
          final String _tmpCharacterAvatar;
          if (_stmt.isNull(_columnIndexOfCharacterAvatar)) {
            _tmpCharacterAvatar = null;
          } else {
            _tmpCharacterAvatar = _stmt.getText(_columnIndexOfCharacterAvatar);
          }
          final String _tmpLastMessage;
          if (_stmt.isNull(_columnIndexOfLastMessage)) {
            _tmpLastMessage = null;
          } else {
            _tmpLastMessage = _stmt.getText(_columnIndexOfLastMessage);
          }
          final String _tmpLastMessageTime;
          if (_stmt.isNull(_columnIndexOfLastMessageTime)) {
            _tmpLastMessageTime = null;
          } else {
            _tmpLastMessageTime = _stmt.getText(_columnIndexOfLastMessageTime);
          }
          final int _tmpUnreadCount;
          // Integer columns are read as long and narrowed with a cast, which keeps only the low 32
          // bits of the stored value.
          _tmpUnreadCount = (int) (_stmt.getLong(_columnIndexOfUnreadCount));
          final boolean _tmpIsPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPinned));
          // Any nonzero stored value reads as true, which matches the 1 and 0 written by bind and
          // updatePinned.
          _tmpIsPinned = _tmp != 0;
          final boolean _tmpIsOnline;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsOnline));
          _tmpIsOnline = _tmp_1 != 0;
          final String _tmpAvailability;
          if (_stmt.isNull(_columnIndexOfAvailability)) {
            _tmpAvailability = null;
          } else {
            _tmpAvailability = _stmt.getText(_columnIndexOfAvailability);
          }
          // Values are passed positionally in table-column order, the same order that bind uses.
          _result.add(new ChatEntity(_tmpChatId,_tmpCharacterUid,_tmpCharacterName,_tmpCharacterAvatar,_tmpLastMessage,_tmpLastMessageTime,_tmpUnreadCount,_tmpIsPinned,_tmpIsOnline,_tmpAvailability));
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close();
      }
    }, $completion);
  }

  // Returns the first chat for a character uid, or null when none matches. LIMIT 1 drops any
  // further matches, and because the query has no ORDER BY, SQLite decides which of several
  // matching rows comes back.
  @Override
  public Object getByCharacterUid(final String characterUid,
      final Continuation<? super ChatEntity> $completion) {
    final String _sql = "SELECT * FROM chats WHERE characterUid = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null uid binds SQL NULL, and because characterUid = NULL is never true in SQL, the
        // lookup then returns null rather than rows whose uid is NULL.
        if (characterUid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, characterUid);
        }
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfCharacterUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterUid");
        final int _columnIndexOfCharacterName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterName");
        final int _columnIndexOfCharacterAvatar = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterAvatar");
        final int _columnIndexOfLastMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessage");
        final int _columnIndexOfLastMessageTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageTime");
        final int _columnIndexOfUnreadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unreadCount");
        final int _columnIndexOfIsPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPinned");
        final int _columnIndexOfIsOnline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOnline");
        final int _columnIndexOfAvailability = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "availability");
        final ChatEntity _result;
        // Only one step is taken; false means no row matched and the result stays null.
        if (_stmt.step()) {
          final String _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId);
          }
          final String _tmpCharacterUid;
          if (_stmt.isNull(_columnIndexOfCharacterUid)) {
            _tmpCharacterUid = null;
          } else {
            _tmpCharacterUid = _stmt.getText(_columnIndexOfCharacterUid);
          }
          final String _tmpCharacterName;
          if (_stmt.isNull(_columnIndexOfCharacterName)) {
            _tmpCharacterName = null;
          } else {
            _tmpCharacterName = _stmt.getText(_columnIndexOfCharacterName);
          }
          final String _tmpCharacterAvatar;
          if (_stmt.isNull(_columnIndexOfCharacterAvatar)) {
            _tmpCharacterAvatar = null;
          } else {
            _tmpCharacterAvatar = _stmt.getText(_columnIndexOfCharacterAvatar);
          }
          final String _tmpLastMessage;
          if (_stmt.isNull(_columnIndexOfLastMessage)) {
            _tmpLastMessage = null;
          } else {
            _tmpLastMessage = _stmt.getText(_columnIndexOfLastMessage);
          }
          final String _tmpLastMessageTime;
          if (_stmt.isNull(_columnIndexOfLastMessageTime)) {
            _tmpLastMessageTime = null;
          } else {
            _tmpLastMessageTime = _stmt.getText(_columnIndexOfLastMessageTime);
          }
          final int _tmpUnreadCount;
          _tmpUnreadCount = (int) (_stmt.getLong(_columnIndexOfUnreadCount));
          final boolean _tmpIsPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPinned));
          _tmpIsPinned = _tmp != 0;
          final boolean _tmpIsOnline;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsOnline));
          _tmpIsOnline = _tmp_1 != 0;
          final String _tmpAvailability;
          if (_stmt.isNull(_columnIndexOfAvailability)) {
            _tmpAvailability = null;
          } else {
            _tmpAvailability = _stmt.getText(_columnIndexOfAvailability);
          }
          _result = new ChatEntity(_tmpChatId,_tmpCharacterUid,_tmpCharacterName,_tmpCharacterAvatar,_tmpLastMessage,_tmpLastMessageTime,_tmpUnreadCount,_tmpIsPinned,_tmpIsOnline,_tmpAvailability);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Follows the same read path as getByCharacterUid but matches on chatId, returning null when no
  // row has that id.
  @Override
  public Object getByChatId(final String chatId, final Continuation<? super ChatEntity> $completion) {
    final String _sql = "SELECT * FROM chats WHERE chatId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // As with the uid lookup, a null chatId binds NULL, matches no row and yields null.
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfCharacterUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterUid");
        final int _columnIndexOfCharacterName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterName");
        final int _columnIndexOfCharacterAvatar = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterAvatar");
        final int _columnIndexOfLastMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessage");
        final int _columnIndexOfLastMessageTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageTime");
        final int _columnIndexOfUnreadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unreadCount");
        final int _columnIndexOfIsPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPinned");
        final int _columnIndexOfIsOnline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOnline");
        final int _columnIndexOfAvailability = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "availability");
        final ChatEntity _result;
        if (_stmt.step()) {
          final String _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId);
          }
          final String _tmpCharacterUid;
          if (_stmt.isNull(_columnIndexOfCharacterUid)) {
            _tmpCharacterUid = null;
          } else {
            _tmpCharacterUid = _stmt.getText(_columnIndexOfCharacterUid);
          }
          final String _tmpCharacterName;
          if (_stmt.isNull(_columnIndexOfCharacterName)) {
            _tmpCharacterName = null;
          } else {
            _tmpCharacterName = _stmt.getText(_columnIndexOfCharacterName);
          }
          final String _tmpCharacterAvatar;
          if (_stmt.isNull(_columnIndexOfCharacterAvatar)) {
            _tmpCharacterAvatar = null;
          } else {
            _tmpCharacterAvatar = _stmt.getText(_columnIndexOfCharacterAvatar);
          }
          final String _tmpLastMessage;
          if (_stmt.isNull(_columnIndexOfLastMessage)) {
            _tmpLastMessage = null;
          } else {
            _tmpLastMessage = _stmt.getText(_columnIndexOfLastMessage);
          }
          final String _tmpLastMessageTime;
          if (_stmt.isNull(_columnIndexOfLastMessageTime)) {
            _tmpLastMessageTime = null;
          } else {
            _tmpLastMessageTime = _stmt.getText(_columnIndexOfLastMessageTime);
          }
          final int _tmpUnreadCount;
          _tmpUnreadCount = (int) (_stmt.getLong(_columnIndexOfUnreadCount));
          final boolean _tmpIsPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPinned));
          _tmpIsPinned = _tmp != 0;
          final boolean _tmpIsOnline;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsOnline));
          _tmpIsOnline = _tmp_1 != 0;
          final String _tmpAvailability;
          if (_stmt.isNull(_columnIndexOfAvailability)) {
            _tmpAvailability = null;
          } else {
            _tmpAvailability = _stmt.getText(_columnIndexOfAvailability);
          }
          _result = new ChatEntity(_tmpChatId,_tmpCharacterUid,_tmpCharacterName,_tmpCharacterAvatar,_tmpLastMessage,_tmpLastMessageTime,_tmpUnreadCount,_tmpIsPinned,_tmpIsOnline,_tmpAvailability);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Sets the unread counter of one chat inside a write transaction. If no row has that chatId,
  // nothing changes and no error is raised.
  @Override
  public Object updateUnreadCount(final String chatId, final int unreadCount,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE chats SET unreadCount = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Parameters are bound in the order their placeholders appear: the count first, then the
        // chatId.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, unreadCount);
        _argIndex = 2;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        // One step runs the UPDATE; it produces no rows to read.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Sets the pin flag of one chat, which moves that chat into or out of the leading group in
  // getAll.
  @Override
  public Object updatePinned(final String chatId, final boolean isPinned,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE chats SET isPinned = ? WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The flag is stored as 1 or 0, matching the encoding used by the insert adapter.
        final int _tmp = isPinned ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Resets the preview to an empty string, not NULL, and zeroes the unread count, leaving the row
  // and its other columns in place. Readers therefore see an empty lastMessage rather than null
  // afterwards.
  @Override
  public Object clearChatPreview(final String chatId, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE chats SET lastMessage = '', unreadCount = 0 WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Removes the row for one chatId inside a write transaction; an unknown or null id matches
  // nothing and leaves the table unchanged.
  @Override
  public Object deleteByChatId(final String chatId, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM chats WHERE chatId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes every row of chats in one write transaction; no other table is touched by this
  // statement.
  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM chats";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because every column here is handled inline as text, integer or
  // integer-encoded boolean, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
