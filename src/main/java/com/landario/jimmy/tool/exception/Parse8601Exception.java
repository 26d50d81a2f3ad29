package com.landario.jimmy.tool.exception;

/**
 * Thrown when a text is not an ISO-8601 date.
 */
public class Parse8601Exception extends Exception
{
    /**
     * Checked, so callers of getDateFromIso8601 must handle text that is not a date.
     */
    public Parse8601Exception(String message)
    {
        super(message);
    }
}
