/*
 * Implements the app's Room database: it creates, drops and checks ten SQLite tables and gives out
 * one data-access object per area of the app. Room drives the open delegate built in
 * createOpenDelegate. It calls createAllTables on a new file, the migrate hooks around migrations,
 * onValidateSchema to compare each table on disk with the expected column list, and onOpen to
 * start change tracking. The same ten table names appear in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so a table added or renamed in
 * one place must be changed in all five. Each DAO accessor builds its implementation on the first
 * call and then returns that same instance.
 */
package com.lanbeza.appgschat

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * Concrete AppDatabase that Room instantiates. Every DAO implementation receives this instance as
 * its constructor argument, so the DAOs share one database and its connections.
 */
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized. The first call to messagesDao() constructs
   * MessagesDao_Impl once, even when several threads race, and every later call returns the cached
   * object. The seven fields below follow the same pattern for their DAOs.
   */
  private val _messagesDao: Lazy<MessagesDao> = lazy {
    MessagesDao_Impl(this)
  }

  private val _contactsDao: Lazy<ContactsDao> = lazy {
    ContactsDao_Impl(this)
  }

  private val _groupsDao: Lazy<GroupsDao> = lazy {
    GroupsDao_Impl(this)
  }

  private val _callsDao: Lazy<CallsDao> = lazy {
    CallsDao_Impl(this)
  }

  private val _statesDao: Lazy<StatesDao> = lazy {
    StatesDao_Impl(this)
  }

  private val _mediaDao: Lazy<MediaDao> = lazy {
    MediaDao_Impl(this)
  }

  private val _gasuriSessionsDao: Lazy<GasuriSessionsDao> = lazy {
    GasuriSessionsDao_Impl(this)
  }

  private val _myProfileDao: Lazy<MyProfileDao> = lazy {
    MyProfileDao_Impl(this)
  }

  /**
   * Builds the delegate Room uses when it opens the file: schema version 4 plus two identity
   * strings. The first string must stay byte-for-byte equal to the value written into
   * room_master_table in createAllTables, because Room compares the stored value with this one on
   * open.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "771f338f931548929184095afd3d8847", "de13099c2040d2fdf0ddcf8fd14be67d") {
      // Runs only when the database file has no schema yet. Each statement uses IF NOT EXISTS, so
      // running it against a file that already has some of these tables skips those tables instead
      // of failing. Every column here must match its TableInfo.Column entry in onValidateSchema in
      // type, nullability and primary-key membership, or validation rejects the schema on the next
      // open.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Boolean flags such as isRead and isDeleted are stored as INTEGER NOT NULL. Optional
        // fields such as mediaPath and the replyTo columns have no NOT NULL, which matches the
        // false notNull flags given for them during validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`messageId` TEXT NOT NULL, `chatId` TEXT NOT NULL, `senderId` TEXT NOT NULL, `senderRole` TEXT NOT NULL, `content` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `mediaPath` TEXT, `mediaType` TEXT, `isDeleted` INTEGER NOT NULL, `isContextInvocation` INTEGER NOT NULL, `status` TEXT NOT NULL, `replyToId` TEXT, `replyToPreview` TEXT, `replyToSender` TEXT, `isDeletedForAll` INTEGER NOT NULL, `reacciones` TEXT NOT NULL, PRIMARY KEY(`messageId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`phoneNumber` TEXT NOT NULL, `nombre` TEXT NOT NULL, `estadoPerfil` TEXT NOT NULL, `fotoPerfil` TEXT, `fechaNacimiento` TEXT, `mostrarCumple` INTEGER NOT NULL, `esFavorito` INTEGER NOT NULL, `estaBloqueado` INTEGER NOT NULL, `notificacionesActivas` INTEGER NOT NULL, `fechaAgregado` INTEGER NOT NULL, PRIMARY KEY(`phoneNumber`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`groupId` TEXT NOT NULL, `nombre` TEXT NOT NULL, `descripcion` TEXT NOT NULL, `fotoPerfil` TEXT, `adminId` TEXT NOT NULL, `creadoEn` INTEGER NOT NULL, `ultimoMensaje` TEXT NOT NULL, `ultimoMensajeTimestamp` INTEGER NOT NULL, PRIMARY KEY(`groupId`))")
        // group_members is the one table whose key is an INTEGER AUTOINCREMENT id. All the others
        // use a caller-supplied TEXT key, so SQLite assigns this id on insert and values are not
        // reused after deletes.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `group_members` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` TEXT NOT NULL, `memberId` TEXT NOT NULL, `memberName` TEXT NOT NULL, `isAdmin` INTEGER NOT NULL, `joinedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `calls` (`callId` TEXT NOT NULL, `contactId` TEXT NOT NULL, `contactName` TEXT NOT NULL, `tipo` TEXT NOT NULL, `duracion` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `isVideo` INTEGER NOT NULL, PRIMARY KEY(`callId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `states` (`stateId` TEXT NOT NULL, `authorId` TEXT NOT NULL, `authorName` TEXT NOT NULL, `content` TEXT NOT NULL, `type` TEXT NOT NULL, `mediaPath` TEXT, `timestamp` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `commentsCount` INTEGER NOT NULL, `isMyStatus` INTEGER NOT NULL, `isLikedByMe` INTEGER NOT NULL, `isSeen` INTEGER NOT NULL, PRIMARY KEY(`stateId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `state_comments` (`commentId` TEXT NOT NULL, `stateId` TEXT NOT NULL, `authorId` TEXT NOT NULL, `authorName` TEXT NOT NULL, `content` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`commentId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `media_items` (`mediaId` TEXT NOT NULL, `chatId` TEXT NOT NULL, `senderId` TEXT NOT NULL, `localPath` TEXT NOT NULL, `type` TEXT NOT NULL, `fileName` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `isUploaded` INTEGER NOT NULL, `serverUrl` TEXT, PRIMARY KEY(`mediaId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `gasuri_sessions` (`sessionId` TEXT NOT NULL, `nombre` TEXT NOT NULL, `ultimoMensaje` TEXT NOT NULL, `creadaEn` INTEGER NOT NULL, `ultimaActividad` INTEGER NOT NULL, PRIMARY KEY(`sessionId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `my_profile` (`phoneNumber` TEXT NOT NULL, `nombre` TEXT NOT NULL, `estadoPerfil` TEXT NOT NULL, `fotoPerfil` TEXT, `fechaNacimiento` TEXT, `mostrarCumple` INTEGER NOT NULL, `idioma` TEXT NOT NULL, `profileSlot` INTEGER NOT NULL, `privacidadEstado` TEXT NOT NULL, `contactosExcluidosEstado` TEXT NOT NULL, `contactosPermitidosEstado` TEXT NOT NULL, PRIMARY KEY(`phoneNumber`))")
        // room_master_table holds the schema identity hash. It is created after the entity tables,
        // in the same call, so a freshly built file contains both the tables and the hash
        // describing them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 keeps this table at a single row. Running
        // createAllTables again overwrites the stored hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '771f338f931548929184095afd3d8847')")
      }

      // Drops exactly the ten entity tables and leaves room_master_table alone. A later
      // createAllTables then rewrites its one row through INSERT OR REPLACE. IF EXISTS lets this
      // run on a partly built file without errors.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `messages`")
        connection.execSQL("DROP TABLE IF EXISTS `contacts`")
        connection.execSQL("DROP TABLE IF EXISTS `groups`")
        connection.execSQL("DROP TABLE IF EXISTS `group_members`")
        connection.execSQL("DROP TABLE IF EXISTS `calls`")
        connection.execSQL("DROP TABLE IF EXISTS `states`")
        connection.execSQL("DROP TABLE IF EXISTS `state_comments`")
        connection.execSQL("DROP TABLE IF EXISTS `media_items`")
        connection.execSQL("DROP TABLE IF EXISTS `gasuri_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `my_profile`")
      }

      // Nothing extra happens after the tables are first created. Any seed data would have to be
      // inserted here.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Hooks the invalidation tracker to the live connection on every open. Without this call,
      // writes would not notify observers of the tables listed in createInvalidationTracker.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step and removes FTS sync triggers, so migration SQL does not
      // run against leftover triggers.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // Left empty, so nothing runs after migrations beyond Room's own checks.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables one by one in a fixed order, starting with messages and ending with
      // my_profile. It returns at the first mismatch, so a bad messages table hides any problem in
      // contacts or later tables until the first one is resolved. It returns a valid result only
      // when all ten tables match.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // A LinkedHashMap keeps the columns in declaration order, which keeps the Expected text in
        // a failure message in the same order as the CREATE statement.
        val _columnsMessages: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The arguments are column name, declared type, notNull, primary-key position, default
        // value and origin. Here "TEXT", true, 1 means TEXT NOT NULL and the first (and only)
        // column of PRIMARY KEY(`messageId`).
        _columnsMessages.put("messageId", TableInfo.Column("messageId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("chatId", TableInfo.Column("chatId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("senderId", TableInfo.Column("senderId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("senderRole", TableInfo.Column("senderRole", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("content", TableInfo.Column("content", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isRead", TableInfo.Column("isRead", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // false, 0 marks mediaPath as nullable and outside the primary key, matching its plain
        // `mediaPath` TEXT declaration.
        _columnsMessages.put("mediaPath", TableInfo.Column("mediaPath", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("mediaType", TableInfo.Column("mediaType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isDeleted", TableInfo.Column("isDeleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isContextInvocation",
            TableInfo.Column("isContextInvocation", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("replyToId", TableInfo.Column("replyToId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("replyToPreview", TableInfo.Column("replyToPreview", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("replyToSender", TableInfo.Column("replyToSender", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isDeletedForAll", TableInfo.Column("isDeletedForAll", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("reacciones", TableInfo.Column("reacciones", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Both sets are left empty, so the expected messages table has no foreign keys and no
        // indices. The same holds for every table checked below.
        val _foreignKeysMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMessages: TableInfo = TableInfo("messages", _columnsMessages, _foreignKeysMessages,
            _indicesMessages)
        // read inspects the live table through the connection and builds a TableInfo from what
        // SQLite reports, so a column added or dropped by hand on disk shows up here.
        val _existingMessages: TableInfo = read(connection, "messages")
        // TableInfo.equals compares the table name, columns, foreign keys and indices. For
        // example, if an older file lacked `reacciones`, the found column map would have one entry
        // fewer and this branch would be taken.
        if (!_infoMessages.equals(_existingMessages)) {
          // The message names the table and its entity class, then prints the expected and found
          // TableInfo one after the other. Room reports this text when the schema on disk does not
          // match the code.
          return ValidationResult(false, """
              |messages(com.lanbeza.appgschat.MessageEntity).
              | Expected:
              |""".trimMargin() + _infoMessages + """
              |
              | Found:
              |""".trimMargin() + _existingMessages)
        }
        // contacts is keyed by phoneNumber (position 1). fotoPerfil and fechaNacimiento are its
        // only nullable columns.
        val _columnsContacts: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsContacts.put("phoneNumber", TableInfo.Column("phoneNumber", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("estadoPerfil", TableInfo.Column("estadoPerfil", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("fotoPerfil", TableInfo.Column("fotoPerfil", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("fechaNacimiento", TableInfo.Column("fechaNacimiento", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("mostrarCumple", TableInfo.Column("mostrarCumple", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("esFavorito", TableInfo.Column("esFavorito", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("estaBloqueado", TableInfo.Column("estaBloqueado", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("notificacionesActivas",
            TableInfo.Column("notificacionesActivas", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("fechaAgregado", TableInfo.Column("fechaAgregado", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysContacts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesContacts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoContacts: TableInfo = TableInfo("contacts", _columnsContacts, _foreignKeysContacts,
            _indicesContacts)
        val _existingContacts: TableInfo = read(connection, "contacts")
        if (!_infoContacts.equals(_existingContacts)) {
          return ValidationResult(false, """
              |contacts(com.lanbeza.appgschat.ContactEntity).
              | Expected:
              |""".trimMargin() + _infoContacts + """
              |
              | Found:
              |""".trimMargin() + _existingContacts)
        }
        // groups is keyed by groupId. fotoPerfil is its only nullable column, and the two
        // timestamps are INTEGER NOT NULL.
        val _columnsGroups: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGroups.put("groupId", TableInfo.Column("groupId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("descripcion", TableInfo.Column("descripcion", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("fotoPerfil", TableInfo.Column("fotoPerfil", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("adminId", TableInfo.Column("adminId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("creadoEn", TableInfo.Column("creadoEn", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("ultimoMensaje", TableInfo.Column("ultimoMensaje", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("ultimoMensajeTimestamp", TableInfo.Column("ultimoMensajeTimestamp",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGroups: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroups: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGroups: TableInfo = TableInfo("groups", _columnsGroups, _foreignKeysGroups,
            _indicesGroups)
        val _existingGroups: TableInfo = read(connection, "groups")
        if (!_infoGroups.equals(_existingGroups)) {
          return ValidationResult(false, """
              |groups(com.lanbeza.appgschat.GroupEntity).
              | Expected:
              |""".trimMargin() + _infoGroups + """
              |
              | Found:
              |""".trimMargin() + _existingGroups)
        }
        // group_members keys on the INTEGER id column. Validation records it only as primary-key
        // position 1 and says nothing about AUTOINCREMENT.
        val _columnsGroupMembers: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGroupMembers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("groupId", TableInfo.Column("groupId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("memberId", TableInfo.Column("memberId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("memberName", TableInfo.Column("memberName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("isAdmin", TableInfo.Column("isAdmin", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("joinedAt", TableInfo.Column("joinedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGroupMembers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroupMembers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGroupMembers: TableInfo = TableInfo("group_members", _columnsGroupMembers,
            _foreignKeysGroupMembers, _indicesGroupMembers)
        val _existingGroupMembers: TableInfo = read(connection, "group_members")
        if (!_infoGroupMembers.equals(_existingGroupMembers)) {
          return ValidationResult(false, """
              |group_members(com.lanbeza.appgschat.GroupMemberEntity).
              | Expected:
              |""".trimMargin() + _infoGroupMembers + """
              |
              | Found:
              |""".trimMargin() + _existingGroupMembers)
        }
        // calls keyed by callId. isVideo is an INTEGER flag, and duracion and timestamp are
        // INTEGER NOT NULL.
        val _columnsCalls: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCalls.put("callId", TableInfo.Column("callId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalls.put("contactId", TableInfo.Column("contactId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalls.put("contactName", TableInfo.Column("contactName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalls.put("tipo", TableInfo.Column("tipo", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalls.put("duracion", TableInfo.Column("duracion", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalls.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalls.put("isVideo", TableInfo.Column("isVideo", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCalls: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCalls: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCalls: TableInfo = TableInfo("calls", _columnsCalls, _foreignKeysCalls,
            _indicesCalls)
        val _existingCalls: TableInfo = read(connection, "calls")
        if (!_infoCalls.equals(_existingCalls)) {
          return ValidationResult(false, """
              |calls(com.lanbeza.appgschat.CallEntity).
              | Expected:
              |""".trimMargin() + _infoCalls + """
              |
              | Found:
              |""".trimMargin() + _existingCalls)
        }
        // states keyed by stateId. The counters likes and commentsCount and the three boolean
        // flags are all INTEGER NOT NULL, and mediaPath is the only nullable column.
        val _columnsStates: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsStates.put("stateId", TableInfo.Column("stateId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStates.put("authorId", TableInfo.Column("authorId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStates.put("authorName", TableInfo.Column("authorName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStates.put("content", TableInfo.Column("content", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStates.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStates.put("mediaPath", TableInfo.Column("mediaPath", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStates.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStates.put("likes", TableInfo.Column("likes", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStates.put("commentsCount", TableInfo.Column("commentsCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStates.put("isMyStatus", TableInfo.Column("isMyStatus", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStates.put("isLikedByMe", TableInfo.Column("isLikedByMe", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStates.put("isSeen", TableInfo.Column("isSeen", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStates: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStates: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStates: TableInfo = TableInfo("states", _columnsStates, _foreignKeysStates,
            _indicesStates)
        val _existingStates: TableInfo = read(connection, "states")
        if (!_infoStates.equals(_existingStates)) {
          return ValidationResult(false, """
              |states(com.lanbeza.appgschat.StateEntity).
              | Expected:
              |""".trimMargin() + _infoStates + """
              |
              | Found:
              |""".trimMargin() + _existingStates)
        }
        // state_comments holds stateId as a plain TEXT column. No foreign key ties it to states,
        // so comments can outlive the state they refer to.
        val _columnsStateComments: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsStateComments.put("commentId", TableInfo.Column("commentId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStateComments.put("stateId", TableInfo.Column("stateId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStateComments.put("authorId", TableInfo.Column("authorId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStateComments.put("authorName", TableInfo.Column("authorName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStateComments.put("content", TableInfo.Column("content", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStateComments.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStateComments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStateComments: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStateComments: TableInfo = TableInfo("state_comments", _columnsStateComments,
            _foreignKeysStateComments, _indicesStateComments)
        val _existingStateComments: TableInfo = read(connection, "state_comments")
        if (!_infoStateComments.equals(_existingStateComments)) {
          return ValidationResult(false, """
              |state_comments(com.lanbeza.appgschat.StateCommentEntity).
              | Expected:
              |""".trimMargin() + _infoStateComments + """
              |
              | Found:
              |""".trimMargin() + _existingStateComments)
        }
        // media_items keyed by mediaId. serverUrl is the only nullable column, and fileSize is an
        // INTEGER NOT NULL.
        val _columnsMediaItems: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsMediaItems.put("mediaId", TableInfo.Column("mediaId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaItems.put("chatId", TableInfo.Column("chatId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaItems.put("senderId", TableInfo.Column("senderId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaItems.put("localPath", TableInfo.Column("localPath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaItems.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaItems.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaItems.put("fileSize", TableInfo.Column("fileSize", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaItems.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaItems.put("isUploaded", TableInfo.Column("isUploaded", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaItems.put("serverUrl", TableInfo.Column("serverUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMediaItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMediaItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMediaItems: TableInfo = TableInfo("media_items", _columnsMediaItems,
            _foreignKeysMediaItems, _indicesMediaItems)
        val _existingMediaItems: TableInfo = read(connection, "media_items")
        if (!_infoMediaItems.equals(_existingMediaItems)) {
          return ValidationResult(false, """
              |media_items(com.lanbeza.appgschat.MediaItemEntity).
              | Expected:
              |""".trimMargin() + _infoMediaItems + """
              |
              | Found:
              |""".trimMargin() + _existingMediaItems)
        }
        // gasuri_sessions keyed by sessionId. All five columns are NOT NULL.
        val _columnsGasuriSessions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGasuriSessions.put("sessionId", TableInfo.Column("sessionId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGasuriSessions.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGasuriSessions.put("ultimoMensaje", TableInfo.Column("ultimoMensaje", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGasuriSessions.put("creadaEn", TableInfo.Column("creadaEn", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGasuriSessions.put("ultimaActividad", TableInfo.Column("ultimaActividad", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGasuriSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGasuriSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGasuriSessions: TableInfo = TableInfo("gasuri_sessions", _columnsGasuriSessions,
            _foreignKeysGasuriSessions, _indicesGasuriSessions)
        val _existingGasuriSessions: TableInfo = read(connection, "gasuri_sessions")
        if (!_infoGasuriSessions.equals(_existingGasuriSessions)) {
          return ValidationResult(false, """
              |gasuri_sessions(com.lanbeza.appgschat.GasuriSessionEntity).
              | Expected:
              |""".trimMargin() + _infoGasuriSessions + """
              |
              | Found:
              |""".trimMargin() + _existingGasuriSessions)
        }
        // my_profile is keyed by phoneNumber like contacts. It adds idioma, profileSlot and three
        // privacy TEXT columns, all NOT NULL, while fotoPerfil and fechaNacimiento stay nullable.
        val _columnsMyProfile: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsMyProfile.put("phoneNumber", TableInfo.Column("phoneNumber", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyProfile.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyProfile.put("estadoPerfil", TableInfo.Column("estadoPerfil", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyProfile.put("fotoPerfil", TableInfo.Column("fotoPerfil", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyProfile.put("fechaNacimiento", TableInfo.Column("fechaNacimiento", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyProfile.put("mostrarCumple", TableInfo.Column("mostrarCumple", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyProfile.put("idioma", TableInfo.Column("idioma", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyProfile.put("profileSlot", TableInfo.Column("profileSlot", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyProfile.put("privacidadEstado", TableInfo.Column("privacidadEstado", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyProfile.put("contactosExcluidosEstado",
            TableInfo.Column("contactosExcluidosEstado", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyProfile.put("contactosPermitidosEstado",
            TableInfo.Column("contactosPermitidosEstado", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMyProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMyProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMyProfile: TableInfo = TableInfo("my_profile", _columnsMyProfile,
            _foreignKeysMyProfile, _indicesMyProfile)
        val _existingMyProfile: TableInfo = read(connection, "my_profile")
        if (!_infoMyProfile.equals(_existingMyProfile)) {
          return ValidationResult(false, """
              |my_profile(com.lanbeza.appgschat.MyProfileEntity).
              | Expected:
              |""".trimMargin() + _infoMyProfile + """
              |
              | Found:
              |""".trimMargin() + _existingMyProfile)
        }
        // This point is reached only when all ten comparisons above were equal. A true result with
        // no message lets Room go on opening the database.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that records which tables change so observers can be told.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty: no table has an FTS shadow table and no view depends on these tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only the tables named here are watched. A new entity table left off this list would never
    // trigger an invalidation.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "messages", "contacts", "groups",
        "group_members", "calls", "states", "state_comments", "media_items", "gasuri_sessions",
        "my_profile")
  }

  /**
   * Deletes the rows of all ten tables but keeps the tables and room_master_table.
   */
  public override fun clearAllTables() {
    // The false argument tells performClear that there are no foreign keys to handle, which
    // matches the empty foreign-key sets checked in onValidateSchema.
    super.performClear(false, "messages", "contacts", "groups", "group_members", "calls", "states",
        "state_comments", "media_items", "gasuri_sessions", "my_profile")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that every required converter was supplied when the database is built.
   */
  protected override
      fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    // Each of the eight entries pairs a DAO interface with the list from its own implementation's
    // getRequiredConverters(). A new DAO needs a matching entry here.
    _typeConvertersMap.put(MessagesDao::class, MessagesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContactsDao::class, ContactsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GroupsDao::class, GroupsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CallsDao::class, CallsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(StatesDao::class, StatesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MediaDao::class, MediaDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GasuriSessionsDao::class, GasuriSessionsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MyProfileDao::class, MyProfileDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the returned set is always empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list and never reads autoMigrationSpecs. Any move to version 4 from an older
   * file therefore depends on migrations registered outside this method.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * The first call runs the lazy initializer above, and every later call returns the same
   * MessagesDao_Impl. The seven accessors below behave the same way for their DAOs.
   */
  public override fun messagesDao(): MessagesDao = _messagesDao.value

  public override fun contactsDao(): ContactsDao = _contactsDao.value

  public override fun groupsDao(): GroupsDao = _groupsDao.value

  public override fun callsDao(): CallsDao = _callsDao.value

  public override fun statesDao(): StatesDao = _statesDao.value

  public override fun mediaDao(): MediaDao = _mediaDao.value

  public override fun gasuriSessionsDao(): GasuriSessionsDao = _gasuriSessionsDao.value

  public override fun myProfileDao(): MyProfileDao = _myProfileDao.value
}
