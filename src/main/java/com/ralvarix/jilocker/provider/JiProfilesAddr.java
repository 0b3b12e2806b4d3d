package com.ralvarix.jilocker.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class contains all the information of user's express address.
 * 
 */
public class JiProfilesAddr {

    /**
     * A separate authority from the other tables; it must match the provider registered for this
     * table.
     */
    public static final String AUTHORITY = "com.ralvarix.jilocker.provider.profilesaddr";
    /**
     * Also names the database file "profiles_addr.db3".
     */
    public static final String TABLE_NAME = "profiles_addr";

    private JiProfilesAddr() {
    }

    /**
     * Column names used by the CREATE statement in JiProfilesAddrDatabaseHelper. The phone number
     * and postcode are TEXT, so leading zeros are kept.
     */
    public static final class ProfilesAddrColumns implements BaseColumns {
        /**
         * Server ID.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String SID = "sid";
        /**
         * User ID.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String UID = "uid";
        /**
         * The priority of this record.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String PRIORITY = "priority";
        /**
         * The time when this address information was saved
         * <P>
         * Type: LONG
         * </P>
         */
        public static final String TIMESTAMP = "timestamp";
        /**
         * Name of the addressee
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String NAME = "name";
        /**
         * Phone number of the addressee
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String PHONE_NUM = "phone_num";
        /**
         * Postcode of the address
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String POSTCODE = "postcode";
        /**
         * Region of the address
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String REGION = "region";
        /**
         * Remainder of the address information
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String DETAIL_ADDR = "detail_addr";
        /**
         * Remark of the address
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String REMARK = "remark";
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

        private ProfilesAddrColumns() {
        }
    }

    /**
     * Index of the row ID in Uri.getPathSegments(). For example, .../profiles_addr/3 gives
     * [profiles_addr, 3].
     */
    public static final int NAME_ID_PATH_POSITION = 1;
    /**
     * Highest priority first; the other two tables sort by time instead.
     */
    public static final String DEFAULT_SORT_ORDER = ProfilesAddrColumns.PRIORITY + " DESC";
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
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ralvarix.jilocker.profilesaddr";
    /**
     * The MIME item type for a single row
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ralvarix.jilocker.profilesaddr";
    /**
     * The content:// style URL pattern for single row of data.
     */
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_NAME_ID
            + "/#");
}
