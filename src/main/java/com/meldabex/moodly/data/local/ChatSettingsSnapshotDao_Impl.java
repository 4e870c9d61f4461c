/*
 * Persists per-chat settings snapshots in the chat_settings_snapshots table. upsert binds a
 * ChatSettingsSnapshotEntity into an INSERT OR REPLACE through an adapter built in the
 * constructor. getByChatId reads a single row back by chatId, and the two delete methods remove
 * the rows for one chatId or all rows. Every method runs through DBUtil.performSuspending, with
 * reads on a read-only connection and writes inside a transaction, and every prepared statement is
 * closed in a finally block.
 */
package com.meldabex.moodly.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatSettingsSnapshotDao_Impl implements ChatSettingsSnapshotDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every upsert.
  private final EntityInsertAdapter<ChatSettingsSnapshotEntity> __insertAdapterOfChatSettingsSnapshotEntity;

  public ChatSettingsSnapshotDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfChatSettingsSnapshotEntity = new EntityInsertAdapter<ChatSettingsSnapshotEntity>() {
      // Binds the nine nullable text settings as NULL when they are absent. Positions 1 to 10 must
      // stay in step with the column list in createQuery.
      @Override
      protected void bind(final SQLiteStatement statement,
          final ChatSettingsSnapshotEntity entity) {
        if (entity.getChatId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getChatId());
        }
        if (entity.getVoiceId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getVoiceId());
        }
        if (entity.getVoiceFrequency() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getVoiceFrequency());
        }
        if (entity.getImageViewMode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getImageViewMode());
        }
        if (entity.getReplyMode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getReplyMode());
        }
        if (entity.getStickerFrequency() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getStickerFrequency());
        }
        if (entity.getPokeReceiveSuffix() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getPokeReceiveSuffix());
        }
        if (entity.getPokeSendSuffix() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getPokeSendSuffix());
        }
        if (entity.getChatBackground() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getChatBackground());
        }
        // The timestamp is a primitive long, so it has no null branch and is stored exactly as
        // given.
        statement.bindLong(10, entity.getUpdatedAtMillis());
      }

      @Override
      protected String createQuery() {
        // On a clash with an existing row's unique key, the old row is replaced whole, so a
        // setting left null on the new entity becomes NULL instead of keeping its old value.
        return "INSERT OR REPLACE INTO `chat_settings_snapshots` (`chatId`,`voiceId`,`voiceFrequency`,`imageViewMode`,`replyMode`,`stickerFrequency`,`pokeReceiveSuffix`,`pokeSendSuffix`,`chatBackground`,`updatedAtMillis`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }
    };
  }

  // Writes one snapshot inside a write transaction; the result is Object because the call may
  // suspend.
  @Override
  public Object upsert(final ChatSettingsSnapshotEntity item,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfChatSettingsSnapshotEntity.insert(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Returns the first snapshot for chatId, or null when no row matches; a null chatId binds NULL,
  // which equals nothing in SQL, so it also yields null.
  @Override
  public Object getByChatId(final String chatId,
      final Continuation<? super ChatSettingsSnapshotEntity> $completion) {
    final String _sql = "SELECT * FROM chat_settings_snapshots WHERE chatId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        // Indexes are looked up by name before stepping, so SELECT * works whatever the physical
        // column order is; a missing column throws.
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfVoiceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "voiceId");
        final int _columnIndexOfVoiceFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "voiceFrequency");
        final int _columnIndexOfImageViewMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imageViewMode");
        final int _columnIndexOfReplyMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "replyMode");
        final int _columnIndexOfStickerFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stickerFrequency");
        final int _columnIndexOfPokeReceiveSuffix = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pokeReceiveSuffix");
        final int _columnIndexOfPokeSendSuffix = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pokeSendSuffix");
        final int _columnIndexOfChatBackground = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatBackground");
        final int _columnIndexOfUpdatedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAtMillis");
        final ChatSettingsSnapshotEntity _result;
        // A single step is enough because of LIMIT 1; false leaves the result null.
        if (_stmt.step()) {
          final String _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId);
          }
          final String _tmpVoiceId;
          if (_stmt.isNull(_columnIndexOfVoiceId)) {
            _tmpVoiceId = null;
          } else {
            _tmpVoiceId = _stmt.getText(_columnIndexOfVoiceId);
          }
          final String _tmpVoiceFrequency;
          if (_stmt.isNull(_columnIndexOfVoiceFrequency)) {
            _tmpVoiceFrequency = null;
          } else {
            _tmpVoiceFrequency = _stmt.getText(_columnIndexOfVoiceFrequency);
          }
          final String _tmpImageViewMode;
          if (_stmt.isNull(_columnIndexOfImageViewMode)) {
            _tmpImageViewMode = null;
          } else {
            _tmpImageViewMode = _stmt.getText(_columnIndexOfImageViewMode);
          }
          final String _tmpReplyMode;
          if (_stmt.isNull(_columnIndexOfReplyMode)) {
            _tmpReplyMode = null;
          } else {
            _tmpReplyMode = _stmt.getText(_columnIndexOfReplyMode);
          }
          final String _tmpStickerFrequency;
          if (_stmt.isNull(_columnIndexOfStickerFrequency)) {
            _tmpStickerFrequency = null;
          } else {
            _tmpStickerFrequency = _stmt.getText(_columnIndexOfStickerFrequency);
          }
          final String _tmpPokeReceiveSuffix;
          if (_stmt.isNull(_columnIndexOfPokeReceiveSuffix)) {
            _tmpPokeReceiveSuffix = null;
          } else {
            _tmpPokeReceiveSuffix = _stmt.getText(_columnIndexOfPokeReceiveSuffix);
          }
          final String _tmpPokeSendSuffix;
          if (_stmt.isNull(_columnIndexOfPokeSendSuffix)) {
            _tmpPokeSendSuffix = null;
          } else {
            _tmpPokeSendSuffix = _stmt.getText(_columnIndexOfPokeSendSuffix);
          }
          final String _tmpChatBackground;
          if (_stmt.isNull(_columnIndexOfChatBackground)) {
            _tmpChatBackground = null;
          } else {
            _tmpChatBackground = _stmt.getText(_columnIndexOfChatBackground);
          }
          final long _tmpUpdatedAtMillis;
          // The timestamp is read as a long with no null check; a NULL stored there would read as
          // 0.
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis);
          _result = new ChatSettingsSnapshotEntity(_tmpChatId,_tmpVoiceId,_tmpVoiceFrequency,_tmpImageViewMode,_tmpReplyMode,_tmpStickerFrequency,_tmpPokeReceiveSuffix,_tmpPokeSendSuffix,_tmpChatBackground,_tmpUpdatedAtMillis);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Removes the snapshot rows for one chatId in a write transaction; an unknown or null id deletes
  // nothing.
  @Override
  public Object deleteByChatId(final String chatId, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM chat_settings_snapshots WHERE chatId = ?";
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

  // Empties the snapshot table in one write transaction.
  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM chat_settings_snapshots";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because every column maps to text or a long without a converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
