/*
 * Connects to a DVR over TCP, sends one login and stream-setup message, and, if the reply is true,
 * starts a reader thread that moves length-prefixed frames into the core's packet queue.
 * Source_Init and the setters must run before Source_Start, because Source_Start reads the core
 * and those fields. SourceState is 1 after an accepted start, 2 after a stop or when the reader
 * ends, and 3 after a failed start. Later commands such as PTZ go over the same output stream
 * through SendCommand.
 */
package com.Player.Source;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.*;

import com.Player.Core.MEPlayerCore;

public class OwspSource implements SourceInterface, Runnable
{
	MEPlayerCore mPlayerCore;
	String myAdrress;
	int myPort;
	String myUsername;
	String myPassword;
	int CurChanel;
	String RecordFileName = "";
	private volatile int SourceState;
	private Socket mSocket = new Socket();
	private DataInputStream mInput;
	private DataOutputStream mOutput;

	public void Source_Init(MEPlayerCore tempPlayerCore)
	{
		mPlayerCore = tempPlayerCore;
	}
	public void SetDvrInfo(String tempAdrress, int tempPort, String tempUsername, String tempPassword)
	{
		myAdrress = tempAdrress;
		myPort = tempPort;
		myUsername = tempUsername;
		myPassword = tempPassword;
	}
	public void SetCurChanel(int tempCurChanel)
	{
		CurChanel = tempCurChanel;
	}
	public void SetRecordFileName(String tempRecordFileName)
	{
		RecordFileName = tempRecordFileName;
	}
	public void Source_Seek(Utility.Owsp_DATE startdate, Utility.Owsp_TIME startime, int offerset)
	{
	}
	public boolean Source_Start()
	{
		try
		{
			mSocket.connect(new InetSocketAddress(myAdrress, myPort));
			mInput = new DataInputStream(mSocket.getInputStream());
			mOutput = new DataOutputStream(mSocket.getOutputStream());
			// writeUTF sends a two-byte length and then the string, so all seven newline-separated
			// fields reach the DVR as one message.
			SendCommand(myUsername + "\n" + myPassword + "\n" + mPlayerCore.StreamType + "\n" + CurChanel + "\n"
					+ mPlayerCore.FrameRate + "\n" + mPlayerCore.VideoQuality + "\n" + RecordFileName);
			// The DVR answers with a single boolean byte, and only true starts the reader thread.
			if (mInput.readBoolean())
			{
				SourceState = 1;
				new Thread(this).start();
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// After a refusal or any exception, the socket is closed and the state ends at 3,
		// replacing the 2 that Source_Stop sets.
		Source_Stop();
		SourceState = 3;
		return false;
	}
	public void run()
	{
		try
		{
			while (true)
			{
				// Each frame is a four-byte big-endian length followed by that many bytes. put
				// blocks while the queue is full, so a consumer that stops taking frames stalls
				// this reader instead of losing frames.
				byte[] frame = new byte[mInput.readInt()];
				mInput.readFully(frame);
				mPlayerCore.mPacket.put(frame);
			}
		}
		catch (Exception e)
		{
			// Any read failure ends the loop and marks the source stopped. This includes end of
			// stream and the socket being closed by Source_Stop.
			SourceState = 2;
		}
	}
	public void Source_Stop()
	{
		// Closing the socket also makes the reader thread's blocked read throw, which ends that
		// thread.
		SourceState = 2;
		try
		{
			mSocket.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public void SetSourceState(int tempState)
	{
		SourceState = tempState;
	}
	public int GetSourceState()
	{
		return SourceState;
	}
	public void SetPtz(int PtzCmd)
	{
		SendCommand("ptz " + PtzCmd);
	}
	/**
	 * synchronized so that commands sent from different threads cannot interleave their bytes on
	 * the stream.
	 */
	protected synchronized void SendCommand(String command)
	{
		try
		{
			mOutput.writeUTF(command);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
