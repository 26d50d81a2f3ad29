/*
 * Wraps a byte array and converts it to and from int, long and String values, with multi-byte
 * numbers in big-endian order. The static of factories build the array, and bytes, toInt, toLong,
 * toString and toByteArrayStr read it back; the wrapper keeps the caller's array itself, so later
 * writes to it show through.
 */
package com.library.android_common.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 *
 * 支援不同形式轉換 String、int、long
 *
 */
public class ByteUtil {

    private byte[] m_ba;
    private ByteUtil m_self = this;

    public ByteUtil(byte[] ba) {
        m_ba = ba;
    }

    public static ByteUtil of(byte[] ba) {
        return new ByteUtil(ba);
    }

    public static ByteUtil of(int intVal) {
        // Most significant byte first: 0x01020304 gives {1, 2, 3, 4}.
        byte[] ba = { (byte) ((intVal & 0xFF000000) >>> 24), (byte) ((intVal & 0x00FF0000) >>> 16),
                (byte) ((intVal & 0x0000FF00) >>> 8), (byte) (intVal & 0x000000FF) };
        return new ByteUtil(ba);
    }

    public static ByteUtil of(long longVal) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong(longVal);
        return new ByteUtil(buffer.array());
    }

    public static ByteUtil of(String sVal) {
        return new ByteUtil(sVal.getBytes());
    }


    public byte[] bytes() {
        return m_ba;
    }

    public int toInt() {
        int val = 0;

        // The & 0xFF stops sign extension; without it a byte of -1 would set all 32 bits. At least
        // four bytes are needed.
        val |= (m_ba[3]&0xFF);
        val |= (m_ba[2]&0xFF) << 8;
        val |= (m_ba[1]&0xFF) << 16;
        val |= (m_ba[0]&0xFF) << 24;

        return val;
    }

    public long toLong() {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.put(m_ba);
        ((Buffer) buffer).flip(); //need flip
        return buffer.getLong();
    }

    @Override
    public String toString() {
        return new String(m_ba);
    }

    public String toByteArrayStr() {
        return Arrays.toString(m_ba);
    }

    public int length() {
        return m_ba.length;
    }

    public void println_d(Class<?> cls, String msg) {
        LogUtil.d(cls, msg.concat(this.toByteArrayStr()));
    }

    public static void main(String[] argc) {

    }
}
