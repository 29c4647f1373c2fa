/*
 * Runs video playback from one selected data source through a decoder into an ImageView.
 * Player_Start picks the source by CompanyIdentity, gives it the stored address, port, credentials
 * and channel, then starts it on a background thread. On success it posts to h264handler, which
 * starts the decoder on the Handler's thread. Isopening, the two buffers, decoder and
 * mSourceControl are shared by all the methods. InitParam, SetCompanyIdentity and
 * SetRecordFileName must run before Player_Start for their values to take effect.
 */
package com.Player.Core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.Player.Source.ArrayQueue;
import com.Player.Source.MEPacketQueue;
import com.Player.Source.OwspSource;
import com.Player.Source.RecordSource;
import com.Player.Source.SourceInterface;
import com.Player.Source.Utility;
import com.Player.Source.ZsxwSource;
import com.video.h264.DecodeDisplay;

public class MEPlayerCore 
{
	/**
	 * While true and no source exists, GetPlayerState returns 0. Player_Stop sets it to false, and
	 * from then on the no-source state reads 2.
	 */
	public boolean firststate = true;
	public Context mContext ;
	public String myAdrress ;
	public int myPort ;
	public String myUsername ;
	public String myPassword ;
	public boolean ThreadisTrue = false;
	private SourceInterface mSourceControl = null;	
	private DecodeDisplay decoder;
	/**
	 * Set when a start begins. It is cleared when the start thread fails, when the player view has
	 * been left, or when the handler starts decoding. While it is set, Player_Start returns true
	 * at once.
	 */
	private boolean Isopening = false;
	public boolean IsSnapPicture = false;
	public boolean IsSnapVideo = false;
	public ArrayQueue mQueue = new ArrayQueue(1024*128);
	/**
	 * Both buffers are emptied on stop and on seek.
	 */
	public MEPacketQueue mPacket = new MEPacketQueue(200);
	public String RecordFileName = "/stm/disk/0/p1/2011-08-27/ch00000000000001-110827-151819-151819-12p001000000.nvr" ;
	public boolean IsinPlayerView = true;
	public boolean BADviewEnable = true;
	public boolean IsPausing = false;
	public	String CompanyIdentity = "";
	public	byte StreamType = 1;
	public int FrameRate = 5 ;
	public int VideoQuality = 1;
	public MEPlayerCore(Context tempmContext)
	{		
		mContext = tempmContext ;
	 }
	 
	
	 public  boolean Player_Start(int tempCurChanelIndex ,ImageView ImageViewObj )
	 {
		 try
		 {
			 // Blocks a second start while one is still connecting.
			 if(Isopening)
				{
					return true;
				}					
				Isopening = true;
				
				// Releases any earlier decoder and source before new ones are made; this also sets
				// firststate to false.
				Player_Stop();
			    ThreadisTrue = true;			
				// 启动数据源
		    	if(CompanyIdentity.equals("zsxw"))
		    	{
		    		mSourceControl = new ZsxwSource();
		    		StreamType = 1;
		    	}
		    	else if(CompanyIdentity.equals("rmvod")) //文件plaback
		    	{
		    		mSourceControl = new RecordSource();
		    		mSourceControl.SetRecordFileName(RecordFileName);
		    		StreamType = 0;
		    	}
		    	else//其他设备
		    	{
		    		mSourceControl = new OwspSource();
		    		StreamType = 1;
		    	}
		    	mSourceControl.Source_Init(this);
		    	mSourceControl.SetDvrInfo(myAdrress, myPort, myUsername, myPassword);			
		    	mSourceControl.SetCurChanel(tempCurChanelIndex);		
			     // 启动源播放
			    // 启动解码 显示播放
			     if (decoder == null)
			     {			    	
			    	 decoder = new DecodeDisplay();
			     }			    
				decoder.SetParam(this, ImageViewObj);
				// A final local is needed for the Runnable to use this source, and it stays fixed
				// even if Player_Stop later nulls the field.
				final SourceInterface source = mSourceControl;
				Thread Threadplay = new Thread(new Runnable() {	  		                
					public synchronized void run() { 
						// 启动数据源
						boolean ret = source.Source_Start() ;					
						// If the view was left while Source_Start was blocking, the source is
						// stopped here instead of starting decoding.
						if(!IsinPlayerView )
						{
							if(mSourceControl!= null)
							{
								mSourceControl.Source_Stop();
							}
							Isopening = false;
							return ;
						}
						if (ret)
						{
								// Decoding is started through the Handler and not on this worker
								// thread.
								h264handler.sendMessage(h264handler.obtainMessage());
						}	
						else
						{
								Isopening = false;
						}
					}
				});
				Threadplay.start();
		 } 
		 catch (Exception e) 
		 {
			 e.printStackTrace();
			 Isopening = false;
			 return false;
		 }
		 // The return value does not report the connection result, which is reached later on the
		 // thread. Only Isopening and the source state show how the start turned out.
		 return false;
	 }  
	 final Handler h264handler = new Handler() {	  		
	      public void handleMessage(Message msg) {	      	
	          if (decoder != null)
		      {
		    	  	decoder.Decode_Start();
		      }
			  Isopening = false;
	          super.handleMessage(msg);	        	
	      }
	  };
	  /**
	   * Synchronized, so it cannot run at the same time as GetPlayerState.
	   */
	  public synchronized void Player_Stop()
	  {
		try
		{
			firststate = false;
			ThreadisTrue = false;
		    IsPausing = false;
		    mQueue.clear();
		    mPacket.clear();
		    if (decoder != null)
		    {
		    	decoder.Decode_stop();
		    	// Nulled so that the next Player_Start makes a fresh DecodeDisplay.
		    	decoder = null;
		    }
			if(mSourceControl != null)
		    {
		    	mSourceControl.Source_Stop();
		    	mSourceControl = null;
		    }
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}	 
		 
	  }
	  public void Player_Pause()
	  {
		  try
		  {
			  if (mSourceControl != null)
			 {
				 // IsPausing changes only when a source exists; without one, the call does
				 // nothing.
				 mSourceControl.SetSourceState(6);
				 IsPausing = true;
			 }
		  }
		  catch (Exception ex) 
		  {
			 	ex.printStackTrace();
		  }	
	  }
	  
