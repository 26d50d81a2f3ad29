/*
 * Groups a typeface, a size and a color so they can be passed as one value; the constructor sets
 * all three, and the getters read them back unchanged.
 */
package tw.valsavo.lib.font;

import android.graphics.Typeface;

public class ValsavoFontInfo {
    Typeface fontType;
    int      fontSize, fontColor;

    public ValsavoFontInfo(Typeface type, int size, int color) {
        fontType = type;
        fontSize = size;
        fontColor = color;
    }

    public Typeface getFontType() {
        return fontType;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }
}
