/*
 * Recorded-playback source that answers seek requests by sending a text command over the parent's
 * connection.
 */
package com.Player.Source;

public class RecordSource extends OwspSource
{
	public void Source_Seek(Utility.Owsp_DATE startdate, Utility.Owsp_TIME startime, int offerset)
	{
		// A zeroed date and time with offset 22 sends "seek 0-0-0 0:0:0 22", because the numbers
		// are not zero-padded.
		SendCommand("seek " + startdate.m_year + "-" + startdate.m_month + "-" + startdate.m_day + " "
				+ startime.m_hour + ":" + startime.m_minute + ":" + startime.m_second + " " + offerset);
	}
}
