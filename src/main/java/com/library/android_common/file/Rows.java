package com.library.android_common.file;

import java.util.ArrayList;

/**
 * The rows of a Csv, in order.
 */
public class Rows extends ArrayList<Row>
{
    /**
     * Starts empty, and iteration follows the order rows were added.
     */
    public Rows()
    {
        super();
    }
}
