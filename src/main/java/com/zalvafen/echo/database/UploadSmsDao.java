/*
 * Keeps pending SMS records in the uploadsms table through the shared provider DatabaseHelper,
 * lists rows not yet uploaded and marks them uploaded. Records travel in and out as AccountInfo
 * objects whose fields are reused for the table's columns.
 */
package com.zalvafen.echo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvafen.echo.database.UploadSmsContract.UploadSmsColumns;
import com.zalvafen.echo.database.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadSmsDao {
    private EchoContentProvider.DatabaseHelper dbHelper;

    public UploadSmsDao(Context context) {
        dbHelper = EchoContentProvider.DatabaseHelper.getInstance(context);
    }

    /**
     * Maps name to answerNumber, email to recieverNumber, phone to viceNumber and address to
     * sendTime; queryPendingSms reads back with the same mapping. Every new row starts as
     * STATE_FAILED.
     */
    public void insertPendingSms(AccountInfo accountInfo) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UploadSmsColumns._ANSWER, accountInfo.getName());
        values.put(UploadSmsColumns._CALLEE, accountInfo.getEmail());
        values.put(UploadSmsColumns._CALLER, accountInfo.getPhone());
        values.put(UploadSmsColumns._SEND_TIME, accountInfo.getAddress());
        values.put(UploadSmsColumns.UPLOAD_STATE, UploadSmsColumns.STATE_FAILED);
        sqLiteDatabase.insert(UploadSmsColumns.TABLE_NAME, null, values);
    }

    public void markAllUploaded() {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UploadSmsColumns.UPLOAD_STATE, UploadSmsColumns.STATE_SUCCEED);
        // Flips every row still at 0 to 1, including any inserted after the last queryPendingSms
        // call.
        sqLiteDatabase.update(UploadSmsColumns.TABLE_NAME, values, UploadSmsColumns.UPLOAD_STATE + "=?", new String[]{String.valueOf(UploadSmsColumns.STATE_FAILED)});
    }

    public List<AccountInfo> queryPendingSms() {
        List<AccountInfo> callshistorylist = new ArrayList<AccountInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Selects only rows with upload_state 0; a null cursor or no matching rows gives an empty
        // list.
        Cursor cursor = db.query(UploadSmsColumns.TABLE_NAME, null, UploadSmsColumns.UPLOAD_STATE + "=?", new String[]{String.valueOf(UploadSmsColumns.STATE_FAILED)}, null, null, null);
        if (cursor != null) {
            int answer = cursor.getColumnIndex(UploadSmsColumns._ANSWER);
            int caller = cursor.getColumnIndex(UploadSmsColumns._CALLER);
            int callee = cursor.getColumnIndex(UploadSmsColumns._CALLEE);
            int send_time = cursor.getColumnIndex(UploadSmsColumns._SEND_TIME);
            while (cursor.moveToNext()) {
                String _caller = cursor.getString(caller);
                String _send_time = cursor.getString(send_time);
                String _callee = cursor.getString(callee);
                String _answer = cursor.getString(answer);
                AccountInfo info = new AccountInfo();
                info.setName(_answer);
                info.setEmail(_callee);
                info.setAddress(_send_time);
                info.setPhone(_caller);
                callshistorylist.add(info);
            }
            cursor.close();
        }
        return callshistorylist;
    }
}
