/*
 * Mutable date and time holders whose fields start at zero and are not range-checked.
 */
package com.Player.Source;

public class Utility
{
	public static class Owsp_DATE
	{
		public int m_year;
		public int m_month;
		public int m_day;
	}
	public static class Owsp_TIME
	{
		public int m_hour;
		public int m_minute;
		public int m_second;
	}
}
