/*
 * Keeps named hex color strings; code() returns the text that IOSItemDialog passes to
 * Color.parseColor for its button labels.
 */
package com.library.android_common.component.view.ios_style;

public class IOSTheme {

    public enum Color{
        TEXT_BLUE("#037BFF"),
        TEXT_BLACK("#000000");

        private String m_sColorCode;

        Color(String sColorCode) {
            this.m_sColorCode = sColorCode;
        }

        public String code(){
            return m_sColorCode;
        }
    }
}
