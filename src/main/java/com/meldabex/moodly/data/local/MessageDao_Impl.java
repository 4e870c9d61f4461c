/*
 * Runs each MessageDao operation against the messages table. A method prepares its SQL on a
 * connection from the database, binds arguments by position, steps through the result, maps each
 * row's columns into a MessageEntity, and closes the statement in a finally block. Reads go
 * through DBUtil.performSuspending as read-only calls and writes as transactional ones, while
 * replaceRegeneratedReply runs the interface's own default body inside one transaction. The insert
 * column list, the bind positions and the MessageEntity constructor calls all follow the same
 * eleven-column order, so a change to the entity has to be carried through each of them.
 */
package com.meldabex.moodly.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The queries read the messages table that the entity defines (the table MessageDeliveryDao_Impl
 * joins as "messages", with the column names of MessageEntity).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
  // Supplies connections to every method; each call prepares, uses and closes its own statement.
  private final RoomDatabase __db;

  // One adapter is built with the DAO and shared by upsert and upsertAll, so both write the same
  // eleven columns in the same order.
  private final EntityInsertAdapter<MessageEntity> __insertAdapterOfMessageEntity;

  public MessageDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMessageEntity = new EntityInsertAdapter<MessageEntity>() {
      @Override
      protected String createQuery() {
        // With OR REPLACE, a row that conflicts on a key or unique column is removed and written
        // again in full, so every column, isRead and isProactive included, takes the incoming
        // entity's value.
        return "INSERT OR REPLACE INTO `messages` (`messageId`,`chatId`,`senderType`,`content`,`createdAt`,`contentType`,`mediaUrl`,`interactionId`,`extraJson`,`isRead`,`isProactive`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final MessageEntity entity) {
        // Bind positions are 1-based and follow the column list above, from messageId at 1 to
        // extraJson at 9; a null field is bound as SQL NULL.
        if (entity.getMessageId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getMessageId());
        }
        if (entity.getChatId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getChatId());
        }
        if (entity.getSenderType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getSenderType());
        }
        if (entity.getContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getContent());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getCreatedAt());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getContentType());
        }
        if (entity.getMediaUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getMediaUrl());
        }
        if (entity.getInteractionId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getInteractionId());
        }
        if (entity.getExtraJson() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getExtraJson());
        }
        // SQLite has no boolean type, so isRead and isProactive are stored as 1 or 0 in the last
        // two positions.
        final int _tmp = entity.isRead() ? 1 : 0;
        statement.bindLong(10, _tmp);
        final int _tmp_1 = entity.isProactive() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
      }
    };
  }

  // Seen from Java, a Kotlin suspend function takes a Continuation as its last argument and
  // returns Object, which is either the result or a suspension marker.
  @Override
  public Object upsert(final MessageEntity item, final Continuation<? super Unit> $completion) {
    // The flags mean not read-only and inside a transaction; Unit.INSTANCE stands for the suspend
    // function's Unit result.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfMessageEntity.insert(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<MessageEntity> items,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The whole list is inserted inside one transaction, so an exception part way through leaves
      // none of the rows written; an empty list writes nothing.
      __insertAdapterOfMessageEntity.insert(_connection, items);
      return Unit.INSTANCE;
    }, $completion);
  }

  // chatId, deletedIds and items are passed through untouched; the interface's default body
  // decides what is deleted and inserted.
  @Override
  public Object replaceRegeneratedReply(final String chatId, final List<String> deletedIds,
      final List<MessageEntity> items, final Continuation<? super Unit> $completion) {
    // The interface body runs inside one transaction, as @Transaction asks.
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> MessageDao.super.replaceRegeneratedReply(chatId, deletedIds, items, __cont), $completion);
  }

  @Override
  public Object getLatest(final String chatId, final int limit,
      final Continuation<? super List<MessageEntity>> $completion) {
    // createdAt is text, so DESC orders it character by character, which matches time order only
    // when all values share one fixed-width format; messageId DESC breaks ties between messages
    // with the same createdAt.
    final String _sql = "SELECT * FROM messages WHERE chatId = ? ORDER BY createdAt DESC, messageId DESC LIMIT ?";
    // The flags mean read-only with no transaction, for a single SELECT.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null chatId binds NULL, and chatId = NULL matches no row, so the result is then an
        // empty list.
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        _argIndex = 2;
        // Bound as an integer; in SQLite a negative LIMIT means no upper bound, and 0 returns no
        // rows.
        _stmt.bindLong(_argIndex, limit);
        // Indexes are found by column name in the SELECT * result, so they do not depend on the
        // table's column order; a missing column throws here, before any row is read.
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
        // Rows are added in query order, so index 0 holds the newest message.
        final List<MessageEntity> _result = new ArrayList<MessageEntity>();
        // step() returns false once no row remains, so an unknown chat yields an empty list, never
        // null.
        while (_stmt.step()) {
          final MessageEntity _item;
          final String _tmpMessageId;
          // Each text column is tested with isNull first, so a NULL stays a null field instead of
          // being read as text.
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
          final int _tmp;
          // Read as a long and narrowed to int; any nonzero stored value counts as true.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead));
          _tmpIsRead = _tmp != 0;
          final boolean _tmpIsProactive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsProactive));
          _tmpIsProactive = _tmp_1 != 0;
          // Constructor arguments follow MessageEntity's declaration order, the same order as the
          // insert columns above.
          _item = new MessageEntity(_tmpMessageId,_tmpChatId,_tmpSenderType,_tmpContent,_tmpCreatedAt,_tmpContentType,_tmpMediaUrl,_tmpInteractionId,_tmpExtraJson,_tmpIsRead,_tmpIsProactive);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closed in finally, so the statement is released even when a lookup or a read throws.
        _stmt.close();
      }
    }, $completion);
  }

  // Keyset paging: returns up to limit messages of the chat that come strictly after the anchor in
  // (createdAt DESC, messageId DESC) order, newest first.
  @Override
  public Object getBefore(final String chatId, final String beforeMessageId, final int limit,
      final Continuation<? super List<MessageEntity>> $completion) {
    // Take an anchor "m5" with createdAt "10:00". "m4" at "10:00" qualifies through the tie branch
    // because "m4" < "m5", "m6" at "10:00" does not, and "m3" at "09:59" qualifies through the
    // first branch. If the anchor is not in this chat, both subqueries give NULL, every comparison
    // is NULL, and the page is empty rather than the newest messages.
    final String _sql = "SELECT * FROM messages WHERE chatId = ? AND (createdAt < (SELECT createdAt FROM messages WHERE chatId = ? AND messageId = ?) OR (createdAt = (SELECT createdAt FROM messages WHERE chatId = ? AND messageId = ?) AND messageId < ?)) ORDER BY createdAt DESC, messageId DESC LIMIT ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        // Each ? takes one value, so chatId is bound at positions 1, 2 and 4 and beforeMessageId
        // at 3, 5 and 6, following the placeholders from left to right.
        _argIndex = 2;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        _argIndex = 3;
        if (beforeMessageId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, beforeMessageId);
        }
        _argIndex = 4;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        _argIndex = 5;
        if (beforeMessageId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, beforeMessageId);
        }
        _argIndex = 6;
        if (beforeMessageId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, beforeMessageId);
        }
        _argIndex = 7;
        // Position 7 is the page size; a page shorter than limit means no older message is left
        // behind this anchor.
        _stmt.bindLong(_argIndex, limit);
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
        // Same row mapping as getLatest; the last item of a page is the anchor for the next, older
        // page.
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
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead));
          _tmpIsRead = _tmp != 0;
          final boolean _tmpIsProactive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsProactive));
          _tmpIsProactive = _tmp_1 != 0;
          // Built from the same eleven columns as in getLatest, so pages from both queries can be
          // combined in one list.
          _item = new MessageEntity(_tmpMessageId,_tmpChatId,_tmpSenderType,_tmpContent,_tmpCreatedAt,_tmpContentType,_tmpMediaUrl,_tmpInteractionId,_tmpExtraJson,_tmpIsRead,_tmpIsProactive);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts every message of the chat, whatever its read or proactive flags.
  @Override
  public Object countByChatId(final String chatId,
      final Continuation<? super Integer> $completion) {
    // COUNT(*) always returns exactly one row, 0 when nothing matches, so the else branch below
    // only covers a step that finds no row.
    final String _sql = "SELECT COUNT(*) FROM messages WHERE chatId = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null chatId binds NULL, which matches nothing, so the count is then 0.
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        final Integer _result;
        if (_stmt.step()) {
          final int _tmp;
          // Column 0 is read by position because COUNT(*) is the only result column; the long is
          // narrowed to int.
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object clearByChatId(final String chatId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM messages WHERE chatId = ?";
    // Not read-only and inside a transaction; removes every message of the chat, and a chat with
    // no messages, or a null chatId, deletes nothing.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        // step() runs the DELETE; its result is not needed because a DELETE returns no rows.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    // No WHERE clause, so the messages of every chat are removed.
    final String _sql = "DELETE FROM messages";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteByMessageIds(final String chatId, final List<String> messageIds,
      final Continuation<? super Unit> $completion) {
    // The IN list is built per call with one ? per id, since a single placeholder cannot hold a
    // list; three ids give "DELETE FROM messages WHERE chatId = ? AND messageId IN (?,?,?)".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM messages WHERE chatId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND messageId IN (");
    // The size is read here and the ids are walked later inside the database call, so the list
    // must not change in between. An empty list gives "IN ()", which SQLite treats as matching
    // nothing.
    final int _inputSize = messageIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        // Ids take positions 2 through size + 1, after chatId at 1; the chatId condition leaves
        // messages of other chats with the same id untouched.
        _argIndex = 2;
        // A null id binds NULL, which equals no messageId, so that entry deletes nothing.
        for (String _item : messageIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // One step deletes every matching row.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Both chatId and messageId must match, so an id that belongs to another chat returns null.
  @Override
  public Object getByMessageId(final String chatId, final String messageId,
      final Continuation<? super MessageEntity> $completion) {
    final String _sql = "SELECT * FROM messages WHERE chatId = ? AND messageId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Both ids bind as text; a null in either binds NULL, and the lookup then returns null.
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        _argIndex = 2;
        if (messageId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, messageId);
        }
        // Column names are known once the statement is prepared, so the lookups happen before
        // step().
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
        final MessageEntity _result;
        // No matching row gives null; LIMIT 1 stops after the first match.
        if (_stmt.step()) {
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
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead));
          _tmpIsRead = _tmp != 0;
          final boolean _tmpIsProactive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsProactive));
          _tmpIsProactive = _tmp_1 != 0;
          // Same eleven-column mapping as the list queries.
          _result = new MessageEntity(_tmpMessageId,_tmpChatId,_tmpSenderType,_tmpContent,_tmpCreatedAt,_tmpContentType,_tmpMediaUrl,_tmpInteractionId,_tmpExtraJson,_tmpIsRead,_tmpIsProactive);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because every MessageEntity field maps to a text or integer column
  // without a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
