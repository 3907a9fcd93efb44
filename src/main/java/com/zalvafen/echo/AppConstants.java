package com.zalvafen.echo;

import android.os.Environment;

/**
 * Shared message texts, integer codes, string keys and actions. Static final primitives and
 * strings are compiled into the callers, so changing a value means rebuilding those callers.
 */
public class AppConstants {


    /** 请求数据异常 */
    protected static final String MSG_REQUEST_ERROR = "请求数据异常，请稍候重试!";

    /** 检查网络 */
    public static final String MSG_CHECK_NETWORK = "请检查您的网络连接！";

    /**
     * These are compile-time constants, so they can serve as switch case labels.
     */
    public static final int CODE_1006 = 1006;
    public static final int CODE_1007 = 1007;
    public static final int CODE_1008 = 1008;
    protected static final int CODE_1009 = 1009;
    public static final int CODE_1010 = 1010;

    public static final int CODE_1011 = 1011;

    public static final int CODE_1012 = 1012;
    
    public static final int CODE_1013 = 1013;
    public static final int CODE_1014 = 1014;

    /**
     * Keys are matched as exact strings. Renaming one separates it from any value already written
     * under the old name.
     */
    public static final String KEY_TH_YEAR = "th_year";
    public static final String KEY_TH_MONTH = "th_month";
    
    public static final int CODE_2000 = 2000; 

    public static final int CODE_1015 = 1015;
    public static final int CODE_1016 = 1016;
    public static final int CODE_1017 = 1017;
    public static final int CODE_1018 = 1018;
    public static final int CODE_1019 = 1019;

    public static final int CODE_1020 = 1020;

    public static final int CODE_1022 = 1022;

    public static final int CODE_1023 = 1023;

    public static final int CODE_1024 = 1024;

    public static final int CODE_1025 = 1025;

    public static final int CODE_1026 = 1026;

    public static final String KEY_CODE = "code";

    public static final String KEY_CFG = "cfg";

    public static final int CODE_1051 = 1051;

    public static final int CODE_1052 = 1052;

    public static final int CODE_1053 = 1053;

    public static final int CODE_1054 = 1054;

    public static final int CODE_1055 = 1055;

    public static final int CODE_1056 = 1056;

    public static final int CODE_1057 = 1057;

    public static final int CODE_1058 = 1058;

    public static final int CODE_1059 = 1059;

    public static final int CODE_1060 = 1060;

    public static final int CODE_1061 = 1061;

    public static final int CODE_1062 = 1062;

    public static final int CODE_1063 = 1063;

    public static final int CODE_1064 = 1064;

    public static final int CODE_1065 = 1065;

    public static final int CODE_1066 = 1066;

    public static final int CODE_1067 = 1067;

    public static final int CODE_1068 = 1068;

    public static final int CODE_1069 = 1069;

    public static final int CODE_1070 = 1070;

    public static final int CODE_1071 = 1071;

    public static final int CODE_1072 = 1072;

    public static final int CODE_1073 = 1073;

    public static final int CODE_1074 = 1074;

    public static final int CODE_1075 = 1075;

    public static final int CODE_1076 = 1076;

    public static final int CODE_1027 = 1027;

    public static final int CODE_1028 = 1028;

    public static final int CODE_1029 = 1029;

    public static final String KEY_MEMO = "memo";

    public static final int CODE_1030 = 1030;

    public static final int CODE_1031 = 1031;

    public static final int CODE_1032 = 1032;

    public static final int CODE_1033 = 1033;

    public static final int CODE_1034 = 1034;

    public static final int CODE_1035 = 1035;

    public static final int CODE_1036 = 1036;

    /**
     * Intent action string. Sender and receivers must use exactly the same value.
     */
    public static final String ACTION_BLACKLIST = "com.zalvafen.echo.blacklist";

    public static final int CODE_1037 = 1037;

    public static final int CODE_1038 = 1038;

    public static final int CODE_1039 = 1039;

    public static final int CODE_1040 = 1040;

    public static final int CODE_1041 = 1041;

    public static final int CODE_1042 = 1042;

    public static final int CODE_1043 = 1043;

    public static final int CODE_1044 = 1044;
    
    public static final int CODE_1045 = 1045;
    
    public static final int CODE_1046 = 1046;

    public static final int CODE_1047 = 1047;
    
    public static final int CODE_1048 = 1048;

    public static final int CODE_1049 = 1049;

    public static final int CODE_1050 = 1050;

    public static final int CODE_1101 = 1101;

    public static final int CODE_1102 = 1102;

    public static final int CODE_1103 = 1103;

    public static final int CODE_1104 = 1104;

