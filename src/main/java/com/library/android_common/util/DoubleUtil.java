/*
 * Wraps a Double and rounds it to a chosen number of decimals, and draws random doubles in a range
 * that can be rounded the same way. The String constructor takes only text with a dot, and
 * rangeRandom rounds through reSizeDecimal.
 */
package com.library.android_common.util;

import com.library.android_common.component.common.Opt;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

/**
 *
 * Double 相關操作的 Util
 *
 */
public class DoubleUtil {

    private Double m_double = 0.0;

    public DoubleUtil(Double d) {
        m_double = d;
    }

    public DoubleUtil(String vol) {
        try {
            // Text without a dot, such as "5", is rejected; a null string throws
            // NullPointerException here.
            if (vol.contains(".") == false) {
                throw new RuntimeException("is not double format, please check input value.");
            }
            m_double = Opt.of(vol).parseToDouble().get();
        } catch (RuntimeException e) {
            throw e;
        }

    }

    public static DoubleUtil of(Double d) {
        return new DoubleUtil(d);
    }

    public static DoubleUtil of(String vol) {
        return new DoubleUtil(vol);
    }

    public double value() {
        return m_double;
    }

    public int intValue() {
        return m_double.intValue();
    }


    public Double reSizeDecimal(int size) {
        StringBuilder sb = new StringBuilder();
        // Appends one '#' per decimal: size 2 gives the pattern "#.##", so 3.14159 formats as
        // "3.14". Zero or negative size keeps no decimals, and halves round half-even.
        while(size > 0) {
            sb.append("#");
            --size;
        }

        // Output always uses a dot as the decimal separator, whatever the default locale, so it
        // parses back as a double.
        DecimalFormat df = new DecimalFormat("#." + sb.toString(), new DecimalFormatSymbols(Locale.US));
        String sVal = df.format(m_double);
        return Opt.of(sVal).parseToDouble().get();
    }

    /**
     * 產生一個範圍內，不考慮小數點的隨機 Double
     */
    public static double rangeRandom(double min, double max) {
        return rangeRandom(min, max, -1);
    }

    /**
     * 產生一個範圍內隨機 Double
     *
     * @param decimalSize 小數點位置
     */
    public static double rangeRandom(double min, double max, int decimalSize) {
        // nextDouble lies in [0, 1), so the result lies in [min, max): min 1, max 3 and 0.5 give
        // 2.0. A decimalSize of -1 skips rounding, and rounding can reach max.
        double theRandom = min + (max - min) * new Random().nextDouble();
        if (decimalSize == -1) {
            return theRandom;
        }

        return DoubleUtil.of(theRandom).reSizeDecimal(decimalSize);
    }

    public static void main(String[] argc) {

    }
}
