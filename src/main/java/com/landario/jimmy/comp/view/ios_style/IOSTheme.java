/*
 * Defines named text colors, each holding a hex color string that code() returns.
 */
package com.landario.jimmy.comp.view.ios_style;

public class IOSTheme
{
	public enum Color
	{
		TEXT_BLUE("#037BFF"),
		TEXT_BLACK("#000000");

		private String m_sColorCode;

		Color(String sColorCode)
		{
			m_sColorCode = sColorCode;
		}

		public String code()
		{
			return m_sColorCode;
		}
	}
}