    public static final String KEY_TALK_NUM = "talknum";

    public static final String KEY_IS_OPEN_BUY = "isopenbuy";

    public static final int VALUE_1 = 1;

    public static final int VALUE_2 = 2;

    public static final int VALUE_3 = 3;

    public static final int VALUE_4 = 4;

    public static final String KEY_FEEDBACK_CONTENT = "feedbackcontent";

    public static final String KEY_FEEDBACK_EMAIL = "feedbackemail";

    /**
     * Same string as Settings.ACTION_APPLICATION_DETAILS_SETTINGS.
     */
    public static final String ACTION_APP_DETAILS_SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS";

    public static final String VENDOR_MI = "MI";

    public static final String KEY_IS_OPEN_XM_SETTING = "isopenxmsetting";

    public static final String KEY_AUTO_ANSWER = "autoanswer";
    public static final String KEY_OPEN_FLAG = "openFlag";
    
    public final static String KEY_IS_UPDATE_SUCCESS = "isupdatasuccess";
    public final static String KEY_RECOMMEND_CODE = "recommendcode";

    public final static String KEY_VICE_NUM_PROVINCE_CODE = "vicenumprovincecode";
    public final static String KEY_IS_NEW_MSG = "isnewmsg";
    public final static String KEY_IS_VERSION = "isversion";

    public static final int CODE_1077 = 1077;

    public static final int CODE_1078 = 1078;

    public static final int CODE_1079 = 1079;

    public static final int CODE_1080 = 1080;

    public static final int CODE_1081 = 1081;

    public static final int CODE_1082 = 1082;

    public static final int CODE_1083 = 1083;

    public static final int CODE_1084 = 1084;

    public static final int CODE_1085 = 1085;

    public static final int CODE_1086 = 1086;

    public static final int CODE_1087 = 1087;

    public static final int CODE_1088 = 1088;

    public static final int CODE_1089 = 1089;

    public static final int CODE_1090 = 1090;

    public static final int CODE_10901 = 10901;

    public static final int CODE_1091 = 1091;

    public static final int CODE_1092 = 1092;
    
    public static final int CODE_1093 = 1093;
    
    public static final int CODE_1093_ALT = 1093;

    public static final int CODE_1094 = 1094;

    public static final int CODE_1095 = 1095;

    public static final int CODE_1096 = 1096;

    public static final int CODE_1097 = 1097;

    public static final int CODE_1098 = 1098;

    public static final int CODE_1099 = 1099;

    public static final int CODE_1100 = 1100;

    public static final String KEY_SMS = "sms";
    
    public static final String KEY_DATA = "data";
    
    public static final String KEY_ERROR = "error";
    
    public static final String KEY_MESSAGE = "message";

    /**
     * Not final: computed once, when the class loads, from the external storage path, and it can
     * be reassigned at runtime. LOG_FILE_PATH repeats the "/echopay" segment instead of using
     * DIR_ECHOPAY, so change both together.
     */
    public static String DIR_ECHOPAY = Environment.getExternalStorageDirectory().getPath() + "/echopay";
    public static String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/echopay/log.txt";
    
    
    public static final String KEY_MINUTE = "minute";
    public static final String KEY_CALL_MINUTES = "callMinutes";
    public static final String KEY_END_DATE = "endDate";
    public static final String KEY_END_DATE_OF_SMS = "endDateOfSMS";
    public static final String KEY_SERVER_TIME = "serverTime";
    public static final String KEY_SMS_COUNTS = "smsCounts";
    public static final String KEY_TOTAL_AWARD = "totalAward";
    public static final String KEY_VICE_NUMBER = "viceNumber";
    public static final String KEY_UPDATE_DATE = "updateDate";
    public static final String KEY_VICE_PROVINCE = "vice_province";
    public static final String KEY_VICE_CITY = "vice_city";

    public static final String KEY_CHARGE_FLAG = "chargeFlag";
    public static final int CODE_1000 = 1000;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1004 = 1004;
    public static final int CODE_1021 = 1021;
    public static final int CODE_1005 = 1005;
    
    /**
     * Not final, so these cannot be switch case labels, and any code may reassign them.
     */
    public static String ADDRESS_TYPE_KEY = "address_type";
    public static String ADDRESS_CONTACT_KEY = "address_contact";
    public static String ADDRESS_CONTACT_SMD_KEY = "address_contact_smd";
    public static String ADDRESS_WHITE_BLACKLIST_KEY = "address_white_blacklist";
    public static String ADDRESS_GROUP_ADD_LIST_KEY = "address_group_addlist";
    public static String ADDRESS_GROUP_MOVE_LIST_KEY = "address_group_movelist";
}