	  public  void Player_Resume()
	  {
		try
		{
			 if(mSourceControl != null)
			 {
				 mSourceControl.SetSourceState(1);
				 IsPausing = false;
			 }
		} 
		catch (Exception er) 
		{
			 er.printStackTrace();
		}
	  }
	  
	  
	  public void SetPtz(int PtzCmd)
	  {
		  mSourceControl.SetPtz(PtzCmd);
	  }
	  public void InitParam(String tempAdrress ,int tempPort ,String tempUsername ,String tempPassword)
	  {
		  myAdrress = tempAdrress ;
		  myPort = tempPort ;
		  myUsername =tempUsername ;
		  myPassword = tempPassword;
	  }
	  /**
	   * If a source exists, its own state is returned. Otherwise a core that was never stopped
	   * gives 0, and one after Player_Stop gives 2.
	   */
	  public synchronized int GetPlayerState()
	  {
		  if (mSourceControl != null)
		  {
			  return mSourceControl.GetSourceState();
		  }
		  else if(firststate) 
		  {
			  return 0;
		  }
		  else
		  {
			  return 2;
		  }
	  }
	 
	  public void SetIsinPlayerView(boolean TempIsinPlayerView)
	  {
		  IsinPlayerView = TempIsinPlayerView;
	  }
	  public void SetBADviewEnable(boolean TempBADviewEnable)
	  {
		  BADviewEnable = TempBADviewEnable;
	  }
	  
	  public void SetCompanyIdentity(String TempCompanyIdentity)
	  {
		  CompanyIdentity = TempCompanyIdentity ;
	  }
	  public void SetSnapPicture(boolean SnapPicture)
	  {
		  IsSnapPicture = SnapPicture ;
	  }
	  public boolean GetIsSnapPicture()
	  {
		  return IsSnapPicture;
	  }
	  public void SetSnapVideo(boolean SnapVideo)
	  {
		  IsSnapVideo = SnapVideo ;
	  }
	  public boolean GetIsSnapVideo()
	  {
		  return IsSnapVideo;
	  }
	  public void SetFrameRate(int tempFrameRate)
	  {
		  FrameRate = tempFrameRate;
	  }
	  public void SetVideoQuality(int tempVideoQuality)
	  {
		  VideoQuality = tempVideoQuality;
	  }
	  /**
	   * The seek is passed on only when a source exists, but the buffers are cleared either way.
	   * This drops data queued from the old position.
	   */
	  public void SeekVideoFile(Utility.Owsp_DATE startdate ,Utility.Owsp_TIME startime ,int offerset)
	  {
		  if(mSourceControl != null)
		  {
			  mSourceControl.Source_Seek(startdate, startime, offerset);
		  }
		  mQueue.clear();
		  mPacket.clear();			 
	  }
	  public void SetRecordFileName(String TempRecordFileName)
	  {
		  RecordFileName = TempRecordFileName;
	  }
	  public int GetCurrentPlayTime()
	  {
		  if (decoder != null)
		  {
			  return decoder.GetCurrentPlayTime();
		  }
		  
		  // Returns 0 when there is no decoder, for example after Player_Stop.
		  return 0;
	  }
}
