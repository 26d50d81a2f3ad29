/*
 * Character-set names; code() returns the exact string each constant was built with, such as
 * "utf-8".
 */
package com.library.android_common.constant;

/**
 * constants, enum
 * 
 */
public enum Cs
{
    BIG5("Big5"), 
    UTF8("utf-8"), 
    UTF16("utf-16"), 
    ASCII("ASCII");

    
    private String m_sCode;

    
    Cs(String sCode)
    {
        m_sCode = sCode;
    }

    public String code()
    {
        return m_sCode;
    }
}
