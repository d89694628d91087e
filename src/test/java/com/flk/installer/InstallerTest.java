/*
 * Robolectric tests that drive the installer screen end to end. Each test serves a temporary
 * folder over local HTTP, launches the app's launcher activity, clicks its buttons and checks the
 * text, visibility, dialogs, log lines and downloaded file. Downloads run on a real background
 * thread, so tests poll with idleUntil, which sleeps and drains the main looper until a condition
 * holds. setUp mounts external storage; one test removes it.
 */
package com.flk.installer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import com.dalvoBex.template.R;
import com.example.gamehost.GameHostServer;
import com.flk.unityLauncher.CustomUnityPlayerProxyActivity;
import com.sun.net.httpserver.HttpServer;
import com.torleRix.installer.InstallerActivity;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class InstallerTest
{
	/**
	 * A fresh served root per test; a test that never calls serve gets 404 for every file.
	 */
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private HttpServer server;
	private ActivityController<InstallerActivity> controller;
	private Activity installer;
	private File gameData;

	@Before
	public void setUp() throws Exception
	{
		server = GameHostServer.start(served.getRoot());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private void launch()
	{
		// Resolving the package's launch intent checks that the launcher entry is
		// InstallerActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.evnodex.wrc");
		assertEquals(InstallerActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(InstallerActivity.class, intent).setup();
		installer = controller.get();
		// Read after setup because onCreate sets the path.
		gameData = new File(InstallerBaseActivity.GAME_DATA_LOCAL_PATH);
	}

	private byte[] serve(int size) throws Exception
	{
		byte[] data = new byte[size];
		// The non-zero last byte tells the served data apart from a zero-filled file of the same
		// length.
		data[size - 1] = 42;
		Files.write(new File(served.getRoot(), "gameData.apk").toPath(), data);
		return data;
	}

	private void click(int id)
	{
		installer.findViewById(id).performClick();
	}

	/**
	 * The progress bar and cancel button are expected to share one visibility.
	 */
	private void assertScreen(int message, int ok, int progress)
	{
		assertEquals(installer.getString(message), ((TextView) installer.findViewById(R.id.installerMsgTxtView)).getText().toString());
		assertEquals(ok, installer.findViewById(R.id.installerBtnOk).getVisibility());
		assertEquals(progress, installer.findViewById(R.id.installerProgressBar).getVisibility());
		assertEquals(progress, installer.findViewById(R.id.installerBtnCancel).getVisibility());
	}

	private void assertReady()
	{
		assertScreen(R.string.installer_download_allow, View.VISIBLE, View.GONE);
	}

	private AlertDialog assertDialog(int message)
	{
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(installer.getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void idleUntil(BooleanSupplier condition) throws Exception
	{
		// Up to 1000 rounds of 10 ms, about 10 seconds, then the assert fails on timeout.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static boolean logged(String message)
	{
		return ShadowLog.getLogsForTag("Installer").stream().anyMatch(item -> item.msg.equals(message));
	}

	private static String nextStarted(Activity activity)
	{
		// The installer and proxy are expected to finish after starting the next screen.
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launcherOpensReadyInstallerThatNeedsExternalStorage() throws Exception
	{
		// With storage removed, OK shows the error dialog and the screen stays ready.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, installer.getRequestedOrientation());
		assertReady();
		click(R.id.installerBtnOk);
		assertDialog(R.string.installer_externalStorage_error);
		assertReady();
	}

	@Test
	public void okDownloadsTheGameDataThenStartsTheUnityPlayerAndLaterStartsAtOnce() throws Exception
	{
		byte[] data = serve(300_000);
		launch();
		click(R.id.installerBtnOk);
		assertScreen(R.string.installer_download_progress, View.GONE, View.VISIBLE);
		ProgressBar progressBar = installer.findViewById(R.id.installerProgressBar);
		assertEquals(0, progressBar.getProgress());
		// Finishing means the download completed and onGameCanStart ran.
		idleUntil(installer::isFinishing);
		assertEquals(100, progressBar.getProgress());
		assertArrayEquals(data, Files.readAllBytes(gameData.toPath()));
		assertEquals(CustomUnityPlayerProxyActivity.class.getName(), nextStarted(installer));
		Activity proxy = Robolectric.setupActivity(CustomUnityPlayerProxyActivity.class);
		assertEquals(UnityPlayerActivity.class.getName(), nextStarted(proxy));

		launch(); // the data is there now: the game starts with no download
		assertEquals(CustomUnityPlayerProxyActivity.class.getName(), nextStarted(installer));
	}

	@Test
	public void cancelStopsTheDownloadAndLeavesNoFile() throws Exception
	{
		// Large enough that the cancel lands while the download is still running.
		serve(20_000_000);
		launch();
		click(R.id.installerBtnOk);
		click(R.id.installerBtnCancel);
		assertReady();
		// onDownloadCanceled runs on the main thread only after the worker returns, so the looper
		// is drained until it is logged.
		idleUntil(() -> logged("onDownloadCanceled() called!"));
		assertFalse(gameData.exists());
	}

	@Test
	public void failedDownloadOffersRetry() throws Exception
	{
		launch();
		click(R.id.installerBtnOk);
		// Nothing is served, so the 404 fails the download and a dialog appears.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertDialog(R.string.installer_download_failed).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		assertReady();
		assertFalse(gameData.exists());
	}

	@Test
	public void pausedDownloadWaitsAndGoesOnWhenResumed() throws Exception
	{
		byte[] data = serve(2_000_000);
		launch();
		click(R.id.installerBtnOk);
		// Pausing the activity sets the paused flag through onPause, blocking the worker.
		controller.pause();
		assertTrue(logged("onDownloadPaused() called!"));
		Thread.sleep(300);
		// After 300 ms with the worker blocked, the file must still be shorter than the data.
		assertTrue(gameData.length() < data.length);
		controller.resume();
		assertTrue(logged("onDownloadResumed() called!"));
		idleUntil(installer::isFinishing);
		assertArrayEquals(data, Files.readAllBytes(gameData.toPath()));
	}

	@Test
	public void powerVrGetsItsOwnGameData()
	{
		assertEquals(7, InstallerBaseActivity.gpuCode("PowerVR Rogue GE8320"));
		assertEquals(0, InstallerBaseActivity.gpuCode("Adreno (TM) 640"));
		// Code 7, the PowerVR result above, selects its own APK name.
		assertEquals("gameData_PowerVR.apk", new InstallerActivity().getRemoteGameDataApkFilename(7));
	}
}
