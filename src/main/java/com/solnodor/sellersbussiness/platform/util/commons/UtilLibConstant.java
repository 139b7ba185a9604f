/*
 * Gathers shared constants: keys grouped in nested classes, storage paths under
 * CommonApplication.sDatadir, photo and download settings, user-facing error messages, database
 * names, and the keys, type codes and base URI for a preferences content provider.
 * DownBigFileUtils reads DOWNSUFFIX, NOMEDIA and the download message codes from here. Fields
 * built from other values are evaluated once, when their class is initialized, so later changes to
 * those inputs do not reach them.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;

public final class UtilLibConstant {
    public static final class UtilLib {
        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String PREFERENCE_DEVICES_DID = "devices_did";
        public static final String PREFERENCE_DUMPCATCHER_CLIENT = "dumpcatcher_client";
    }

    public static final class CommonsLib {
    }

    public static final class UserTraceLib {
        /**
         * Every value in this statement is a string literal, so each is a compile-time constant
         * that callers copy in when they are built; changing one means rebuilding every caller,
         * unlike the path fields below.
         */
        public static final String
                ACTIONLOG_ALARM_SEND = "com.wuba.intent.actionlog.SEND",
                ACTIONLOG_ACTIONNAME = "action_name",
                ACTIONLOG_URL = "action_url",
                ACTIONLOG_PAGETYPE = "actionlog_pagetype",
                ACTIONLOG_COOKIEID = "actionlog_cookieid",
                ACTIONLOG_SEND = "actionlog_send",
                USERID = "USERID",
                ACTIONLOG_REQUEST = "actionlog_request",
                ACTIONLOG_ADDRESS = "actionlog_address",
                ACTIONLOG_CATE = "actionlog_cate",
                ACTIONLOG_OPERATE = "actionlog_operate",
                ACTIONLOG_TRACKURL = "actionlog_trackurl",
                CONTENT = "content",
                BUNDLE_CONTENT = "bundle_content",
                CITY_ID = "hybrid_city_id", CITY_NAME = "hybrid_city_name", LOCATION_TEXT = "location_text",
                ACTIONLOG_SEND_PROCESS = "actionlog_send_process",
                ACTIONLOG_SEND_ENTER_APP = "actionlog_send_enter_app",
                ACTIONLOG_BACKUP = "actionlog_backup",
                ACTIONLOG_FORCESEND = "actionlog_forcesend",
                ACTIONLOG_WRITE_BUNDLE = "actionlog_write_bundle";

        /**
         * Not final, and built from CommonApplication.sDatadir the first time UserTraceLib is
         * initialized; if sDatadir is still null then, the path starts with the text null, and a
         * later change to sDatadir is not picked up.
         */
        public static String sBusiLogFileName = CommonApplication.sDatadir
                + "/actionlog.txt";

        /**
         * Separate from BuisLogzipFileName further down: this one ends in logfile.zip, that one in
         * ActionLogfile.zip.
         */
        public static String sBuisLogzipFileName = CommonApplication.sDatadir
                + "/logfile.zip";

        /**
         * The pattern yields a 14-digit timestamp: four-digit year, then two digits each for
         * month, day, 24-hour hour, minute and second, with no separators.
         */
        public static SimpleDateFormat sLogDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");

        /**
         * These three use File.separator while the fields above use a literal slash; on Android
         * both give the same path.
         */
        public static final String LOG_HISTORY_PATH = CommonApplication.sDatadir + File.separator + "tracehistory";
        public static final String LOG_NEW_PATH = CommonApplication.sDatadir + File.separator + "new";
        public static final String LOG_DIR_PATH = CommonApplication.sDatadir + File.separator + "traceDir";
        public static final String ACTIONLOG_PATH = CommonApplication.sDatadir + "/Action_Log.txt";
        public static String BuisLogzipFileName = CommonApplication.sDatadir + "/ActionLogfile.zip";
    }

    public static final class CameraLib {
    }

    public static final class LocationLib {
    }

    public static final class UpgradeLib {
    }

    /**
     * The multiplication by 1.0 produces a double that is cast back to int, so the value is
     * exactly 2000000.
     */
    public static final int MAX_PHOTO_FILE_SIZE = (int) (2000000 * 1.0);
    public static final int MIN_FILE_SIZE_IN_BYTES = 100;
    public static final int PHOTO_QUANLITY_META = 70;
    public static final int PHOTO_QUANLITY_META_HIGH = 90;
    public static final String PUBLISH_CAMERA_IMAGE = "appcamera";

    public static String IMAGE_DIRPATH = "apputils";
    public static String IMAGE_NAME = "appimage";
    /**
     * Computed once from IMAGE_DIRPATH and IMAGE_NAME, giving apputils/appimage; reassigning
     * either non-final field later does not update this, LOG_FILE_STORAGE or
     * PUBLISH_CAMERA_IMAGE_STORAGE, which are built the same way.
     */
    public static String IMAGE_STORAGE = IMAGE_DIRPATH + "/" + IMAGE_NAME;

    public static String LOG_FILE = "logfile";
    public static String LOG_FILE_STORAGE = IMAGE_DIRPATH + "/" + LOG_FILE;

    public static String AF = "ANDROID";
    public static final String PUBLISH_CAMERA_IMAGE_STORAGE = IMAGE_DIRPATH + "/" + PUBLISH_CAMERA_IMAGE;

    public static final String DOWNLOAD_LOADING_PATH = "loadingImg";
    public static final String DOWNLOAD_LOADING_PIC_NAME = "loading_img";
    public static final String DOWNLOAD_FAST_LOADING_PIC_NAME = "fast_speak_img";
    /**
     * DownBigFileUtils appends this to a download's key while data is arriving and renames the
     * file to the bare key once the transfer ends, so only finished files carry the plain name.
     */
    public static final String DOWNSUFFIX = ".download";

    //下载失败
    public static final int DOWNLOAD_FAILED = 9;
    //更新下载进度
    public static final int UPDATE_DOWNLOAD_PROGRESS = 10;
    //下载成功
    public static final int DOWNLOAD_SUCCESS = 11;

    /**
     * setting中的历史查看key
     */
    public static final String SETTING_BROW_HISTORY_KEY = "brow_history_key";

    /**
     * 历史查看打开
     */
    public static final String SETTING_BROW_HISTORY_OPEN = "brow_history_open";
    /**
     * 历史查看关闭
     */
    public static final String SETTING_BROW_HISTORY_CLOSE = "brow_hisory_close";

    /**
     * 服务器数据异常的提示信息
     */
    public static final String DATA_EXCEPTION = "数据错误，请反馈一下吧";
    /**
     * 网络异常
     */
    public static final String NET_EXCEPTION = "网络有问题，请重试";
    /**
     * 负载异常
     */
    public static final String SERVER_EXCEPTION = "系统出问题了，正在抢修";
    /**
     * 网络异常，请重试
     */
    public static final String RETRY_EXCEPTION = "网络连接失败，请重试。";

    /**
     * Not assigned in this class, so it stays null until some caller sets it.
     */
    public static String HTTP_API_DOMAIN;

    public static final int DATABASE_VERSION = 67;
    public static final String DB_COL_TABLE = "collect";
    public static final String DB_COL_ID = "id";
    public static final String DB_COL_TITLE = "title";
    public static final String DB_COL_DESCRIPTION = "description";
    public static final String DB_COL_COORDINATE = "coordinate";
    public static final String DB_COL_PHONE = "phone";
    public static final String DB_COL_CONTACT = "contact";
    public static final String DB_COL_UPDATETIME = "updatetime";
    public static final String DB_COL_WARNING = "warning";
    public static final String DB_COL_COMPANYINFO = "companyinfo";
    public static final String DB_COL_COMPANYDESC = "companydesc";
    public static final String DB_COL_IMAGEARRAY = "imagearray";
    public static final String DB_COL_INFOID = "infoid";
    public static final String DB_COL_IMNUMBER = "imnumber";
    public static final String DB_COL_DISTANCE = "distance";
    public static final String DB_COL_CLICKCOUNT = "clickcount";
    public static final String DB_COL_PRICE = "price";
    public static final String DB_COL_DATAMAP = "datamap";
    public static final String DB_COL_TYPE = "type";
    public static final String DB_COL_DATA = "data";
    public static final String DB_COL_CITYDIRNAME = "citydirname";
    public static final String DB_COL_CATEGORYNAME = "categoryname";
    public static final String DB_COL_CATEGORYDIRNAME = "categorydirname";
    public static final String DB_COL_LOCATION_DATA = "location_data";
    public static final String DB_COL_CATE_NAME = "cate_name";
    public static final String DB_COL_CATE_ID = "cate_id";
    public static final String DB_COL_PRICE_LABEL_NAME = "price_label_name";
    public static final String DB_COL_PRICE_DES = "price_des";
    public static final String DB_COL_COMPANY_MAP = "company_map";
    public static final String DB_COL_WEBURL = "weburl";

    /**
     * CITYDIRNAME and CATEGORYNAME hold the same strings as DB_COL_CITYDIRNAME and
     * DB_COL_CATEGORYNAME.
     */
    public static final String CITYDIRNAME = "citydirname";
    public static final String CATEGORYNAME = "categoryname";
    public static final String DIRNAME = "dirname";
    /**
     * DownBigFileUtils creates an empty file with this name in each of its storage folders and
     * fails construction if it cannot; Android's media scanner skips folders that contain it.
     */
    public static final String NOMEDIA = ".nomedia";
    public static final String IMEI = "imei";
    public static final String INFOTYPE = "infotype";
    public static final String INFODATA = "infodata";

    /**
     * Keys, type names and numeric codes for preference values reached through the content
     * provider at AUTHORITY; the TYPE_, VALUE_ and CODE_ groups line up by type: boolean with 1,
     * int with 2, long with 3, string with 4.
     */
    public static final class PreferencesCP {
        public static final String TYPE_BOOLEAN = "boolean";
        public static final String TYPE_INT = "int";
        public static final String TYPE_LONG = "long";
        public static final String TYPE_STRING = "string";

        public static final String VALUE = "value";
        public static final String KEY = "key";

        public static final String VALUE_BOOLEAN = "value_boolean";
        public static final String VALUE_INT = "value_int";
        public static final String VALUE_LONG = "value_long";
        public static final String VALUE_STRING = "value_string";

        public static final int CODE_BOOLEAN = 1;
        public static final int CODE_INT = 2;
        public static final int CODE_LONG = 3;
        public static final int CODE_STRING = 4;

        public static final String SHARED_NAME = "shared_name";

        public static final String AUTHORITY = "com.wuba.android.provider.preference";
        public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/");
    }
}
