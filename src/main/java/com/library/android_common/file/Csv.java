/*
 * Wraps a single Rows instance, created empty and returned by toRows; main is empty.
 */
package com.library.android_common.file;

public class Csv
{
    private Csv  m_self;
    private Rows m_rows;

    public Csv()
    {
        m_self = this;
        m_rows = new Rows();

    }

    public Rows toRows()
    {
        return m_rows;
    }

    public static void main(String[] argv)
    {

    }
}
