/*
 * What the player core needs from a video source: configure it, start and stop it, read or set an
 * integer state, and send PTZ or seek commands.
 */
package com.Player.Source;

import com.Player.Core.MEPlayerCore;

public interface SourceInterface
{
	void Source_Init(MEPlayerCore playerCore);
	void SetDvrInfo(String address, int port, String username, String password);
	void SetCurChanel(int chanel);
	void SetRecordFileName(String fileName);
	boolean Source_Start();
	void Source_Stop();
	void SetSourceState(int state);
	int GetSourceState();
	void SetPtz(int PtzCmd);
	void Source_Seek(Utility.Owsp_DATE startdate, Utility.Owsp_TIME startime, int offerset);
}
