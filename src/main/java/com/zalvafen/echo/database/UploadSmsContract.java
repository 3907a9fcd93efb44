/*
 * Names the uploadsms table and its columns; upload_state stays STATE_FAILED (0) until a row is
 * marked STATE_SUCCEED (1), and _ID comes from BaseColumns.
 */
package com.zalvafen.echo.database;

import android.provider.BaseColumns;

public interface UploadSmsContract {
    public static interface UploadSmsColumns extends BaseColumns {
        String TABLE_NAME = "uploadsms";
        String _ANSWER = "answerNumber";
        String _CALLER = "viceNumber";
        String _CALLEE = "recieverNumber";
        String _SEND_TIME = "sendTime";

        String UPLOAD_STATE = "upload_state"; //是否上传成功，0：未成功，1：成功
        int STATE_FAILED = 0;
        int STATE_SUCCEED = 1;
    }

}
