/*
 * Names the translation table and its columns, and holds the SQL that ValsavoDBHelper runs to
 * create and drop it. The composite primary key on id and locale allows one row per keyword per
 * locale. TranslateDB relies on this for single-row lookups and for inserts failing on duplicates.
 */
package tw.valsavo.lib.data.database;

/**
 * Table
 */
public class TranslateTable {

    /** Table name */
    public static final String TABLE_TRANSLATE = "translate";

    /** Table column: ID */
    public static final String COLUMN_ID = "id";

    /** Table column: Lang */
    public static final String COLUMN_LANG = "locale";

    /** Table column: Value */
    public static final String COLUMN_VALUE = "value";

    /** Table column: Update timestamp */
    public static final String COLUMN_UPDATE_TIMESTAMP = "update_timestamp";


    /** SQL */
    public static final String SQL_CREATE =
            "CREATE TABLE " + TABLE_TRANSLATE +
                    "(" +
                        COLUMN_ID + " TEXT," +
                        COLUMN_LANG + " TEXT," +
                        COLUMN_VALUE + " TEXT," +
                        COLUMN_UPDATE_TIMESTAMP + " INTEGER," +
                        "PRIMARY KEY ( "+ COLUMN_ID + ", " + COLUMN_LANG + ")" +
                    ");";

    /**
     * Drops the table with all its rows. onUpgrade runs it before recreating the table, and
     * without IF EXISTS it fails when the table is absent.
     */
    public static final String SQL_DELETE =
            "DROP TABLE " + TABLE_TRANSLATE;

    /** Table columns */
    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_LANG,
            COLUMN_VALUE,
            COLUMN_UPDATE_TIMESTAMP
    };
}
