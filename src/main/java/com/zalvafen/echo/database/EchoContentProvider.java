/*
 * Serves the app's local SQLite store through a ContentProvider and scopes every row to the number
 * saved under the "viceNumber" preference. A static UriMatcher turns paths under one authority
 * into integer codes. Each CRUD method switches on that code to pick a table and, for queries, a
 * projection map and a default sort order. insert writes the current number into the vicenumber
 * column. query, update and delete add "vicenumber=?" to the caller's selection and bind that
 * number as the last argument. DatabaseHelper, shared across the process, builds and migrates the
 * schema, and successful writes notify observers of the URI that was used.
 */
package com.zalvafen.echo.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.util.LogUtil;
import com.zalvafen.echo.util.PreferenceStore;

import java.util.HashMap;

public class EchoContentProvider extends ContentProvider {

    /**
     * Static, so every instance of this provider in the process shares it. delete, insert and
     * update do their database calls inside it; query does not take it.
     */
    private static final Object lock = new Object();
    /**
     * Shared by all instances and filled once by the static block below. A URI that matches no
     * registered path returns UriMatcher.NO_MATCH (-1).
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set in onCreate from the DatabaseHelper singleton, so every operation needs onCreate to have
     * run first.
     */
    private DatabaseHelper dbHelper;

    /**
     * These are the SQL table names, and the URI paths registered below do not always match them.
     * For example, path "czrecord" reaches the "recharge" table, "call" reaches "calllocal" and
     * "thread" reaches "threads".
     */
    public static final String smsTable = "sms";
    public static final String threadsTable = "threads";
    public static final String callLocalTable = "calllocal";
    public static final String groupsTable = "groups";
    public static final String contactTable = "contact";
    public static final String contactIndexTable = "contact_index";

    /**
     * 充值记录表
     */
    private static final String rechargeTable = "recharge";

    /**
     * 呼叫记录表
     */
    private static final String callRecordTable = "callrecord";

    /**
     * 消息列表表
     */
    public static final String msgRecordTable = "msgrecord";

    /**
     * 黑名单
     */
    private static final String blackRecordTable = "blackrecord";

    /**
     * Each code only has to differ from the others. Each pair covers the collection path and its
     * "/#" form with a numeric id. The switches below handle only the collection codes, so an id
     * URI such as "sms/5" matches but falls to the default branch and throws.
     */
    private static final int groupsMatch = 10;
    private static final int groupIdMatch = 11;
    private static final int contactMatch = 8;
    private static final int contactIdMatch = 9;
    private static final int rechargeMatch = 0;
    private static final int rechargeIdMatch = 1;
    private static final int callRecordMatch = 2;
    private static final int callRecordIdMatch = 3;
    private static final int msgRecordMatch = 4;
    private static final int msgRecordIdMatch = 5;
    private static final int blackRecordMatch = 6;
    private static final int blackRecordIdMatch = 7;

    private static final int smsMatch = 12;
    private static final int smsIdMatch = 13;
    private static final int threadMatch = 14;
    private static final int threadIdMatch = 15;
    private static final int callLocalMatch = 16;
    private static final int callLocalIdMatch = 17;

    static {
        // Every path shares one authority. "#" matches a single segment made only of digits, so
        // "contact/12" gets contactIdMatch but "contact/abc" gets NO_MATCH.
        uriMatcher.addURI("com.zalvafen.echo.provider", "call", callLocalMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "call/#", callLocalIdMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "groups", groupsMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "groups/#", groupIdMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "contact", contactMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "contact/#", contactIdMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "czrecord", rechargeMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "czrecord/#", rechargeIdMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "callrecord", callRecordMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "callrecord/#", callRecordIdMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "msgrecord", msgRecordMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "msgrecord/#", msgRecordIdMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "blackrecord", blackRecordMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "blackrecord/#", blackRecordIdMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "sms", smsMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "sms/#", smsIdMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "thread", threadMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "thread/#", threadIdMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "call", callLocalMatch);
        uriMatcher.addURI("com.zalvafen.echo.provider", "call/#", callLocalIdMatch);

    }

