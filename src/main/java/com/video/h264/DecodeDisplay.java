/*
 * Runs a decode thread that takes packets from the core's queue, decodes them and shows them. Each
 * packet is a four-byte play time followed by H.264 data; jcodec decodes it, the result becomes an
 * ARGB bitmap, and the bitmap is posted to the ImageView. The loop keeps every packet since the
 * last IDR slice, so a video snapshot starts at a key frame. The core's IsPausing, IsSnapVideo and
 * IsSnapPicture flags are read on every pass. SetParam must be called before Decode_Start.
 */
package com.video.h264;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.Player.Core.MEPlayerCore;

public class DecodeDisplay implements Runnable
{
	private MEPlayerCore mPlayerCore;
	private ImageView mImageView;
	/**
	 * volatile so that a stop from another thread is seen by the loop. Because poll waits at most
	 * 100 ms, the loop checks the flag again soon after.
	 */
	private volatile boolean IsDecoding;
	private volatile int CurrentPlayTime;

	public void SetParam(MEPlayerCore tempPlayerCore, ImageView tempImageView)
	{
		mPlayerCore = tempPlayerCore;
		mImageView = tempImageView;
	}
	public void Decode_stop()
	{
		IsDecoding = false;
	}
	public int GetCurrentPlayTime()
	{
		return CurrentPlayTime;
	}
	public void Decode_Start()
	{
		IsDecoding = true;
		new Thread(this).start();
	}
	public void run()
	{
		H264Decoder h264Decoder = new H264Decoder();
		// One output buffer is reused for every frame. 1088 is 1080 rounded up to a multiple of
		// the 16-pixel macroblock.
		byte[][] buffer = Picture.create(1920, 1088, ColorSpace.YUV420).getData();
		File dir = mPlayerCore.mContext.getFilesDir();
		ByteArrayOutputStream KeyFrameGroup = new ByteArrayOutputStream();
		FileOutputStream SnapVideoFile = null;
		while (IsDecoding)
		{
			try
			{
				// The video snapshot is closed on the first pass after IsSnapVideo clears, so the
				// file gets every packet up to then.
				if (SnapVideoFile != null && !mPlayerCore.IsSnapVideo)
				{
					SnapVideoFile.close();
					SnapVideoFile = null;
				}
				// Paused: the full queue holds the source back.
				byte[] packet = mPlayerCore.IsPausing ? null : mPlayerCore.mPacket.poll(100, TimeUnit.MILLISECONDS);
				// While paused, the loop sleeps 100 ms instead of spinning. After a poll times
				// out, it sleeps 0 and polls again at once.
				if (packet == null)
				{
					Thread.sleep(mPlayerCore.IsPausing ? 100 : 0);
					continue;
				}
				ByteBuffer data = ByteBuffer.wrap(packet);
				// getInt moves the position past the four-byte time, so the IDR check and the
				// decoder see only H.264 bytes.
				CurrentPlayTime = data.getInt();
				// A recording starts at the last key frame.
				if (H264Utils.isByteBufferIDRSlice(data))
				{
					// Every IDR restarts the group, so the group always begins at the latest key
					// frame.
					KeyFrameGroup.reset();
				}
				KeyFrameGroup.write(packet, 4, packet.length - 4);
				// When recording starts, the group is flushed first, and it already holds the
				// current packet. The else-if therefore stops that packet from being written
				// twice.
				if (mPlayerCore.IsSnapVideo && SnapVideoFile == null)
				{
					SnapVideoFile = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".h264"));
					KeyFrameGroup.writeTo(SnapVideoFile);
				}
				else if (SnapVideoFile != null)
				{
					SnapVideoFile.write(packet, 4, packet.length - 4);
				}
				// A null picture skips display only: the packet has already been buffered and
				// recorded.
				Picture pic = h264Decoder.decodeFrame(data, buffer);
				if (pic == null)
				{
					continue;
				}
				// cropped removes macroblock padding, for example turning 1088 decoded rows into
				// 1080.
				pic = pic.cropped();
				int width = pic.getWidth(), height = pic.getHeight();
				Picture rgb = Picture.create(width, height, ColorSpace.RGB);
				ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
				byte[] rgbData = rgb.getPlaneData(0);
				int[] argb = new int[width * height];
				for (int i = 0; i < argb.length; i++)
				{
					// jcodec stores samples as signed bytes offset by -128, so adding 128 gives
					// 0..255. For example, -128 becomes 0 and 127 becomes 255, and then opaque
					// alpha is ORed in.
					argb[i] = 0xff000000 | (rgbData[3 * i] + 128) << 16 | (rgbData[3 * i + 1] + 128) << 8 | (rgbData[3 * i + 2] + 128);
				}
				Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
				if (mPlayerCore.IsSnapPicture)
				{
					FileOutputStream SnapPictureFile = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".jpg"));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, SnapPictureFile);
					SnapPictureFile.close();
					// The flag clears only after the JPEG is written, so one request gives one
					// picture and anyone polling the flag sees when it is done.
					mPlayerCore.IsSnapPicture = false;
				}
				// setImageBitmap must run on the UI thread, so it is posted.
				mImageView.post(() -> mImageView.setImageBitmap(bitmap));
			}
			catch (Exception e)
			{
				// A failing packet is reported and skipped, and the loop goes on.
				e.printStackTrace();
			}
		}
	}
}
