/*
 * Assembles an SQLite CREATE TABLE IF NOT EXISTS statement in one StringBuilder. The constructor
 * writes the table name and an autoincrementing integer _id primary key. Each add*Col call appends
 * one NOT NULL column followed by a comma. getSQL removes the last comma and closes the statement.
 * Calls chain because every adder returns the same instance.
 */
package com.library.android_common.database;

public class SQLTableCreator
{

    /**
     * Public so callers can use the same column name. It keeps its surrounding spaces, which SQL
     * ignores but a string comparison does not.
     */
    public static final String ID                       = " _id ";
    
    private final String CREATE_TABLE                   = " CREATE TABLE IF NOT EXISTS ";
    private final String PRIMARY_KEY                    = " INTEGER PRIMARY KEY AUTOINCREMENT ";
    private final String TEXT_NOT_NULL                  = " TEXT NOT NULL ";
    private final String INTEGER_NOT_NULL               = " INTEGER NOT NULL ";
    private final String REAL_NOT_NULL                  = " REAL NOT NULL ";
    private final String BLOB_NOT_NULL                  = " BLOB NOT NULL ";
    private final String NUMERIC_NOT_NULL               = " NUMERIC NOT NULL ";
    private final String LEFT_PARENTHESES               = " ( ";
    private final String RIGHT_PARENTHESES              = " ) ";
    private final String SEMICOLON                      = ";";
    private final String COMMA                          = ",";
                    
    private SQLTableCreator m_self; 
    private StringBuilder   m_sb;
    
    
    public SQLTableCreator(String sTableName)
    {
        m_self = this ;
        // Ends with a comma even when no column follows; getSQL removes it, giving a table with
        // only _id.
        m_sb = new StringBuilder().append(CREATE_TABLE)
                                  .append(sTableName)
                                  .append(LEFT_PARENTHESES)
                                  .append(SQLTableCreator.ID)
                                  .append(PRIMARY_KEY)
                                  .append(COMMA);
    }
    
    public static SQLTableCreator of(String sTableName)
    {
        return new SQLTableCreator(sTableName);
    }
    
    public SQLTableCreator addTextCol(String sColName)
    {
        // Column names are inserted as given and unquoted, so they must already be valid SQL
        // identifiers.
        m_sb.append(sColName)
            .append(TEXT_NOT_NULL)
            .append(COMMA);
        return m_self;
    }
    
    public SQLTableCreator addIntCol(String sColName)
    {
        m_sb.append(sColName)
            .append(INTEGER_NOT_NULL)
            .append(COMMA);
        return m_self;
    }
    
    
    public SQLTableCreator addRealCol(String sColName)
    {
        m_sb.append(sColName)
            .append(REAL_NOT_NULL)
            .append(COMMA);
        return m_self;
    }
    
    
    public SQLTableCreator addBlobCol(String sColName)
    {
        m_sb.append(sColName)
            .append(BLOB_NOT_NULL)
            .append(COMMA);
        return m_self;
    }
    

    public SQLTableCreator addNumCol(String sColName)
    {
        m_sb.append(sColName)
            .append(NUMERIC_NOT_NULL)
            .append(COMMA);
        return m_self;
    }
    

    /**
     * Changes the builder, so call it only once: a second call would cut the final semicolon and
     * append another " ) ;". Example: of("t").addTextCol("n").getSQL() gives " CREATE TABLE IF NOT
     * EXISTS t (  _id  INTEGER PRIMARY KEY AUTOINCREMENT ,n TEXT NOT NULL  ) ;".
     */
    public String getSQL()
    {
        m_sb.setLength(m_sb.length() - 1); // delete last ","
        m_sb.append(RIGHT_PARENTHESES).append(SEMICOLON);
        return m_sb.toString();
    }
}
