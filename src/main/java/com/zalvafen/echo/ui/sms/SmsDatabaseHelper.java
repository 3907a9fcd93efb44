package com.zalvafen.echo.ui.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.WorkExecutor;

/**
 * Static helpers over the app's own SMS table and thread table, both reached through the
 * ContentResolver; a thread row is matched by its "number" column.
 */
public class SmsDatabaseHelper {
    private static final String TRUE_FLAG = "1";
    private static final String FALSE_FLAG = "0";

    private static final int ZERO = 0;
    private static final int ONE = 1;

    private static final String TAG = SmsDatabaseHelper.class.getName();

    /**
     * Inserts the message row, then updates the thread row for the same number, or inserts one if
     * none exists. The caller's values become the thread columns and gain "message_count" here.
     * The result reports only the thread write, not the message insert.
     */
    public static boolean insertSms(final Context context, ContentValues values, final boolean isIncoming,
                                    final boolean isRead, int systemId, final int... serverId) {
        ContentValues newValues = new ContentValues();
        final String number = values.getAsString("number");

        newValues.put("number", number);
        // The body comes from the thread-side key "snippest", the same key deleteMessage writes
        // when it refreshes a thread.
        newValues.put("body", values.getAsString("snippest"));
        newValues.put("sys_id", systemId);
        // serverId is varargs: only its first element is stored, and the column is left out when
        // no value is passed.
        if (serverId != null && serverId.length > ZERO) {
            newValues.put("server_id", serverId[ZERO]);
        }
        newValues.put("date", values.getAsLong("date"));
        newValues.put("type", isIncoming ? TRUE_FLAG : FALSE_FLAG);
        newValues.put("read", isRead ? ZERO : ONE);

        Uri uri = context.getContentResolver().insert(com.zalvafen.echo.database.EchoDatabaseContract.SmsColumns.contentUri, newValues);

        // Counted after the insert, so the new message is included: with 4 stored rows before,
        // message_count becomes 5.
        int lastCount = countMessages(context, null, number);
        // Any non-null type makes countMessages read the thread's stored "unreadcount" instead of
        // counting message rows.
        int lastUnreadCount = countMessages(context, "unread", number);
        values.put("message_count", lastCount);
        if (isIncoming && isRead) {
            lastUnreadCount = lastUnreadCount + 1;
            values.put("unreadcount", lastUnreadCount);
        }
        if (hasThread(context, number)) {
            String where = "number" + " = ?";
            String[] selectionArgs = {number};
            int count = context.getContentResolver().update(com.zalvafen.echo.database.EchoDatabaseContract.ThreadColumns.contentUri, values, where,
                    selectionArgs);

            // True when at least one thread row matched the number.
            return count > ZERO;
        } else {
            uri = context.getContentResolver().insert(com.zalvafen.echo.database.EchoDatabaseContract.ThreadColumns.contentUri, values);

            return uri != null;
        }
    }

