/*
 * Robolectric tests that drive the core against a Python DVR stub, started for each test on port
 * 34567 with a user, password and clip. They cover live view with PTZ, snapshots, pause and
 * resume, recorded playback with seek, and a refused login.
 */
package com.Player.Core;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import com.Player.Source.Utility;

@RunWith(RobolectricTestRunner.class)
public class MEPlayerCoreTest
{
	private Process dvr;
	private ImageView view;
	private MEPlayerCore core;

	@Before
	public void setUp() throws Exception
	{
		dvr = new ProcessBuilder("python3", "stubs/dvr.py", "34567", "admin", "123", "src/test/resources/clip.h264").start();
		// Reading one byte blocks until the stub writes to its output, and the test treats that
		// byte as the stub being ready.
		dvr.getInputStream().read();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new ImageView(activity);
		activity.setContentView(view);
		core = new MEPlayerCore(activity);
		core.InitParam("localhost", 34567, "admin", "123");
	}

	@After
	public void tearDown()
	{
		core.Player_Stop();
		dvr.destroy();
	}

	private boolean waitFor(BooleanSupplier condition) throws Exception
	{
		// Tries up to 50 times at 100 ms each, about five seconds. Idling the main looper runs the
		// posted ImageView updates.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return condition.getAsBoolean();
	}

	@Test
	public void liveView() throws Exception
	{
		core.Player_Start(0, view);
		// A stop made while the source is still starting must leave the packet queue empty 500 ms
		// later.
		core.Player_Stop(); // while starting
		Thread.sleep(500);
		assertTrue(core.mPacket.isEmpty());
		core.Player_Start(0, view);
		assertTrue(waitFor(() -> view.getDrawable() != null));
		assertEquals(1, core.GetPlayerState());
		core.SetPtz(3);
		core.SetSnapVideo(true);
		core.SetSnapPicture(true);
		assertTrue(waitFor(() -> !core.GetIsSnapPicture()));
		core.Player_Pause();
		assertEquals(6, core.GetPlayerState());
		// The condition is always false, so this simply waits the full five seconds while frames
		// in flight drain.
		waitFor(() -> false); // frames in flight
		Object paused = view.getDrawable();
		assertFalse(waitFor(() -> view.getDrawable() != paused));
		core.Player_Resume();
		assertTrue(waitFor(() -> view.getDrawable() != paused));
		core.Player_Stop();
		assertEquals(2, core.GetPlayerState());
		// Exactly two files are expected: the .h264 video snapshot and the .jpg picture.
		assertEquals(2, core.mContext.getFilesDir().list().length);
		dvr.toHandle().destroy();
		// After the stub is ended, its output is read to the end and must contain the PTZ command.
		assertTrue(new String(dvr.getInputStream().readAllBytes()).contains("ptz 3"));
	}

	@Test
	public void recordedFile() throws Exception
	{
		core.SetCompanyIdentity("rmvod");
		core.SetFrameRate(2);
		core.SetRecordFileName("src/test/resources/clip.h264");
		core.Player_Start(0, view);
		assertTrue(waitFor(() -> view.getDrawable() != null));
		// Seeking to offset 22 must show up as play time 22, and the clip's end must leave the
		// player in state 2.
		core.SeekVideoFile(new Utility.Owsp_DATE(), new Utility.Owsp_TIME(), 22);
		assertTrue(waitFor(() -> core.GetCurrentPlayTime() == 22));
		assertTrue(waitFor(() -> core.GetPlayerState() == 2));
	}

	@Test
	public void wrongPassword() throws Exception
	{
		core.InitParam("localhost", 34567, "admin", "321");
		core.Player_Start(0, view);
		// The wrong password must give state 3 and no picture.
		assertTrue(waitFor(() -> core.GetPlayerState() == 3));
		assertNull(view.getDrawable());
	}
}