    /**
     * Identity maps from requested column names to table columns, handed to SQLiteQueryBuilder in
     * query. A null projection selects exactly the mapped columns, so vicenumber and other
     * unmapped columns, such as contact's spelling fields, are never returned that way.
     */
    private static HashMap<String, String> callLocalProjection;
    private static HashMap<String, String> rechargeProjection;
    private static HashMap<String, String> callRecordProjection;
    private static HashMap<String, String> msgRecordProjection;
    private static HashMap<String, String> blackRecordProjection;
    public static HashMap<String, String> contactProjection;
    public static HashMap<String, String> groupsProjection;
    private static HashMap<String, String> smsProjection;
    private static HashMap<String, String> threadsProjection;

    static {
        callLocalProjection = new HashMap<String, String>();
        callLocalProjection.put("_id", "_id");
        callLocalProjection.put("date", "date");
        callLocalProjection.put("duration", "duration");
        callLocalProjection.put("number", "number");
        callLocalProjection.put("type", "type");
        callLocalProjection.put("contactname", "contactname");

        rechargeProjection = new HashMap<String, String>();
        rechargeProjection.put("_id", "_id");
        rechargeProjection.put("content", "content");
        rechargeProjection.put("date", "date");
        rechargeProjection.put("money", "money");

        callRecordProjection = new HashMap<String, String>();
        callRecordProjection.put("_id", "_id");
        callRecordProjection.put("date", "date");
        callRecordProjection.put("long", "long");
        callRecordProjection.put("phone", "phone");
        callRecordProjection.put("type", "type");
        callRecordProjection.put("contactname", "contactname");

        msgRecordProjection = new HashMap<String, String>();
        msgRecordProjection.put("_id", "_id");
        msgRecordProjection.put("content", "content");
        msgRecordProjection.put("lastreceiveid", "lastreceiveid");
        msgRecordProjection.put("msgid", "msgid");
        msgRecordProjection.put("time", "time");
        msgRecordProjection.put("title", "title");
        msgRecordProjection.put("type", "type");

        blackRecordProjection = new HashMap<String, String>();
        blackRecordProjection.put("_id", "_id");
        blackRecordProjection.put("listType", "listType");
        blackRecordProjection.put("mobile", "mobile");

        contactProjection = new HashMap<String, String>();
        contactProjection.put("_id", "_id");
        contactProjection.put("imgpath", "imgpath");
        contactProjection.put("name", "name");
        contactProjection.put("data", "data");
        contactProjection.put("data1", "data1");
        contactProjection.put("data2", "data2");
        contactProjection.put("data3", "data3");
        contactProjection.put("data4", "data4");
        contactProjection.put("data5", "data5");
        contactProjection.put("data6", "data6");
        contactProjection.put("groupid", "groupid");
        contactProjection.put("firstalpha", "firstalpha");
        contactProjection.put("cotactids", "cotactids");

        groupsProjection = new HashMap<String, String>();
        groupsProjection.put("_id", "_id");
        groupsProjection.put("title", "title");
        groupsProjection.put("contactcount", "contactcount");
        groupsProjection.put("pinyin", "pinyin");

        smsProjection = new HashMap<String, String>();
        smsProjection.put("_id", "_id");
        smsProjection.put("number", "number");
        smsProjection.put("body", "body");
        smsProjection.put("date", "date");
        smsProjection.put("error", "error");
        smsProjection.put("m_size", "m_size");
        smsProjection.put("read", "read");
        smsProjection.put("service_center", "service_center");
        smsProjection.put("thread_id", "thread_id");
        smsProjection.put("type", "type");

        threadsProjection = new HashMap<String, String>();
        threadsProjection.put("_id", "_id");
        threadsProjection.put("number", "number");
        threadsProjection.put("date", "date");
        threadsProjection.put("error", "error");
        threadsProjection.put("message_count", "message_count");
        threadsProjection.put("unreadcount", "unreadcount");
        threadsProjection.put("snippest", "snippest");
    }

