/*
 * Stores and reads character records in the SQLite table `characters` through Room, implementing
 * CharacterDao with suspending calls. Writes go through one shared insert adapter that binds the
 * twenty CharacterEntity fields in a fixed column order. Reads prepare a SELECT, look up each
 * column index by name, and rebuild entities field by field. Every operation runs inside
 * DBUtil.performSuspending, which hands a connection to a lambda; the lambda closes its statement
 * in a finally block. Writes ask for a transaction and reads run without one, so a batch upsert
 * commits or rolls back as a whole.
 */
package com.meldabex.moodly.data.local;

import androidx.annotation.NonNull;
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

/**
 * Holds the database handle and one reusable insert adapter and has no other state, so one
 * instance can serve every call made against the same RoomDatabase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CharacterDao_Impl implements CharacterDao {
  // Every query and write obtains its connection through this database via
  // DBUtil.performSuspending; the instance never opens a connection by itself.
  private final RoomDatabase __db;

  // Built once in the constructor and shared by upsert and upsertAll, so both write with the same
  // SQL and the same binding rules.
  private final EntityInsertAdapter<CharacterEntity> __insertAdapterOfCharacterEntity;

  // Only stores the database and defines the adapter; nothing touches the database until one of
  // the suspending methods is invoked.
  public CharacterDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfCharacterEntity = new EntityInsertAdapter<CharacterEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // With INSERT OR REPLACE, a conflict on a unique or primary key makes SQLite delete the
        // old row and insert the new one, so each upsert overwrites all twenty columns, isChatted
        // and cachedAtMillis included. The order of the column list has to match the placeholder
        // indices 1 to 20 used in bind below.
        return "INSERT OR REPLACE INTO `characters` (`characterUid`,`name`,`gender`,`avatarUrl`,`description`,`tagsJson`,`category`,`age`,`job`,`background`,`soulJson`,`loreJson`,`speechStyle`,`relationshipStance`,`relationshipStateSummary`,`isSystem`,`creatorId`,`isChatted`,`createdAt`,`cachedAtMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one entity into the twenty placeholders of createQuery. Each nullable field is
      // checked first and becomes SQL NULL when it is null, so no value is ever passed to bindText
      // or bindLong as null.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final CharacterEntity entity) {
        // Index 1 holds characterUid. getByUid and deleteByUid match on this column, so a row
        // stored with a NULL uid cannot be found or deleted through them.
        if (entity.getCharacterUid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getCharacterUid());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getGender() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getGender());
        }
        if (entity.getAvatarUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getAvatarUrl());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getDescription());
        }
        if (entity.getTagsJson() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getTagsJson());
        }
        if (entity.getCategory() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getCategory());
        }
        // age is a nullable Integer. A non-null value is widened to long for bindLong, and the
        // read path narrows it back with an int cast.
        if (entity.getAge() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getAge());
        }
        if (entity.getJob() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getJob());
        }
        if (entity.getBackground() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getBackground());
        }
        if (entity.getSoulJson() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getSoulJson());
        }
        if (entity.getLoreJson() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getLoreJson());
        }
        if (entity.getSpeechStyle() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getSpeechStyle());
        }
        if (entity.getRelationshipStance() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getRelationshipStance());
        }
        if (entity.getRelationshipStateSummary() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getRelationshipStateSummary());
        }
        // isSystem is stored as a nullable integer, not as a boolean. A null value becomes NULL
        // and any other int is written unchanged, so only the caller decides which numbers mean
        // what.
        if (entity.isSystem() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.isSystem());
        }
        if (entity.getCreatorId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getCreatorId());
        }
        // isChatted is a primitive boolean, so it always gets a value: true becomes 1 and false
        // becomes 0. getChatted filters on `isChatted = 1`, so it picks up exactly the rows
        // written here with true.
        final int _tmp = entity.isChatted() ? 1 : 0;
        statement.bindLong(18, _tmp);
        if (entity.getCreatedAt() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getCreatedAt());
        }
        // cachedAtMillis is a primitive long and always bound. It is the sort key of getLatest and
        // getChatted, so rows written with a larger value come first in both.
        statement.bindLong(20, entity.getCachedAtMillis());
      }
    };
  }

  // Writes every item in one transaction (read-only false, in-transaction true). If one insert
  // fails, the whole batch rolls back and no partial list is stored. An empty list commits with no
  // change. The returned Object follows the suspend-function convention for Kotlin callers.
  @Override
  public Object upsertAll(final List<CharacterEntity> items,
      final Continuation<? super Unit> $completion) {
    // A null list fails before any connection is opened, so the database stays untouched.
    if (items == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The adapter runs the prepared INSERT OR REPLACE once for each element, in list order. If
      // the list holds two entities that collide on the same key, the later one is the one left in
      // the table.
      __insertAdapterOfCharacterEntity.insert(_connection, items);
      return Unit.INSTANCE;
    }, $completion);
  }

  // The single-entity form of upsertAll: same adapter, same transaction flags, one row replaced or
  // inserted.
  @Override
  public Object upsert(final CharacterEntity item,
      final Continuation<? super Unit> $completion) {
    // A null item is rejected up front, before performSuspending is reached.
    if (item == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Inserts exactly one row. Any existing row that conflicts is removed first by the REPLACE
      // conflict rule.
      __insertAdapterOfCharacterEntity.insert(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Returns up to `limit` rows, newest cachedAtMillis first, through a read-only call with no
  // transaction. For rows cached at 100, 300 and 200 with limit 2, the result is the rows cached
  // at 300 and 200. A limit of 0 gives an empty list. In SQLite a negative LIMIT means no upper
  // bound, so every row comes back.
  @Override
  public Object getLatest(final int limit,
      final Continuation<? super List<CharacterEntity>> $completion) {
    final String _sql = "SELECT * FROM characters ORDER BY cachedAtMillis DESC LIMIT ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // The statement is prepared on the connection lent by performSuspending and must be closed
      // before the lambda returns, which the finally block ensures.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // LIMIT is the query's only placeholder, so it takes index 1.
        _stmt.bindLong(_argIndex, limit);
        // Column indices are resolved by name once, before stepping, and reused for every row. If
        // a column is missing from the result, the call throws instead of reading the wrong
        // column, so a mismatch between schema and entity surfaces here.
        final int _columnIndexOfCharacterUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterUid");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfGender = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gender");
        final int _columnIndexOfAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarUrl");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfTagsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsJson");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfAge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "age");
        final int _columnIndexOfJob = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "job");
        final int _columnIndexOfBackground = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "background");
        final int _columnIndexOfSoulJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "soulJson");
        final int _columnIndexOfLoreJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loreJson");
        final int _columnIndexOfSpeechStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "speechStyle");
        final int _columnIndexOfRelationshipStance = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationshipStance");
        final int _columnIndexOfRelationshipStateSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationshipStateSummary");
        final int _columnIndexOfIsSystem = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSystem");
        final int _columnIndexOfCreatorId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creatorId");
        final int _columnIndexOfIsChatted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChatted");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfCachedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAtMillis");
        // Stays empty when the query matches no rows, so callers get an empty list and never null.
        final List<CharacterEntity> _result = new ArrayList<CharacterEntity>();
        // Each step() advances to the next row. It returns false after the last row, which ends
        // the loop.
        while (_stmt.step()) {
          final CharacterEntity _item;
          final String _tmpCharacterUid;
          // Every nullable column is checked with isNull first, so SQL NULL maps back to Java null
          // and not to an empty string.
          if (_stmt.isNull(_columnIndexOfCharacterUid)) {
            _tmpCharacterUid = null;
          } else {
            _tmpCharacterUid = _stmt.getText(_columnIndexOfCharacterUid);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpGender;
          if (_stmt.isNull(_columnIndexOfGender)) {
            _tmpGender = null;
          } else {
            _tmpGender = _stmt.getText(_columnIndexOfGender);
          }
          final String _tmpAvatarUrl;
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null;
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmpTagsJson;
          if (_stmt.isNull(_columnIndexOfTagsJson)) {
            _tmpTagsJson = null;
          } else {
            _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson);
          }
          final String _tmpCategory;
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null;
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory);
          }
          final Integer _tmpAge;
          if (_stmt.isNull(_columnIndexOfAge)) {
            _tmpAge = null;
          } else {
            // Integers come back from SQLite as long and are narrowed to int to fit the Integer
            // field on the entity.
            _tmpAge = (int) (_stmt.getLong(_columnIndexOfAge));
          }
          final String _tmpJob;
          if (_stmt.isNull(_columnIndexOfJob)) {
            _tmpJob = null;
          } else {
            _tmpJob = _stmt.getText(_columnIndexOfJob);
          }
          final String _tmpBackground;
          if (_stmt.isNull(_columnIndexOfBackground)) {
            _tmpBackground = null;
          } else {
            _tmpBackground = _stmt.getText(_columnIndexOfBackground);
          }
          final String _tmpSoulJson;
          if (_stmt.isNull(_columnIndexOfSoulJson)) {
            _tmpSoulJson = null;
          } else {
            _tmpSoulJson = _stmt.getText(_columnIndexOfSoulJson);
          }
          final String _tmpLoreJson;
          if (_stmt.isNull(_columnIndexOfLoreJson)) {
            _tmpLoreJson = null;
          } else {
            _tmpLoreJson = _stmt.getText(_columnIndexOfLoreJson);
          }
          final String _tmpSpeechStyle;
          if (_stmt.isNull(_columnIndexOfSpeechStyle)) {
            _tmpSpeechStyle = null;
          } else {
            _tmpSpeechStyle = _stmt.getText(_columnIndexOfSpeechStyle);
          }
          final String _tmpRelationshipStance;
          if (_stmt.isNull(_columnIndexOfRelationshipStance)) {
            _tmpRelationshipStance = null;
          } else {
            _tmpRelationshipStance = _stmt.getText(_columnIndexOfRelationshipStance);
          }
          final String _tmpRelationshipStateSummary;
          if (_stmt.isNull(_columnIndexOfRelationshipStateSummary)) {
            _tmpRelationshipStateSummary = null;
          } else {
            _tmpRelationshipStateSummary = _stmt.getText(_columnIndexOfRelationshipStateSummary);
          }
          final Integer _tmpIsSystem;
          if (_stmt.isNull(_columnIndexOfIsSystem)) {
            _tmpIsSystem = null;
          } else {
            _tmpIsSystem = (int) (_stmt.getLong(_columnIndexOfIsSystem));
          }
          final String _tmpCreatorId;
          if (_stmt.isNull(_columnIndexOfCreatorId)) {
            _tmpCreatorId = null;
          } else {
            _tmpCreatorId = _stmt.getText(_columnIndexOfCreatorId);
          }
          final boolean _tmpIsChatted;
          final int _tmp;
          // isChatted has no null check, matching its primitive field. Any nonzero stored value
          // reads as true, so a stored 2 yields true here, while the `= 1` filter in getChatted
          // would not select that row.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsChatted));
          _tmpIsChatted = _tmp != 0;
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final long _tmpCachedAtMillis;
          // Read without a null check because the entity field is a primitive long.
          _tmpCachedAtMillis = _stmt.getLong(_columnIndexOfCachedAtMillis);
          // The arguments follow the entity constructor's parameter order, which is also the
          // column order used on insert. Changing one order without the other would put values
          // into the wrong fields.
          _item = new CharacterEntity(_tmpCharacterUid,_tmpName,_tmpGender,_tmpAvatarUrl,_tmpDescription,_tmpTagsJson,_tmpCategory,_tmpAge,_tmpJob,_tmpBackground,_tmpSoulJson,_tmpLoreJson,_tmpSpeechStyle,_tmpRelationshipStance,_tmpRelationshipStateSummary,_tmpIsSystem,_tmpCreatorId,_tmpIsChatted,_tmpCreatedAt,_tmpCachedAtMillis);
          _result.add(_item);
        }
        // Returned from inside try, so the finally block still closes the statement after the list
        // is built.
        return _result;
      } finally {
        // Closing here releases the statement on success, on a missing-column exception, and on a
        // failed step alike.
        _stmt.close();
      }
    }, $completion);
  }

  // Same flow and row mapping as getLatest, except that only rows whose isChatted equals 1 are
  // returned, newest cachedAtMillis first, up to `limit`. With no chatted rows the result is an
  // empty list.
  @Override
  public Object getChatted(final int limit,
      final Continuation<? super List<CharacterEntity>> $completion) {
    // The filter is applied before ORDER BY and LIMIT. With limit 5 and three chatted rows among
    // ten, all three come back.
    final String _sql = "SELECT * FROM characters WHERE isChatted = 1 ORDER BY cachedAtMillis DESC LIMIT ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // As in getLatest, the limit fills the only placeholder.
        _stmt.bindLong(_argIndex, limit);
        // Resolved by name for the same reason as in getLatest: a missing column throws before any
        // row is read.
        final int _columnIndexOfCharacterUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterUid");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfGender = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gender");
        final int _columnIndexOfAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarUrl");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfTagsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsJson");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfAge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "age");
        final int _columnIndexOfJob = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "job");
        final int _columnIndexOfBackground = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "background");
        final int _columnIndexOfSoulJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "soulJson");
        final int _columnIndexOfLoreJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loreJson");
        final int _columnIndexOfSpeechStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "speechStyle");
        final int _columnIndexOfRelationshipStance = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationshipStance");
        final int _columnIndexOfRelationshipStateSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationshipStateSummary");
        final int _columnIndexOfIsSystem = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSystem");
        final int _columnIndexOfCreatorId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creatorId");
        final int _columnIndexOfIsChatted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChatted");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfCachedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAtMillis");
        // Stays empty when nothing matches, never null.
        final List<CharacterEntity> _result = new ArrayList<CharacterEntity>();
        while (_stmt.step()) {
          final CharacterEntity _item;
          final String _tmpCharacterUid;
          if (_stmt.isNull(_columnIndexOfCharacterUid)) {
            _tmpCharacterUid = null;
          } else {
            _tmpCharacterUid = _stmt.getText(_columnIndexOfCharacterUid);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpGender;
          if (_stmt.isNull(_columnIndexOfGender)) {
            _tmpGender = null;
          } else {
            _tmpGender = _stmt.getText(_columnIndexOfGender);
          }
          final String _tmpAvatarUrl;
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null;
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmpTagsJson;
          if (_stmt.isNull(_columnIndexOfTagsJson)) {
            _tmpTagsJson = null;
          } else {
            _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson);
          }
          final String _tmpCategory;
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null;
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory);
          }
          final Integer _tmpAge;
          if (_stmt.isNull(_columnIndexOfAge)) {
            _tmpAge = null;
          } else {
            _tmpAge = (int) (_stmt.getLong(_columnIndexOfAge));
          }
          final String _tmpJob;
          if (_stmt.isNull(_columnIndexOfJob)) {
            _tmpJob = null;
          } else {
            _tmpJob = _stmt.getText(_columnIndexOfJob);
          }
          final String _tmpBackground;
          if (_stmt.isNull(_columnIndexOfBackground)) {
            _tmpBackground = null;
          } else {
            _tmpBackground = _stmt.getText(_columnIndexOfBackground);
          }
          final String _tmpSoulJson;
          if (_stmt.isNull(_columnIndexOfSoulJson)) {
            _tmpSoulJson = null;
          } else {
            _tmpSoulJson = _stmt.getText(_columnIndexOfSoulJson);
          }
          final String _tmpLoreJson;
          if (_stmt.isNull(_columnIndexOfLoreJson)) {
            _tmpLoreJson = null;
          } else {
            _tmpLoreJson = _stmt.getText(_columnIndexOfLoreJson);
          }
          final String _tmpSpeechStyle;
          if (_stmt.isNull(_columnIndexOfSpeechStyle)) {
            _tmpSpeechStyle = null;
          } else {
            _tmpSpeechStyle = _stmt.getText(_columnIndexOfSpeechStyle);
          }
          final String _tmpRelationshipStance;
          if (_stmt.isNull(_columnIndexOfRelationshipStance)) {
            _tmpRelationshipStance = null;
          } else {
            _tmpRelationshipStance = _stmt.getText(_columnIndexOfRelationshipStance);
          }
          final String _tmpRelationshipStateSummary;
          if (_stmt.isNull(_columnIndexOfRelationshipStateSummary)) {
            _tmpRelationshipStateSummary = null;
          } else {
            _tmpRelationshipStateSummary = _stmt.getText(_columnIndexOfRelationshipStateSummary);
          }
          final Integer _tmpIsSystem;
          if (_stmt.isNull(_columnIndexOfIsSystem)) {
            _tmpIsSystem = null;
          } else {
            _tmpIsSystem = (int) (_stmt.getLong(_columnIndexOfIsSystem));
          }
          final String _tmpCreatorId;
          if (_stmt.isNull(_columnIndexOfCreatorId)) {
            _tmpCreatorId = null;
          } else {
            _tmpCreatorId = _stmt.getText(_columnIndexOfCreatorId);
          }
          final boolean _tmpIsChatted;
          final int _tmp;
          // Any nonzero value reads as true, though the WHERE clause only lets rows with 1
          // through.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsChatted));
          _tmpIsChatted = _tmp != 0;
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final long _tmpCachedAtMillis;
          _tmpCachedAtMillis = _stmt.getLong(_columnIndexOfCachedAtMillis);
          // Same constructor order as on insert; the two must stay aligned.
          _item = new CharacterEntity(_tmpCharacterUid,_tmpName,_tmpGender,_tmpAvatarUrl,_tmpDescription,_tmpTagsJson,_tmpCategory,_tmpAge,_tmpJob,_tmpBackground,_tmpSoulJson,_tmpLoreJson,_tmpSpeechStyle,_tmpRelationshipStance,_tmpRelationshipStateSummary,_tmpIsSystem,_tmpCreatorId,_tmpIsChatted,_tmpCreatedAt,_tmpCachedAtMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closes the statement on every exit path, as in the other reads.
        _stmt.close();
      }
    }, $completion);
  }

  // Looks up one entity by uid. It returns null when no row matches, so callers must handle a null
  // result.
  @Override
  public Object getByUid(final String uid,
      final Continuation<? super CharacterEntity> $completion) {
    // LIMIT 1 stops the scan after the first match. If several rows shared a uid, only one would
    // be returned, and which one is not fixed by the query.
    final String _sql = "SELECT * FROM characters WHERE characterUid = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null uid binds SQL NULL. Since `characterUid = NULL` is never true in SQL, a null
        // argument always yields a null result and never matches rows stored with a NULL uid.
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uid);
        }
        // Indices are looked up before the single step, so a missing column throws even when no
        // row would match.
        final int _columnIndexOfCharacterUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterUid");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfGender = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gender");
        final int _columnIndexOfAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarUrl");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfTagsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsJson");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfAge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "age");
        final int _columnIndexOfJob = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "job");
        final int _columnIndexOfBackground = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "background");
        final int _columnIndexOfSoulJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "soulJson");
        final int _columnIndexOfLoreJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loreJson");
        final int _columnIndexOfSpeechStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "speechStyle");
        final int _columnIndexOfRelationshipStance = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationshipStance");
        final int _columnIndexOfRelationshipStateSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationshipStateSummary");
        final int _columnIndexOfIsSystem = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSystem");
        final int _columnIndexOfCreatorId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creatorId");
        final int _columnIndexOfIsChatted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChatted");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfCachedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAtMillis");
        final CharacterEntity _result;
        // Only one step is taken. No row means _result stays null; otherwise that one row is
        // mapped with the same field rules as the list queries.
        if (_stmt.step()) {
          final String _tmpCharacterUid;
          if (_stmt.isNull(_columnIndexOfCharacterUid)) {
            _tmpCharacterUid = null;
          } else {
            _tmpCharacterUid = _stmt.getText(_columnIndexOfCharacterUid);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpGender;
          if (_stmt.isNull(_columnIndexOfGender)) {
            _tmpGender = null;
          } else {
            _tmpGender = _stmt.getText(_columnIndexOfGender);
          }
          final String _tmpAvatarUrl;
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null;
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmpTagsJson;
          if (_stmt.isNull(_columnIndexOfTagsJson)) {
            _tmpTagsJson = null;
          } else {
            _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson);
          }
          final String _tmpCategory;
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null;
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory);
          }
          final Integer _tmpAge;
          if (_stmt.isNull(_columnIndexOfAge)) {
            _tmpAge = null;
          } else {
            _tmpAge = (int) (_stmt.getLong(_columnIndexOfAge));
          }
          final String _tmpJob;
          if (_stmt.isNull(_columnIndexOfJob)) {
            _tmpJob = null;
          } else {
            _tmpJob = _stmt.getText(_columnIndexOfJob);
          }
          final String _tmpBackground;
          if (_stmt.isNull(_columnIndexOfBackground)) {
            _tmpBackground = null;
          } else {
            _tmpBackground = _stmt.getText(_columnIndexOfBackground);
          }
          final String _tmpSoulJson;
          if (_stmt.isNull(_columnIndexOfSoulJson)) {
            _tmpSoulJson = null;
          } else {
            _tmpSoulJson = _stmt.getText(_columnIndexOfSoulJson);
          }
          final String _tmpLoreJson;
          if (_stmt.isNull(_columnIndexOfLoreJson)) {
            _tmpLoreJson = null;
          } else {
            _tmpLoreJson = _stmt.getText(_columnIndexOfLoreJson);
          }
          final String _tmpSpeechStyle;
          if (_stmt.isNull(_columnIndexOfSpeechStyle)) {
            _tmpSpeechStyle = null;
          } else {
            _tmpSpeechStyle = _stmt.getText(_columnIndexOfSpeechStyle);
          }
          final String _tmpRelationshipStance;
          if (_stmt.isNull(_columnIndexOfRelationshipStance)) {
            _tmpRelationshipStance = null;
          } else {
            _tmpRelationshipStance = _stmt.getText(_columnIndexOfRelationshipStance);
          }
          final String _tmpRelationshipStateSummary;
          if (_stmt.isNull(_columnIndexOfRelationshipStateSummary)) {
            _tmpRelationshipStateSummary = null;
          } else {
            _tmpRelationshipStateSummary = _stmt.getText(_columnIndexOfRelationshipStateSummary);
          }
          final Integer _tmpIsSystem;
          if (_stmt.isNull(_columnIndexOfIsSystem)) {
            _tmpIsSystem = null;
          } else {
            _tmpIsSystem = (int) (_stmt.getLong(_columnIndexOfIsSystem));
          }
          final String _tmpCreatorId;
          if (_stmt.isNull(_columnIndexOfCreatorId)) {
            _tmpCreatorId = null;
          } else {
            _tmpCreatorId = _stmt.getText(_columnIndexOfCreatorId);
          }
          final boolean _tmpIsChatted;
          final int _tmp;
          // A nonzero stored value becomes true, the same rule the list queries use.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsChatted));
          _tmpIsChatted = _tmp != 0;
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final long _tmpCachedAtMillis;
          _tmpCachedAtMillis = _stmt.getLong(_columnIndexOfCachedAtMillis);
          // The constructor order matches the insert column order.
          _result = new CharacterEntity(_tmpCharacterUid,_tmpName,_tmpGender,_tmpAvatarUrl,_tmpDescription,_tmpTagsJson,_tmpCategory,_tmpAge,_tmpJob,_tmpBackground,_tmpSoulJson,_tmpLoreJson,_tmpSpeechStyle,_tmpRelationshipStance,_tmpRelationshipStateSummary,_tmpIsSystem,_tmpCreatorId,_tmpIsChatted,_tmpCreatedAt,_tmpCachedAtMillis);
        } else {
          // An empty result is reported as null and not as an exception.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes the rows whose characterUid equals uid, inside a write transaction. No match is a
  // silent no-op, and a null uid deletes nothing because the comparison with NULL never holds.
  @Override
  public Object deleteByUid(final String uid, final Continuation<? super Unit> $completion) {
    // Filters on characterUid only, so every row with that uid is removed, not just the first one.
    final String _sql = "DELETE FROM characters WHERE characterUid = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uid);
        }
        // DELETE returns no rows. One step runs it to completion, and the affected row count is
        // not reported to the caller.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        // Closes the statement on both the success and the failure path.
        _stmt.close();
      }
    }, $completion);
  }

  // Removes every row from the table in one write transaction. It runs the same way on an already
  // empty table.
  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM characters";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step runs the whole DELETE. There are no placeholders, so nothing is bound
        // first.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        // Closed in finally, so an exception from step does not leave the statement open.
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because every column maps directly to text or integer and needs no type
  // converter. Adding a field with a custom type would require listing its converter here.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
