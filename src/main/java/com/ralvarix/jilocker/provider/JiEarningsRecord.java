package com.ralvarix.jilocker.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class contains all the information of a earnings records.
 *
 */
public class JiEarningsRecord {

    /**
     * Each record table has its own authority, so this name must match the provider registered for
     * this table alone.
     */
    public static final String AUTHORITY = "com.ralvarix.jilocker.provider.earningsrecord";
    /**
     * Also names the database file: the helper opens "earnings_record.db3".
     */
    public static final String TABLE_NAME = "earnings_record";

    private JiEarningsRecord() {
    }

    /**
     * Column names used by the CREATE statement in JiEarningsRecordDatabaseHelper. A rename here
     * changes that SQL too, but a database file that already exists keeps the old column.
     */
    public static final class EarningsRecordColumns implements BaseColumns {
        /**
         * Ad ID.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String AD_ID = "ad_id";
        /**
         * User ID.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String UID = "uid";
        /**
         * MID.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String MID = "mid";
        /**
         * Earnings of this record.
         * <P>
         * Type: FLOAT
         * </P>
         */
        public static final String MONEY = "money";
        /**
         * Record type
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String TYPE = "type";
        /**
         * Record sub type
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String SUB_TYPE = "sub_type";
        /**
         * Earning time
         * <P>
         * Type: LONG
         * </P>
         */
        public static final String TIMESTAMP = "timestamp";
        /**
         * The priority of this record.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String PRIORITY = "priority";
        /**
         * Reserve integer.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String RESERVE_INT = "reserve_int";
        /**
         * Reserve string.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String RESERVE_STR = "reserve_str";

        private EarningsRecordColumns() {
        }
    }

    /**
     * Index of the row ID in Uri.getPathSegments(). For example, .../earnings_record/7 gives
     * [earnings_record, 7], so position 1 is "7".
     */
    public static final int NAME_ID_PATH_POSITION = 1;
    /**
     * Oldest records first.
     */
    public static final String DEFAULT_SORT_ORDER = EarningsRecordColumns.TIMESTAMP + " ASC";
    private static final String SCHEME = "content://";
    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_NAME);
    private static final String PATH_NAME = "/" + TABLE_NAME;
    private static final String PATH_NAME_ID = PATH_NAME + "/";
    /**
     * The content:// style URL for base location of a single row of data.
     */
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_NAME_ID);
    /**
     * The MIME dir type for CONTENT_URI
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ralvarix.jilocker.earningsrecord";
    /**
     * The MIME item type for a single row
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ralvarix.jilocker.earningsrecord";
    /**
     * The content:// style URL pattern for single row of data.
     */
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_NAME_ID
            + "/#");

    // Earnings type
    public static int TYPE_RIGHT_SLIDING = 1;
    /**
     * TYPE column values run from 1, starting with TYPE_RIGHT_SLIDING, up to 5.
     */
    public static int TYPE_LEFT_SLIDING = 2;
    public static int TYPE_TASK = 3;
    public static int TYPE_INVITATION = 4;
    public static int TYPE_REGISTER = 5;

    // Sub Type
    public static int SUBTYPE_WX_TIMELINE = 21;
    /**
     * SUB_TYPE values for these run from 21 to 26 and don't overlap the task sub types.
     */
    public static int SUBTYPE_WX = 22;
    public static int SUBTYPE_WB = 23;
    public static int SUBTYPE_QQ_ZONE = 24;
    public static int SUBTYPE_QQ = 25;
    public static int SUBTYPE_WEBPAGE = 26;

    /**
     * The number in the name is not the stored value: SUBTYPE_TASK_100 stores 30, _101 stores 31
     * and _102 stores 32.
     */
    public static int SUBTYPE_TASK_100 = 30;
    public static int SUBTYPE_TASK_101 = 31;
    public static int SUBTYPE_TASK_102 = 32;
}