    /**
     * Matches "date" exactly against the given string; true if any message row has it.
     */
    public static boolean hasSmsOnDate(final Context context, final String date) {
        String selection = "date" + " =  ?";
        String[] selectionArgs = {date};
        Cursor cursor = context.getContentResolver().query(com.zalvafen.echo.database.EchoDatabaseContract.SmsColumns.contentUri, null, selection, selectionArgs, null);

        if (cursor != null) {
            try {
                int cnt = cursor.getCount();

                if (cnt > ZERO) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * With a null type, returns the number of message rows for the number. With any other type,
     * returns column 0 ("unreadcount") of the first matching thread row. Returns 0 when there is
     * no row or no cursor.
     */
    private static int countMessages(final Context context, final String type, final String number) {
        String selections = null;
        String[] selectArgs = null;
        Cursor cursor = null;
        int count = ZERO;
        selections = "number" + " = ? ";
        selectArgs = new String[]{number};
        if (type == null) {
            cursor = context.getContentResolver().query(com.zalvafen.echo.database.EchoDatabaseContract.SmsColumns.contentUri, null, selections, selectArgs, null);
            if (cursor != null) {
                try {
                    count = cursor.getCount();
                } finally {
                    cursor.close();
                }
            }
        } else {
            String[] projection = {"unreadcount", "number"};
            cursor = context.getContentResolver().query(com.zalvafen.echo.database.EchoDatabaseContract.ThreadColumns.contentUri, projection, selections, selectArgs, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return count;
    }

    private static boolean hasThread(final Context context, final String number) {
        String selection = "number" + " =  ?";
        String[] selectionArgs = {number};
        Cursor cursor = context.getContentResolver().query(com.zalvafen.echo.database.EchoDatabaseContract.ThreadColumns.contentUri, null, selection, selectionArgs, null);

        if (cursor != null) {
            try {
                int cnt = cursor.getCount();

                if (cnt > ZERO) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    // Deletes one message, then refreshes the thread's snippet or removes the thread if it is empty.
    public static void deleteMessage(final Context context, final String number, final int messageId) {

        // Runs on WorkExecutor, so this returns before the row is gone.
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer where = new StringBuffer();
                where.append("_id").append(" = ?");
                String[] selectionArgs = {String.valueOf(messageId)};
                int count = context.getContentResolver().delete(com.zalvafen.echo.database.EchoDatabaseContract.SmsColumns.contentUri, where.toString(),
                        selectionArgs);
                if (count > ZERO)
                    Logger2.log(TAG, "删除成功，且删除的条数为=" + count);
                String[] projection = {"body", "date"};
                String selection = "number" + " = ?";
                String[] selectionArgs2 = {number};
                // The sort string carries "limit 1", so only the newest remaining message for the
                // number is read.
                Cursor cursor = context.getContentResolver().query(com.zalvafen.echo.database.EchoDatabaseContract.SmsColumns.contentUri, projection, selection,
                        selectionArgs2, "date desc limit 1 offset 0");

                if (cursor != null)
                    try {
                        String[] selectionArgs3 = {number};

                        Cursor threadCursor = context.getContentResolver().query(com.zalvafen.echo.database.EchoDatabaseContract.ThreadColumns.contentUri, new String[]{
                                "message_count"}, "number" + " = ? ", selectionArgs3, null);
                        String messageCount = null;
                        if (threadCursor != null) {
                            // If several thread rows match, the last one's count is kept.
                            while (threadCursor.moveToNext()) {
                                messageCount = threadCursor.getString(threadCursor.getColumnIndex("message_count"));
                            }

                            threadCursor.close();
                        }
                        // If messages remain, the thread takes the newest body and date. Otherwise
                        // the thread row itself is deleted.
                        if (cursor.getCount() > ZERO) {
                            cursor.moveToFirst();
                            String body = cursor.getString(ZERO);
                            long date = cursor.getLong(ONE);

                            ContentValues val = new ContentValues();
                            val.put("snippest", body);
                            val.put("date", date);
                            if (messageCount != null)
                                val.put("message_count", String.valueOf(Integer.parseInt(messageCount) - 1));
                            context.getContentResolver().update(com.zalvafen.echo.database.EchoDatabaseContract.ThreadColumns.contentUri, val, "number" + " = ? ", selectionArgs3);
                        } else {
                            context.getContentResolver().delete(com.zalvafen.echo.database.EchoDatabaseContract.ThreadColumns.contentUri, "number" + " = ? ", selectionArgs3);
                        }
                    } finally {
                        cursor.close();
                    }
            }
        });
    }

    /**
     * Queued on WorkExecutor. Only rows whose vicenumber equals the stored "viceNumber" preference
     * are deleted, messages before the thread row.
     */
    public static void deleteConversation(final Context context, final String number) {

        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String vice = new PreferenceStore(context).getString("viceNumber", "");
                String[] selectionArgs = {number, vice};
                context.getContentResolver().delete(com.zalvafen.echo.database.EchoDatabaseContract.SmsColumns.contentUri, "number = ? and vicenumber=?", selectionArgs);
                context.getContentResolver().delete(com.zalvafen.echo.database.EchoDatabaseContract.ThreadColumns.contentUri, "number = ? and vicenumber=?", selectionArgs);
            }
        });

    }

}