    /**
     * Opens and migrates the database. Because there is a single instance per process, every
     * provider instance works on the same connection pool.
     */
    protected static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Bumping this makes SQLiteOpenHelper call onUpgrade on the first open of an older file.
         * The switch there handles old versions 8 and 9 in place and rebuilds anything older.
         */
        private static final int databaseVersion = 10;
        private static final String databaseName = "echo.db";
        /**
         * Created on first use and kept for the life of the process.
         */
        private static DatabaseHelper instance;

        private DatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion);
        }

        /**
         * The synchronized keyword stops two threads from both seeing null and building two
         * helpers. The first context passed is the one the helper keeps.
         */
        public static synchronized DatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }
            return instance;
        }

        /**
         * Runs only when the database file has no version yet, or when onUpgrade calls it after
         * dropping tables. IF NOT EXISTS lets that second call leave any surviving table alone.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(rechargeTable).append(" (")
                    .append("_id").append(" INTEGER PRIMARY KEY ,")
                    .append("content").append(" TEXT , ").append("date")
                    .append(" TEXT , ").append("vicenumber").append(" TEXT , ")
                    .append("money").append(" TEXT").append(");");

            StringBuilder sql2 = new StringBuilder();
            sql2.append("CREATE TABLE IF NOT EXISTS ").append(callRecordTable).append(" (")
                    .append("_id").append(" INTEGER PRIMARY KEY ,")
                    .append("date").append(" TEXT , ").append("long")
                    .append(" TEXT , ").append("phone").append(" TEXT , ")
                    .append("type").append(" TEXT , ")
                    .append("vicenumber").append(" TEXT , ")
                    .append("contactname").append(" TEXT").append(");");

            // msgid, not _id, is the INTEGER PRIMARY KEY and so aliases the rowid. The id that
            // insert returns and appends to the result URI is therefore the msgid value, while _id
            // is an ordinary column.
            StringBuilder sql5 = new StringBuilder();
            sql5.append("CREATE TABLE IF NOT EXISTS ").append(msgRecordTable).append(" (")
                    .append("_id").append(" INTEGER , ")
                    .append("msgid").append(" INTEGER PRIMARY KEY , ")
                    .append("content").append(" TEXT , ")
                    .append("type").append(" TEXT , ")
                    .append("lastreceiveid").append(" INTEGER , ")
                    .append("time").append(" TEXT , ")
                    .append("vicenumber").append(" TEXT , ")
                    .append("title").append(" TEXT").append(");");

            StringBuilder sql6 = new StringBuilder();
            sql6.append("CREATE TABLE IF NOT EXISTS ").append(blackRecordTable).append(" (")
                    .append("_id").append(" INTEGER PRIMARY KEY, ")
                    .append("listType").append(" TEXT , ")
                    .append("vicenumber").append(" TEXT , ")
                    .append("mobile").append(" TEXT").append(");");

            // server_id is UNIQUE here. Inserting an sms row with a server_id that already exists
            // fails: db.insert returns -1 and insert hands back null without notifying anyone.
            StringBuilder sql7 = new StringBuilder();
            sql7.append("CREATE TABLE IF NOT EXISTS ").append(smsTable).append(" (")
                    .append("_id").append(" INTEGER PRIMARY KEY, ")
                    .append("number").append(" TEXT , ").append("body")
                    .append(" TEXT , ").append("date").append(" INTEGER , ")
                    .append("error").append(" TEXT , ").append("m_size")
                    .append(" INTEGER , ").append("read").append(" INTEGER , ")
                    .append("service_center").append(" TEXT , ").append("type")
                    .append(" TEXT , ").append("thread_id").append(" INTEGER, ")
                    .append("vicenumber").append(" TEXT , ")
                    .append("server_id").append(" INTEGER UNIQUE , ")
                    .append("sys_id").append(" INTEGER").append(");");

            // unreadcount defaults to 0 when a caller inserts a thread without it. Because it is
            // NOT NULL, putting an explicit null in it fails.
            StringBuilder sql8 = new StringBuilder();
            sql8.append("CREATE TABLE IF NOT EXISTS ").append(threadsTable).append(" (")
                    .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("number").append(" TEXT , ").append("date")
                    .append(" INTEGER , ").append("error").append(" TEXT , ")
                    .append("message_count").append(" INTEGER , ")
                    .append("unreadcount")
                    .append(" INTEGER NOT NULL DEFAULT 0 , ")
                    .append("vicenumber").append(" TEXT , ")
                    .append("snippest").append(" TEXT").append(");");

            StringBuilder sql9 = new StringBuilder();
            sql9.append("CREATE TABLE IF NOT EXISTS ").append(callLocalTable).append(" (")
                    .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("date").append(" INTEGER , ")
                    .append("duration").append(" INTEGER , ")
                    .append("number").append(" TEXT , ").append("body")
                    .append(" TEXT , ").append("type").append(" TEXT, ")
                    .append("vicenumber").append(" TEXT , ")
                    .append("contactname").append(" TEXT").append(");");

            // title is UNIQUE across the whole table and vicenumber is not part of the constraint.
            // Two numbers therefore cannot each hold a group with the same title; the second
            // insert fails and returns null.
            StringBuilder sql10 = new StringBuilder();
            sql10.append("CREATE TABLE IF NOT EXISTS ").append(groupsTable).append(" (")
                    .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("contactcount").append(" INTEGER , ")
                    .append("pinyin").append(" TEXT , ")
                    .append("vicenumber").append(" TEXT , ")
                    .append("title").append(" TEXT UNIQUE").append(");");

            // groupid has no declared type, so SQLite keeps each value with whatever type it was
            // given. The VARCHAR lengths are not enforced by SQLite.
            StringBuilder sql11 = new StringBuilder();
            sql11.append("CREATE TABLE IF NOT EXISTS ").append(contactTable).append(" (")
                    .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("data").append(" VARCHAR(60) , ")
                    .append("data1").append(" VARCHAR(60) , ")
                    .append("data2").append(" VARCHAR(60) , ")
                    .append("data3").append(" VARCHAR(60) , ")
                    .append("data4").append(" VARCHAR(60) , ")
                    .append("data5").append(" VARCHAR(60) , ")
                    .append("data6").append(" VARCHAR(60) , ")
                    .append("groupid").append("  , ")
                    .append("imgpath").append(" VARCHAR(60), ")
                    .append("cotactids").append(" VARCHAR(100)  , ")
                    .append("firstalpha").append(" VARCHAR(100) , ")
                    .append("name").append(" VARCHAR(100) , ")
                    .append("firstspell").append(" VARCHAR(60) , ")
                    .append("firstnumber").append(" VARCHAR(60) , ")
                    .append("fullspell").append(" VARCHAR(60) , ")
                    .append("fullspellnumber").append(" VARCHAR(60) , ")
                    .append("vicenumber").append(" TEXT , ")
                    .append("tempfullSpell").append(" VARCHAR(60)").append("  , ")
                    .append("firstletter").append(" VARCHAR(60) ").append(");");

            // No table refers to another, so these statements need no particular order.
            db.execSQL(sql2.toString());
            db.execSQL(sql.toString());
            db.execSQL(sql5.toString());
            db.execSQL(sql6.toString());
            db.execSQL(sql7.toString());
            db.execSQL(sql8.toString());
            db.execSQL(sql9.toString());
            db.execSQL(sql10.toString());
            db.execSQL(sql11.toString());

            // No URI in the matcher points at uploadsms, so this provider cannot read or write it.
            // The upgrade path never drops it either, so its rows survive a rebuild.
            db.execSQL("CREATE  TABLE  IF NOT EXISTS uploadsms (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , answerNumber VARCHAR, viceNumber VARCHAR, recieverNumber VARCHAR, sendTime VARCHAR, upload_state INTEGER)");
        }

        /**
         * 从8版本升级时为各表加vicenumber字段，并用tempViceNumber填充已有数据；8以前的版本重建所有表
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Case 8 has no break and falls into case 9. From version 8 this adds vicenumber,
            // backfills it and then adds server_id; from version 9 it only adds server_id.
            switch (oldVersion) {

                case 8:
                    // 增加vicenumber字段
                    db.execSQL("ALTER TABLE " + rechargeTable + " ADD COLUMN vicenumber TEXT");
                    db.execSQL("ALTER TABLE " + callRecordTable + " ADD COLUMN vicenumber TEXT");
                    db.execSQL("ALTER TABLE " + msgRecordTable + " ADD COLUMN vicenumber TEXT");
                    db.execSQL("ALTER TABLE " + blackRecordTable + " ADD COLUMN vicenumber TEXT");
                    db.execSQL("ALTER TABLE " + smsTable + " ADD COLUMN vicenumber TEXT");
                    db.execSQL("ALTER TABLE " + threadsTable + " ADD COLUMN vicenumber TEXT");
                    db.execSQL("ALTER TABLE " + callLocalTable + " ADD COLUMN vicenumber TEXT");
                    db.execSQL("ALTER TABLE " + groupsTable + " ADD COLUMN vicenumber TEXT");
                    db.execSQL("ALTER TABLE " + contactTable + " ADD COLUMN vicenumber TEXT");

                    // 用tempViceNumber填充已有数据
                    String tempViceNumber = new PreferenceStore(MyApplication.getInstance()).getString("tempViceNumber", "");
                    if (!TextUtils.isEmpty(tempViceNumber)) {
                        ContentValues cv = new ContentValues();
                        cv.put("vicenumber", tempViceNumber);
                        // A null where clause updates every row, so all rows that existed before
                        // the upgrade go to the single stored number.
                        db.update(rechargeTable, cv, null, null);
                        db.update(callRecordTable, cv, null, null);
                        db.update(msgRecordTable, cv, null, null);
                        db.update(blackRecordTable, cv, null, null);
                        db.update(smsTable, cv, null, null);
                        db.update(threadsTable, cv, null, null);
                        db.update(callLocalTable, cv, null, null);
                        db.update(groupsTable, cv, null, null);
                        db.update(contactTable, cv, null, null);
                    }
                    // 继续执行9版本的升级
                case 9:
                    // SQLite's ALTER TABLE ADD COLUMN cannot carry a UNIQUE constraint. On an
                    // upgraded database, server_id therefore lacks the uniqueness that onCreate
                    // gives a new one.
                    db.execSQL("ALTER TABLE " + smsTable + " ADD COLUMN server_id INTEGER");
                    break;

                default:
                    // 10及以上版本无需升级
                    if (oldVersion >= 8) {
                        break;
                    }
                    // 8以前的版本直接重建表
                    db.execSQL("DROP TABLE IF EXISTS " + rechargeTable);
                    db.execSQL("DROP TABLE IF EXISTS " + callRecordTable);
                    db.execSQL("DROP TABLE IF EXISTS " + msgRecordTable);
                    db.execSQL("DROP TABLE IF EXISTS " + contactTable);
                    db.execSQL("DROP TABLE IF EXISTS " + groupsTable);

                    db.execSQL("DROP TABLE IF EXISTS " + callLocalTable);
                    db.execSQL("DROP TABLE IF EXISTS " + threadsTable);
                    db.execSQL("DROP TABLE IF EXISTS " + smsTable);
                    db.execSQL("DROP TABLE IF EXISTS " + blackRecordTable);
                    // Rebuilds the nine dropped tables at the current layout. uploadsms is not
                    // dropped here, so CREATE IF NOT EXISTS skips it.
                    onCreate(db);
                    break;
            }

        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        // 拼接条件
        StringBuilder sb = new StringBuilder();
        String where = null;
        String[] sArgs = null;

        // With no selection, the only filter is the current number, so the call removes every row
        // of that number in the chosen table.
        if (selection == null) {
            sb.append("vicenumber=?");
        } else {
            sb.append("(").append(selection).append(")").append(" and ").append("vicenumber").append("=?");
        }

        // 拼接条件参数
        if ((selectionArgs == null) || (selectionArgs.length == 0)) {
            sArgs = new String[1];
        } else {
            sArgs = new String[selectionArgs.length + 1];
            for (int i = 0; i < selectionArgs.length; i++) {
                sArgs[i] = selectionArgs[i];
            }
        }

        // 拼接条件参数--加入当前登录的vicenumber
        PreferenceStore preferenceStore = new PreferenceStore(MyApplication.getInstance());
        // The preference is read on every call, so changing the chosen number changes which rows
        // the next call touches. The default "" matches rows whose vicenumber is the empty string,
        // never NULL ones.
        String chooseNumber = preferenceStore.getString("viceNumber", "");
        sArgs[sArgs.length - 1] = chooseNumber;

        where = sb.toString();

        // Holding the same static lock as insert and update keeps writes from different provider
        // instances in order.
        synchronized (lock) {
            switch (uriMatcher.match(uri)) {
                case rechargeMatch:
                    count = db.delete(rechargeTable, where, sArgs);
                    break;
                case callRecordMatch:
                    count = db.delete(callRecordTable, where, sArgs);
                    break;
                case msgRecordMatch:
                    count = db.delete(msgRecordTable, where, sArgs);
                    break;
                case blackRecordMatch:
                    count = db.delete(blackRecordTable, where, sArgs);
                    break;
                case contactMatch:
                    count = db.delete(contactTable, where, sArgs);
                    break;
                case groupsMatch:
                    count = db.delete(groupsTable, where, sArgs);
                    break;
                case smsMatch:
                    count = db.delete(smsTable, where, sArgs);
                    break;
                case callLocalMatch:
                    count = db.delete(callLocalTable, where, sArgs);
                    break;
                case threadMatch:
                    count = db.delete(threadsTable, where, sArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        // 影响了行数，则通知改变
        if (count > 0) {
            // Wakes observers and cursors registered on this URI, such as the ones query sets up.
            // Nothing is notified when no row was removed.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so the provider gives no MIME type for any path.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri resultUri = null;

        // A URI that matches nothing throws IllegalAccessError, which is an Error rather than an
        // Exception. A matched id URI passes this check and throws UnsupportedOperationException
        // in the switch instead.
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalAccessError("Unknown URI " + uri);
        }

        int controlCode = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long longValue = 0;

        ContentValues cv = null;
        if (values != null) {
            // Copies the caller's values so that adding vicenumber leaves their object untouched.
            // The put below replaces any vicenumber the caller supplied.
            cv = new ContentValues(values);
        } else {
            cv = new ContentValues();
        }

        PreferenceStore preferenceStore = new PreferenceStore(MyApplication.getInstance());
        String chooseNumber = preferenceStore.getString("viceNumber", "");
        cv.put("vicenumber", chooseNumber);
        synchronized (lock) {
            switch (controlCode) {
                case rechargeMatch:
                    longValue = db.insert(rechargeTable, null, cv);
                    // db.insert returns -1 on failure, for example a UNIQUE conflict. In that case
                    // resultUri stays null, no notification goes out, and the caller gets null.
                    if (longValue > 0) {
                        // The returned URI comes from the contract's URI for this table plus the
                        // new rowid, not from the uri argument. Rowid 42, for example, becomes
                        // that URI with "/42" appended.
                        resultUri = ContentUris.withAppendedId(EchoDatabaseContract.CzRecordColumns.contentUri, longValue);
                    }
                    break;
                case callRecordMatch:
                    longValue = db.insert(callRecordTable, null, cv);
                    if (longValue > 0) {
                        resultUri = ContentUris.withAppendedId(EchoDatabaseContract.CallRecordColumns.contentUri, longValue);
                    }
                    break;
                case msgRecordMatch:
                    longValue = db.insert(msgRecordTable, null, cv);
                    if (longValue > 0) {
                        resultUri = ContentUris.withAppendedId(EchoDatabaseContract.MsgRecordColumns.contentUri, longValue);
                    }
                    break;
                case blackRecordMatch:
                    longValue = db.insert(blackRecordTable, null, cv);
                    if (longValue > 0) {
                        resultUri = ContentUris.withAppendedId(EchoDatabaseContract.BlackRecordColumns.contentUri, longValue);
                    }
                    break;
                case contactMatch:
                    longValue = db.insert(contactTable, null, cv);
                    LogUtil.d("msg", "插入联系人：" + chooseNumber);
                    if (longValue > 0) {
                        resultUri = ContentUris.withAppendedId(EchoDatabaseContract.ContactColumns.contentUri, longValue);
                    }
                    break;
                case groupsMatch:
                    longValue = db.insert(groupsTable, null, cv);
                    if (longValue > 0) {
                        resultUri = ContentUris.withAppendedId(EchoDatabaseContract.GroupColumns.contentUri, longValue);
                    }
                    break;

                case smsMatch:
                    longValue = db.insert(EchoContentProvider.smsTable, null, cv);
                    if (longValue > 0) {
                        resultUri = ContentUris.withAppendedId(EchoDatabaseContract.SmsColumns.contentUri,
                                longValue);
                    }
                    break;
                case callLocalMatch:
                    longValue = db.insert(EchoContentProvider.callLocalTable, null, cv);
                    if (longValue > 0) {
                        resultUri = ContentUris.withAppendedId(EchoDatabaseContract.CallColumns.contentUri,
                                longValue);
                    }
                    break;
                case threadMatch:
                    longValue = db.insert(EchoContentProvider.threadsTable, null, cv);
                    if (longValue > 0) {
                        resultUri = ContentUris.withAppendedId(EchoDatabaseContract.ThreadColumns.contentUri,
                                longValue);
                    }
                    break;

                default:
                    throw new UnsupportedOperationException("Invalid URI " + uri);
            }
        }

        // Observers are told about the collection URI that was passed in, not the new row's URI.
        if (resultUri != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // Only fetches the helper. The file is opened, and created or upgraded, on the first
        // getWritableDatabase or getReadableDatabase call.
        dbHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // 拼接条件
        LogUtil.d("msg", "selection:" + selection);
        StringBuilder whereSb = null;
        // Unlike delete and update, this treats an empty string like null.
        if (TextUtils.isEmpty(selection)) {
            whereSb = new StringBuilder("vicenumber"
                    + "=?");
        } else {
            whereSb = new StringBuilder("(").append(selection).append(")").append(" and ")
                    .append("vicenumber").append("=?");
        }

        // 拼接参数
        String[] sArgs = null;
        if ((selectionArgs == null) || (selectionArgs.length == 0)) {
            sArgs = new String[1];
        } else {
            sArgs = new String[selectionArgs.length + 1];
            for (int i = 0; i < selectionArgs.length; i++) {
                sArgs[i] = selectionArgs[i];
            }
        }

        // 拼接条件参数--加入当前登录的vicenumber
        PreferenceStore preferenceStore = new PreferenceStore(MyApplication.getInstance());
        String chooseNumber = preferenceStore.getString("viceNumber", "");
        // Example: selection "number=?" with args ["555"] and stored number "7" becomes
        // "(number=?) and vicenumber=?" with args ["555", "7"].
        sArgs[sArgs.length - 1] = chooseNumber;

        // 查询
        String orderBy = "";
        // Each branch chooses the table, its projection map and a default order that is used when
        // sortOrder is empty.
        switch (uriMatcher.match(uri)) {
            case rechargeMatch:
                qb.setTables(rechargeTable);
                qb.setProjectionMap(rechargeProjection);
                orderBy = TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder;
                break;
            case callRecordMatch:
                qb.setTables(callRecordTable);
                qb.setProjectionMap(callRecordProjection);
                orderBy = TextUtils.isEmpty(sortOrder) ? "date ASC" : sortOrder;
                break;
            case msgRecordMatch:
                qb.setTables(msgRecordTable);
                qb.setProjectionMap(msgRecordProjection);
                orderBy = TextUtils.isEmpty(sortOrder) ? "lastreceiveid ASC" : sortOrder;
                break;
            case blackRecordMatch:
                qb.setTables(blackRecordTable);
                qb.setProjectionMap(blackRecordProjection);
                orderBy = TextUtils.isEmpty(sortOrder) ? "mobile ASC" : sortOrder;
                break;
            case contactMatch:
                qb.setTables(contactTable);
                qb.setProjectionMap(contactProjection);
                // The sort order passes straight through, so a null sortOrder leaves contact and
                // group rows in no set order.
                orderBy = sortOrder;
                break;
            case groupsMatch:
                qb.setTables(groupsTable);
                qb.setProjectionMap(groupsProjection);
                orderBy = sortOrder;
                break;
            case smsMatch:
                qb.setTables(EchoContentProvider.smsTable);
                qb.setProjectionMap(smsProjection);
                orderBy = TextUtils.isEmpty(sortOrder) ? "date ASC" : sortOrder;
                break;
            case callLocalMatch:
                qb.setTables(EchoContentProvider.callLocalTable);
                qb.setProjectionMap(callLocalProjection);
                orderBy = TextUtils.isEmpty(sortOrder) ? "date ASC" : sortOrder;
                break;
            case threadMatch:
                qb.setTables(EchoContentProvider.threadsTable);
                qb.setProjectionMap(threadsProjection);
                orderBy = TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The query runs outside the lock. SQLiteQueryBuilder checks the requested projection
        // against the map set above.
        Cursor c = qb.query(dbHelper.getReadableDatabase(), projection,
                whereSb.toString(), sArgs, null, null, orderBy);

        // 如果内容变化，更新此URI上的监听器
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Throws the same Error as insert when nothing matches.
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalAccessError("Unknown URI " + uri);
        }
        int controlCode = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        // 拼接条件
        StringBuilder sb = new StringBuilder();
        String where = null;
        String[] sArgs = null;

        if (selection == null) {
            sb.append("vicenumber=?");
        } else {
            sb.append("(").append(selection).append(")").append(" and ").append("vicenumber").append("=?");
        }

        // 拼接参数
        if ((selectionArgs == null) || (selectionArgs.length == 0)) {
            sArgs = new String[1];
        } else {
            sArgs = new String[selectionArgs.length + 1];
            for (int i = 0; i < selectionArgs.length; i++) {
                sArgs[i] = selectionArgs[i];
            }
        }

        // 拼接条件参数--加入当前登录的vicenumber，以便用户只操作自己视野内的数据
        PreferenceStore preferenceStore = new PreferenceStore(MyApplication.getInstance());
        String chooseNumber = preferenceStore.getString("viceNumber", "");
        sArgs[sArgs.length - 1] = chooseNumber;
        where = sb.toString();

        synchronized (lock) {
            // Only these five tables can be updated. The recharge, callrecord, msgrecord and sms
            // paths, and every id path, reach the default branch and throw.
            switch (controlCode) {
                case callLocalMatch:
                    // values goes through as given, with no vicenumber stamped. A vicenumber key
                    // in it would move the matched rows to another number.
                    count = db.update(callLocalTable, values, where, sArgs);
                    break;
                case groupsMatch:
                    count = db.update(groupsTable, values, where, sArgs);
                    break;
                case contactMatch:
                    count = db.update(contactTable, values, where, sArgs);
                    break;
                case blackRecordMatch:
                    count = db.update(blackRecordTable, values, where, sArgs);
                    break;
                case threadMatch:
                    count = db.update(threadsTable, values, where, sArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        // 影响了行数，则通知改变
        if (count > 0) {
            // Sent only when at least one row changed, using the URI the caller passed in.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

}
