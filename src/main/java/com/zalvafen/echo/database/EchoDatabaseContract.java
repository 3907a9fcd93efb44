package com.zalvafen.echo.database;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Column names, MIME types and content URIs for the tables behind the com.zalvafen.echo.provider
 * authority. These strings must keep matching the table definitions and the provider's URI
 * matching.
 */
public class EchoDatabaseContract {
    /**
     * ADDRESS maps to a column named number, not address, and ERROR_CODE to one named error.
     */
    public static interface SmsColumns extends BaseProviderColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/sms";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/sms";

        public static final String THREAD_ID = "thread_id";

        public static final String TYPE = "type";

        public static final String SYS_ID = "sys_id";

        public static final String SERVER_ID = "server_id";

        public static final String ADDRESS = "number";

        public static final String DATE = "date";

        public static final String BODY = "body";

        public static final String ERROR_CODE = "error";

        public static final String READ = "read";

        public static final String M_SIZE = "m_size";

        public static final String SERVICE_CENTER = "service_center";

        /**
         * Oldest message first.
         */
        public static final String DATE_SORT = DATE + " ASC";

        public static final Uri CONTENT_URI = Uri.parse("content://com.zalvafen.echo.provider/sms");
        public static final Uri contentUri = CONTENT_URI;

    }

    /**
     * Shares the column names number, error and date with SmsColumns, but DATE_SORT orders newest
     * first instead of oldest first.
     */
    public static interface ThreadColumns extends BaseProviderColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/thread";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/thread";

        public static final String DATE = "date";

        public static final String ADDRESS = "number";

        public static final String SNIPPEST = "snippest";

        public static final String ERROR_CODE = "error";

        public static final String UNREADCOUNT = "unreadcount";

        public static final String MESSAGECOUNT = "message_count";

        public static final String DATE_SORT = DATE + " DESC";// 按时间倒序

        public static final Uri CONTENT_URI = Uri.parse("content://com.zalvafen.echo.provider/thread");
        public static final Uri contentUri = CONTENT_URI;

    }

    /**
     * 联系人字段
     */
    public static interface ContactColumns extends BaseProviderColumns {
        /**
         * The phone number lives in data, while data1 to data6 are separate columns; this differs
         * from PhoneContactColumns, where NUMBER is data1.
         */
        public static final String DISPLAY_NAME = "name"; // 联系人名字

        public static final String IMG_PATH = "imgpath"; // 图片路径

        public static final String NUMBER = "data"; // 电话

        public static final String DATA1 = "data1";

        public static final String DATA2 = "data2";

        public static final String DATA3 = "data3";

        public static final String DATA4 = "data4";

        public static final String DATA5 = "data5";

        public static final String DATA6 = "data6";

        public static final String GROUP_ID = "groupid";

        public static final String FIRST_ALPHA = "firstalpha";

        /**
         * The column name is spelled cotactids and must be used exactly that way in queries.
         */
        public static final String CONTACT_IDS = "cotactids";

        public static final String FIRST_SPELL = "firstspell"; // 首字母

        public static final String SPELL = "fullspell"; // 全拼

        public static final String TEMPFULLSPELL = "tempfullSpell";

        public static final String FIRST_NUMBER = "firstnumber";

        public static final String FULLSPELLNUMBER = "fullspellnumber";

        public static final String FIRST_LETTER = "firstletter";

        /**
         * ContactColumns, GroupColumns and PhoneContactColumns declare no CONTENT_TYPE or
         * CONTENT_ITEM_TYPE, unlike the other tables here.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.zalvafen.echo.provider/contact");
        public static final Uri contentUri = CONTENT_URI;

    }

    /**
     * Newest record first; the content column is stored alongside the date and money columns.
     */
    public static interface CzRecordColumns extends BaseProviderColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/czrecord";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/czrecord";

        public static final String CONTENT = "content";

        public static final String DATE = "date";// 充值时间

        public static final String MONEY = "money";// 充值金额

        public static final String DATE_SORT = DATE + " DESC";// 按时间倒序

        public static final Uri CONTENT_URI = Uri.parse("content://com.zalvafen.echo.provider/czrecord");
        public static final Uri contentUri = CONTENT_URI;
    }

    /**
     * 消息记录
     */
    public static interface MsgRecordColumns extends BaseProviderColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/msgrecord";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/msgrecord";

        public static final String MSGID = "msgid";// msg_id

        public static final String TITLE = "title";// 标题

        public static final String CONTENT = "content";// 内容

        public static final String TYPE = "type";// 消息类型

        public static final String TIME = "time";// 消息时间

        public static final String LAST_RECIEVE_ID = "lastreceiveid";// 记录最后接收消息ID

        /**
         * Ascending lastreceiveid puts the highest received id last.
         */
        public static final String SORT = MsgRecordColumns.LAST_RECIEVE_ID + " ASC";// 按lastreceiveid顺序排序

        public static final Uri CONTENT_URI = Uri.parse("content://com.zalvafen.echo.provider/msgrecord");
        public static final Uri contentUri = CONTENT_URI;
    }

    /**
     * 联系组字段
     */
    public static interface GroupColumns extends BaseProviderColumns {
        public static final String TITLE = "title"; // 组名

        public static final String PINYIN = "pinyin";

        public static final String CONTACTCOUNTS = "contactcount"; // 记录组下的联系人数量

        public static final Uri CONTENT_URI = Uri.parse("content://com.zalvafen.echo.provider/groups");
        public static final Uri contentUri = CONTENT_URI;

    }

    /**
     * CONTENT_URI points at the system Phone data table rather than the com.zalvafen.echo.provider
     * authority, so these strings are the system's column names; ID repeats the inherited _id
     * value.
     */
    public static interface PhoneContactColumns extends BaseProviderColumns {
        public static final String ID = "_id";

        public static final String DISPLAY_NAME = "display_name";// 联系人名称

        public static final String NUMBER = "data1"; // 电话

        public static final String SORT_KEY = "sort_key";

        public static final String CONTACT_ID = "contact_id";// 联系人Id

        public static final String PHOTO = "photo_id";// 联系人头像

        public static final Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        public static final Uri contentUri = CONTENT_URI;

    }

    /**
     * 名单字段
     */
    public static interface BlackRecordColumns extends BaseProviderColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/blackrecord";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/blackrecord";

        public static final String MOBILE = "mobile";// 电话

        public static final String LIST_TYPE = "listType";

        public static final String SORT = MOBILE + " ASC";// 按mobile顺序排序

        public static final Uri CONTENT_URI = Uri.parse("content://com.zalvafen.echo.provider/blackrecord");
        public static final Uri contentUri = CONTENT_URI;

    }

    /**
     * Sorted oldest first, while CallColumns below sorts newest first; the two also name their
     * columns differently, long and phone here versus duration and number there.
     */
    public static interface CallRecordColumns extends BaseProviderColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/callrecord";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/callrecord";

        public static final String DATE = "date";// 通话时间

        public static final String LONG = "long";// 通话时长

        public static final String PHONE = "phone";// 对方号码

        public static final String TYPE = "type";// 通话类型

        public static final String NAME = "contactname";// 联系人姓名

        public static final String SORT = DATE + " ASC";// 按日期顺序排序

        public static final Uri CONTENT_URI = Uri.parse("content://com.zalvafen.echo.provider/callrecord");
        public static final Uri contentUri = CONTENT_URI;

    }

    public static interface CallColumns extends BaseProviderColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/call";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/call";

        public static final String DATE = "date";// 通话时间

        public static final String DURATION = "duration";// 通话时长

        public static final String NUMBER = "number";// 对方号码

        public static final String TYPE = "type";// 通话类型

        public static final String NAME = "contactname";// 联系人姓名

        public static final String BODY = "body";// 短信内容

        public static final String SORT = DATE + " DESC";// 按日期倒序排序

        public static final Uri CONTENT_URI = Uri.parse("content://com.zalvafen.echo.provider/call");
        public static final Uri contentUri = CONTENT_URI;

    }

    /**
     * Every interface above inherits these three constants; AUTHORITY repeats the host written
     * into each CONTENT_URI string rather than being used to build it, so both must change
     * together.
     */
    public interface BaseProviderColumns {
        public static final String AUTHORITY = "com.zalvafen.echo.provider";
        public static final String VICENUMBER = "vicenumber";
        public static final String _ID = "_id";
    }

}
