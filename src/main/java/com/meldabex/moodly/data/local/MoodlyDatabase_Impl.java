/*
 * Defines how MoodlyDatabase's seven tables are created, dropped and checked, and which tables
 * change notifications watch. It also hands out one shared instance of each DAO. When a connection
 * opens, the open delegate creates the tables on a new file and compares the live schema against
 * the expected column maps in onValidateSchema. After that, onOpen starts change tracking. The
 * seven table names are repeated in the CREATE and DROP statements, in validation, in the
 * invalidation tracker and in clearAllTables, so adding or renaming a table means changing every
 * one of these places. Each DAO accessor builds its instance on first use and then returns the
 * same object to every caller.
 */
package com.meldabex.moodly.data.local;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class MoodlyDatabase_Impl extends MoodlyDatabase {
  // Null until characterDao() first runs. The field is volatile so a thread that reads it without
  // the lock sees a fully constructed DAO once another thread has stored it.
  private volatile CharacterDao _characterDao;

  // Same lazy, volatile cache as _characterDao, filled by chatDao().
  private volatile ChatDao _chatDao;

  // Filled once by messageDao() and shared by all callers afterwards.
  private volatile MessageDao _messageDao;

  // Filled once by chatSettingsSnapshotDao(). It is volatile for the same visibility reason as the
  // other DAO fields.
  private volatile ChatSettingsSnapshotDao _chatSettingsSnapshotDao;

  // Filled once by messageDeliveryDao(). It covers the outbox and sync tables only if its own
  // implementation reads them.
  private volatile MessageDeliveryDao _messageDeliveryDao;

  // The delegate carries schema version 1 and two hash strings. The first hash is the same value
  // that createAllTables stores in room_master_table, which ties an existing file to this exact
  // schema. The anonymous class below supplies every step of opening, creating and checking the
  // file.
  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The CREATE TABLE statements below are the schema of the entities listed in @Database, with
    // the column order of each entity and its primary key.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "44bbc8ef1a23476042c871494f6c13a3", "c7f2c6e81779c38f6af6641aa20da48d") {
      // Runs on a database that has no schema yet. IF NOT EXISTS turns each statement into a no-op
      // for a table that already exists, so running it a second time does not throw.
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // The primary key is characterUid alone, so writing a character with an existing uid
        // targets the same row. Columns from age to creatorId omit NOT NULL and may hold NULL.
        // isChatted and cachedAtMillis are required integers.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `characters` (`characterUid` TEXT NOT NULL, `name` TEXT NOT NULL, `gender` TEXT NOT NULL, `avatarUrl` TEXT NOT NULL, `description` TEXT NOT NULL, `tagsJson` TEXT NOT NULL, `category` TEXT NOT NULL, `age` INTEGER, `job` TEXT, `background` TEXT, `soulJson` TEXT, `loreJson` TEXT, `speechStyle` TEXT, `relationshipStance` TEXT, `relationshipStateSummary` TEXT, `isSystem` INTEGER, `creatorId` TEXT, `isChatted` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `cachedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`characterUid`))");
        // Holds one row per chatId, with the character's name and avatar stored in the row itself.
        // availability is the only column here that may be NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `chats` (`chatId` TEXT NOT NULL, `characterUid` TEXT NOT NULL, `characterName` TEXT NOT NULL, `characterAvatar` TEXT NOT NULL, `lastMessage` TEXT NOT NULL, `lastMessageTime` TEXT NOT NULL, `unreadCount` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `isOnline` INTEGER NOT NULL, `availability` TEXT, PRIMARY KEY(`chatId`))");
        // The key is the pair (chatId, messageId), in that order, so the same messageId can appear
        // in two chats without conflict. createdAt is TEXT here.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `messages` (`messageId` TEXT NOT NULL, `chatId` TEXT NOT NULL, `senderType` TEXT NOT NULL, `content` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `contentType` TEXT NOT NULL, `mediaUrl` TEXT, `interactionId` TEXT, `extraJson` TEXT, `isRead` INTEGER NOT NULL, `isProactive` INTEGER NOT NULL, PRIMARY KEY(`chatId`, `messageId`))");
        // Holds at most one settings row per chatId. voiceId is the only column that may be NULL,
        // and updatedAtMillis is a required INTEGER.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `chat_settings_snapshots` (`chatId` TEXT NOT NULL, `voiceId` TEXT, `voiceFrequency` TEXT NOT NULL, `imageViewMode` TEXT NOT NULL, `replyMode` TEXT NOT NULL, `stickerFrequency` TEXT NOT NULL, `pokeReceiveSuffix` TEXT NOT NULL, `pokeSendSuffix` TEXT NOT NULL, `chatBackground` TEXT NOT NULL, `updatedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`chatId`))");
        // Rows are keyed by (accountId, clientMessageId), so one client id can repeat across
        // accounts but not within one account. Unlike messages.createdAt, createdAt here is an
        // INTEGER.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `message_outbox` (`accountId` TEXT NOT NULL, `clientMessageId` TEXT NOT NULL, `chatId` TEXT NOT NULL, `requestJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `state` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `error` TEXT, PRIMARY KEY(`accountId`, `clientMessageId`))");
        // Holds one cursor string per (accountId, chatId) pair.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `message_sync_cursor` (`accountId` TEXT NOT NULL, `chatId` TEXT NOT NULL, `cursor` TEXT NOT NULL, PRIMARY KEY(`accountId`, `chatId`))");
        // The three-column key (accountId, chatId, messageId) allows one row per message per
        // account. deleted is a required INTEGER.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `message_sync_members` (`accountId` TEXT NOT NULL, `chatId` TEXT NOT NULL, `messageId` TEXT NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`accountId`, `chatId`, `messageId`))");
        // This table records which schema the file was created with. It is not part of the entity
        // tables dropped or cleared below.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row, so re-running table creation
        // overwrites the stored hash instead of adding a second row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '44bbc8ef1a23476042c871494f6c13a3')");
      }

      // Drops only the seven entity tables. room_master_table survives, and its single row is
      // replaced the next time createAllTables runs.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `characters`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `chats`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `messages`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `chat_settings_snapshots`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `message_outbox`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `message_sync_cursor`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `message_sync_members`");
      }

      // Nothing extra is done after the tables are first created. Seed data or triggers would go
      // here.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      // Registers this connection with the invalidation tracker. Without this call, writes would
      // not notify observers of the seven tables.
      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
      }

      // Removes full-text-search sync triggers before any migration touches the schema. No table
      // declared here is a full-text table.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // No post-migration work is needed with an empty migration set.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // For each of the seven tables, in the order they are created, this builds the expected
      // TableInfo and reads the live one with TableInfo.read. It returns a failure at the first
      // table that differs. The message names the table and its entity class and prints both the
      // expected and the found description.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // The initial capacity of 20 equals the number of columns below. It is only a sizing hint,
        // so a wrong number would not change the result.
        final Map<String, TableInfo.Column> _columnsCharacters = new HashMap<String, TableInfo.Column>(20);
        // The Column arguments are name, type affinity, NOT NULL flag, position in the primary key
        // (1 for the first key column, 0 for columns outside the key) and default value.
        // characterUid is therefore the whole key.
        _columnsCharacters.put("characterUid", new TableInfo.Column("characterUid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("gender", new TableInfo.Column("gender", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("tagsJson", new TableInfo.Column("tagsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Here notNull is false, matching the missing NOT NULL on age in the CREATE statement. If
        // only one of the two changed, validation would fail.
        _columnsCharacters.put("age", new TableInfo.Column("age", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("job", new TableInfo.Column("job", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("background", new TableInfo.Column("background", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("soulJson", new TableInfo.Column("soulJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("loreJson", new TableInfo.Column("loreJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("speechStyle", new TableInfo.Column("speechStyle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("relationshipStance", new TableInfo.Column("relationshipStance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("relationshipStateSummary", new TableInfo.Column("relationshipStateSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("isSystem", new TableInfo.Column("isSystem", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("creatorId", new TableInfo.Column("creatorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("isChatted", new TableInfo.Column("isChatted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharacters.put("cachedAtMillis", new TableInfo.Column("cachedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so the expected characters table declares no foreign keys and no
        // indices.
        final Set<TableInfo.ForeignKey> _foreignKeysCharacters = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesCharacters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCharacters = new TableInfo("characters", _columnsCharacters, _foreignKeysCharacters, _indicesCharacters);
        // Reads the columns, foreign keys and indices of the characters table as the opened file
        // actually has them.
        final TableInfo _existingCharacters = TableInfo.read(connection, "characters");
        // Equality compares columns by name together with affinity, nullability and key position.
        // A column whose type differs from the CREATE statement therefore fails here.
        if (!_infoCharacters.equals(_existingCharacters)) {
          return new RoomOpenDelegate.ValidationResult(false, "characters(com.meldabex.moodly.data.local.CharacterEntity).\n"
                  + " Expected:\n" + _infoCharacters + "\n"
                  + " Found:\n" + _existingCharacters);
        }
        // Ten entries for the ten chats columns. Only chatId has a non-zero key position.
        final Map<String, TableInfo.Column> _columnsChats = new HashMap<String, TableInfo.Column>(10);
        _columnsChats.put("chatId", new TableInfo.Column("chatId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("characterUid", new TableInfo.Column("characterUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("characterName", new TableInfo.Column("characterName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("characterAvatar", new TableInfo.Column("characterAvatar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("lastMessage", new TableInfo.Column("lastMessage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("lastMessageTime", new TableInfo.Column("lastMessageTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // availability is the one nullable chats column, mirroring the CREATE statement.
        _columnsChats.put("availability", new TableInfo.Column("availability", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysChats = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesChats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChats = new TableInfo("chats", _columnsChats, _foreignKeysChats, _indicesChats);
        final TableInfo _existingChats = TableInfo.read(connection, "chats");
        if (!_infoChats.equals(_existingChats)) {
          return new RoomOpenDelegate.ValidationResult(false, "chats(com.meldabex.moodly.data.local.ChatEntity).\n"
                  + " Expected:\n" + _infoChats + "\n"
                  + " Found:\n" + _existingChats);
        }
        // Eleven columns. Two of them, chatId and messageId, form the key.
        final Map<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(11);
        // Key position 2 places messageId after chatId, matching PRIMARY KEY(chatId, messageId).
        // The order of the put calls does not matter, because the map is keyed by name and the
        // position carries the key order.
        _columnsMessages.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("chatId", new TableInfo.Column("chatId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("senderType", new TableInfo.Column("senderType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("mediaUrl", new TableInfo.Column("mediaUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("interactionId", new TableInfo.Column("interactionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("extraJson", new TableInfo.Column("extraJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("isProactive", new TableInfo.Column("isProactive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(0);
        // As in the other tables, the expected messages table declares no foreign keys or indices.
        final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final TableInfo _existingMessages = TableInfo.read(connection, "messages");
        if (!_infoMessages.equals(_existingMessages)) {
          return new RoomOpenDelegate.ValidationResult(false, "messages(com.meldabex.moodly.data.local.MessageEntity).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        // Ten columns. chatId is the whole key, so there is at most one snapshot per chat.
        final Map<String, TableInfo.Column> _columnsChatSettingsSnapshots = new HashMap<String, TableInfo.Column>(10);
        _columnsChatSettingsSnapshots.put("chatId", new TableInfo.Column("chatId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // voiceId expects notNull false, matching its bare TEXT declaration.
        _columnsChatSettingsSnapshots.put("voiceId", new TableInfo.Column("voiceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatSettingsSnapshots.put("voiceFrequency", new TableInfo.Column("voiceFrequency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatSettingsSnapshots.put("imageViewMode", new TableInfo.Column("imageViewMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatSettingsSnapshots.put("replyMode", new TableInfo.Column("replyMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatSettingsSnapshots.put("stickerFrequency", new TableInfo.Column("stickerFrequency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatSettingsSnapshots.put("pokeReceiveSuffix", new TableInfo.Column("pokeReceiveSuffix", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatSettingsSnapshots.put("pokeSendSuffix", new TableInfo.Column("pokeSendSuffix", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatSettingsSnapshots.put("chatBackground", new TableInfo.Column("chatBackground", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatSettingsSnapshots.put("updatedAtMillis", new TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysChatSettingsSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesChatSettingsSnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatSettingsSnapshots = new TableInfo("chat_settings_snapshots", _columnsChatSettingsSnapshots, _foreignKeysChatSettingsSnapshots, _indicesChatSettingsSnapshots);
        final TableInfo _existingChatSettingsSnapshots = TableInfo.read(connection, "chat_settings_snapshots");
        if (!_infoChatSettingsSnapshots.equals(_existingChatSettingsSnapshots)) {
          return new RoomOpenDelegate.ValidationResult(false, "chat_settings_snapshots(com.meldabex.moodly.data.local.ChatSettingsSnapshotEntity).\n"
                  + " Expected:\n" + _infoChatSettingsSnapshots + "\n"
                  + " Found:\n" + _existingChatSettingsSnapshots);
        }
        // Eight columns. The key is accountId at position 1 followed by clientMessageId at
        // position 2.
        final Map<String, TableInfo.Column> _columnsMessageOutbox = new HashMap<String, TableInfo.Column>(8);
        _columnsMessageOutbox.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageOutbox.put("clientMessageId", new TableInfo.Column("clientMessageId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageOutbox.put("chatId", new TableInfo.Column("chatId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageOutbox.put("requestJson", new TableInfo.Column("requestJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // INTEGER affinity is expected for outbox createdAt. A file that stores it as TEXT, as
        // messages does, fails validation here.
        _columnsMessageOutbox.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageOutbox.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageOutbox.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // error is the only nullable outbox column.
        _columnsMessageOutbox.put("error", new TableInfo.Column("error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysMessageOutbox = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMessageOutbox = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageOutbox = new TableInfo("message_outbox", _columnsMessageOutbox, _foreignKeysMessageOutbox, _indicesMessageOutbox);
        final TableInfo _existingMessageOutbox = TableInfo.read(connection, "message_outbox");
        if (!_infoMessageOutbox.equals(_existingMessageOutbox)) {
          return new RoomOpenDelegate.ValidationResult(false, "message_outbox(com.meldabex.moodly.data.local.MessageOutboxEntity).\n"
                  + " Expected:\n" + _infoMessageOutbox + "\n"
                  + " Found:\n" + _existingMessageOutbox);
        }
        // Three columns. The cursor value itself is not part of the key.
        final Map<String, TableInfo.Column> _columnsMessageSyncCursor = new HashMap<String, TableInfo.Column>(3);
        _columnsMessageSyncCursor.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageSyncCursor.put("chatId", new TableInfo.Column("chatId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageSyncCursor.put("cursor", new TableInfo.Column("cursor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysMessageSyncCursor = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMessageSyncCursor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageSyncCursor = new TableInfo("message_sync_cursor", _columnsMessageSyncCursor, _foreignKeysMessageSyncCursor, _indicesMessageSyncCursor);
        final TableInfo _existingMessageSyncCursor = TableInfo.read(connection, "message_sync_cursor");
        if (!_infoMessageSyncCursor.equals(_existingMessageSyncCursor)) {
          return new RoomOpenDelegate.ValidationResult(false, "message_sync_cursor(com.meldabex.moodly.data.local.MessageSyncCursorEntity).\n"
                  + " Expected:\n" + _infoMessageSyncCursor + "\n"
                  + " Found:\n" + _existingMessageSyncCursor);
        }
        // Four columns. Three of them make up the key.
        final Map<String, TableInfo.Column> _columnsMessageSyncMembers = new HashMap<String, TableInfo.Column>(4);
        _columnsMessageSyncMembers.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageSyncMembers.put("chatId", new TableInfo.Column("chatId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 3 makes messageId the last of the three key columns, after accountId and
        // chatId.
        _columnsMessageSyncMembers.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        // deleted is required and outside the key, so marking a member changes this one column in
        // place.
        _columnsMessageSyncMembers.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysMessageSyncMembers = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMessageSyncMembers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageSyncMembers = new TableInfo("message_sync_members", _columnsMessageSyncMembers, _foreignKeysMessageSyncMembers, _indicesMessageSyncMembers);
        final TableInfo _existingMessageSyncMembers = TableInfo.read(connection, "message_sync_members");
        if (!_infoMessageSyncMembers.equals(_existingMessageSyncMembers)) {
          return new RoomOpenDelegate.ValidationResult(false, "message_sync_members(com.meldabex.moodly.data.local.MessageSyncMemberEntity).\n"
                  + " Expected:\n" + _infoMessageSyncMembers + "\n"
                  + " Found:\n" + _existingMessageSyncMembers);
        }
        // Reached only when all seven tables matched their expected descriptions.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  // Both maps are empty because no table has a full-text shadow table and no view is declared. The
  // tracker watches the seven tables listed, and a table left out of this list would never notify
  // its observers.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "characters", "chats", "messages", "chat_settings_snapshots", "message_outbox", "message_sync_cursor", "message_sync_members");
  }

  // Deletes all rows from the seven entity tables. The false argument tells it that no foreign
  // keys are involved, which matches the empty foreign-key sets used in validation.
  @Override
  public void clearAllTables() {
    super.performClear(false, "characters", "chats", "messages", "chat_settings_snapshots", "message_outbox", "message_sync_cursor", "message_sync_members");
  }

  // Maps each DAO interface to the converter classes its implementation reports needing. This lets
  // converters be checked per DAO. Each DAO's list comes from its own implementation class.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CharacterDao.class, CharacterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChatDao.class, ChatDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessageDao.class, MessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChatSettingsSnapshotDao.class, ChatSettingsSnapshotDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessageDeliveryDao.class, MessageDeliveryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty, because no auto-migration specs are declared.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns a new empty list, so every schema change must come from explicitly supplied
  // migrations.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Uses double-checked locking. The first null check skips the lock once the DAO exists. The
  // second check inside the lock stops two threads that both saw null from building two instances.
  // The DAO receives this database as its constructor argument.
  @Override
  public CharacterDao characterDao() {
    if (_characterDao != null) {
      return _characterDao;
    } else {
      synchronized(this) {
        if(_characterDao == null) {
          _characterDao = new CharacterDao_Impl(this);
        }
        return _characterDao;
      }
    }
  }

  // Uses the same double-checked pattern as characterDao(), locking on this database object.
  @Override
  public ChatDao chatDao() {
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          _chatDao = new ChatDao_Impl(this);
        }
        return _chatDao;
      }
    }
  }

  // Uses the same pattern. All accessors lock on the same object, so building one DAO briefly
  // blocks callers waiting to build another.
  @Override
  public MessageDao messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  // Uses the same lazy, single-instance pattern for the per-chat settings DAO.
  @Override
  public ChatSettingsSnapshotDao chatSettingsSnapshotDao() {
    if (_chatSettingsSnapshotDao != null) {
      return _chatSettingsSnapshotDao;
    } else {
      synchronized(this) {
        if(_chatSettingsSnapshotDao == null) {
          _chatSettingsSnapshotDao = new ChatSettingsSnapshotDao_Impl(this);
        }
        return _chatSettingsSnapshotDao;
      }
    }
  }

  // Uses the same lazy, single-instance pattern. Once built, the instance is returned without
  // taking the lock.
  @Override
  public MessageDeliveryDao messageDeliveryDao() {
    if (_messageDeliveryDao != null) {
      return _messageDeliveryDao;
    } else {
      synchronized(this) {
        if(_messageDeliveryDao == null) {
          _messageDeliveryDao = new MessageDeliveryDao_Impl(this);
        }
        return _messageDeliveryDao;
      }
    }
  }
}
