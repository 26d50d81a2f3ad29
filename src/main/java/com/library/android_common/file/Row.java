/*
 * A row of string cells built from varargs, a comma-separated string or an existing list, with
 * checks for spaces in cells and debug printing. Cells live in m_self, not in the inherited
 * ArrayList storage. So getCell and toList see them, while inherited methods such as size or get
 * do not.
 */
package com.library.android_common.file;

import android.util.Log;

import com.library.android_common.util.JavaTools;
import com.library.android_common.util.StrUtil;

import java.util.ArrayList;

public class Row extends ArrayList<String>
{
    private ArrayList<String> m_self;

    
    public static Row of(String ...sList)
    {
        return new Row(sList);
    }

    
    public static Row of(String csvString)
    {
        // Plain split on commas with no quote handling, and String.split drops trailing empty
        // cells: "a,b," gives two cells.
        return new Row(csvString.split(","));
    }

    public static Row of(ArrayList<String> sList)
    {
        return new Row(sList);
    }

    public Row(String ...sList)
    {
        init();
        for (String s : sList)
        {
            m_self.add(s);
        }
    }

    
    public Row(ArrayList<String> list)
    {
        init();
        // Keeps the caller's list itself, so later changes made through either reference show in
        // both.
        m_self = list;
    }

    
    private void init()
    {
        m_self = new ArrayList<String>();
    }
    
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(StrUtil.builder(",", m_self));
        return StrUtil.bracketsOf(sb.toString());
    }
    
    
    public String getCell(int idx)
    {
        return m_self.get(idx);
    }
    
    
    public boolean childHasEmpty()
    {
        for(String sChild : m_self)
        {
            // A space anywhere counts, including inside a value: a cell "New York" returns true.
            if(sChild.contains(" "))
            {
                return true;
            }
        }
        return false;
    }
    
    
    public boolean childHTHasEmpty()
    {
        for(String sChild : m_self)
        {
            // Double quotes are removed first, so a quoted cell holding a space and then "a"
            // becomes " a" and is reported for its leading space.
            String sClean = sChild.replaceAll("\"", "");
            
            if(sClean.startsWith(" ") || sClean.endsWith(" "))
            {
                return true;
            }
        }
        return false;
    }
    
    
    public void println_d()
    {
        println_d("");
    }
    
    public void println()
    {
        JavaTools.println(toString());
    }
    
    public void println_d(String filter)
    {
        Log.d(Row.class.getName(), filter.concat(toString()));
    }

    public ArrayList<String> toList()
    {
        return m_self;
    }
    
}
