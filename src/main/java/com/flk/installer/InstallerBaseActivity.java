/*
 * Picks, downloads and checks for the game data APK that suits this device's GPU. On create, it
 * reads the GL_RENDERER string through a throwaway EGL context and turns it into a GPU code. That
 * code gives the subclass's filename, which becomes a fixed path in the app's external files
 * folder. If the file is there, the subclass gets status 1 and then onGameCanStart. Otherwise it
 * gets status 0 and may call asyncDownload.startDownload(). An AsyncTask then streams the file to
 * that path, reports percent progress and blocks while the activity is paused, sharing the paused
 * flag with onPause and onResume through AsyncDownload's monitor.
 */
package com.flk.installer;

import android.app.Activity;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Installer screen base: downloads the game data APK picked by GPU code. */
public abstract class InstallerBaseActivity extends Activity
{
	private static final String TAG = "InstallerBase";

	/**
	 * Set in onCreate and read by DownloadTask, so a download can only start after onCreate has
	 * run.
	 */
	public static String GAME_DATA_LOCAL_PATH;

	/**
	 * Owns the running task and the paused flag for this activity.
	 */
	protected final AsyncDownload asyncDownload = new AsyncDownload();
	/**
	 * Set once in onCreate; startDownload uses it to build both the URL and the filename.
	 */
	private int gpuCode;

	public abstract String getRemoteGameDataApkFilename(int gpuCode);
	public abstract String getGameDataUrl(int gpuCode);
	/** initStatus is 1 when the game data is already there, else 0. */
	protected abstract void onInstallerInit(int initStatus);
	protected abstract void onDownloadProgressUpdated(int newProgressValue);
	protected abstract void onDownloadCanceled();
	protected abstract void onDownloadFailed();
	protected abstract void onDownloadPaused();
	protected abstract void onDownloadResumed();
	protected abstract void onGameCanStart();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With no GL, readGlRenderer gives null and gpuCode maps that to 0.
		gpuCode = gpuCode(readGlRenderer());
		File gameData = new File(getExternalFilesDir(null), getRemoteGameDataApkFilename(gpuCode));
		GAME_DATA_LOCAL_PATH = gameData.getAbsolutePath();
		boolean present = gameData.exists();
		// The init callback always comes before onGameCanStart, so the subclass can set up its
		// screen first.
		onInstallerInit(present ? 1 : 0);
		if (present)
		{
			onGameCanStart();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// setPaused reports whether a download exists, so with none running no pause callback
		// fires and the flag stays false.
		if (asyncDownload.setPaused(true))
		{
			onDownloadPaused();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (asyncDownload.setPaused(false))
		{
			onDownloadResumed();
		}
	}

	/**
	 * "PowerVR Rogue GE8320" gives 7; "Adreno (TM) 640" and null give 0.
	 */
	static int gpuCode(String glRenderer)
	{
		return glRenderer != null && glRenderer.contains("PowerVR") ? 7 : 0;
	}

	/** GL_RENDERER, read through a 1x1 off-screen EGL context; null without GL. */
	private static String readGlRenderer()
	{
		EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		// A display that can't be initialised yields null and skips every other EGL call.
		if (display == null || !EGL14.eglInitialize(display, new int[2], 0, new int[2], 1))
		{
			return null;
		}
		String renderer = null;
		EGLConfig[] config = new EGLConfig[1];
		// A pbuffer config is asked for so that an off-screen surface can be made current without
		// a window.
		int[] attributes = { EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE };
		if (EGL14.eglChooseConfig(display, attributes, 0, config, 0, 1, new int[1], 0) && config[0] != null)
		{
			EGLSurface surface = EGL14.eglCreatePbufferSurface(display, config[0],
				new int[] { EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE }, 0);
			EGLContext context = EGL14.eglCreateContext(display, config[0], EGL14.EGL_NO_CONTEXT,
				new int[] { EGL14.EGL_NONE }, 0);
			// glGetString needs a current context; the context is unbound again before it and the
			// surface are destroyed.
			if (EGL14.eglMakeCurrent(display, surface, surface, context))
			{
				renderer = GLES10.glGetString(GLES10.GL_RENDERER);
				EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			}
			EGL14.eglDestroyContext(display, context);
			EGL14.eglDestroySurface(display, surface);
		}
		// Terminate runs whether or not a config was found, releasing the display initialised
		// above.
		EGL14.eglTerminate(display);
		return renderer;
	}

	public class AsyncDownload
	{
		/**
		 * Null when no download runs; set by startDownload and cleared by cancelDownload or
		 * onPostExecute on the main thread.
		 */
		private DownloadTask task;
		/**
		 * Guarded by this object's monitor; the worker thread waits on it in waitWhilePaused.
		 */
		private boolean paused;

		public void startDownload()
		{
			task = new DownloadTask();
			// Base URL and filename are joined with no separator, so the base URL must end where
			// the filename begins.
			task.execute(getGameDataUrl(gpuCode) + getRemoteGameDataApkFilename(gpuCode));
		}

		public void cancelDownload()
		{
			if (task != null)
			{
				// cancel(false) doesn't interrupt the worker. It notices isCancelled at its next
				// loop check. setPaused(false) then wakes it in case it is waiting while paused.
				task.cancel(false);
				task = null;
				setPaused(false);
			}
		}

		/** False when no download runs. */
		private synchronized boolean setPaused(boolean value)
		{
			// A pause only holds while a task exists. notifyAll wakes the worker on every change
			// so it re-reads the flag.
			paused = value && task != null;
			notifyAll();
			return task != null;
		}

		private synchronized void waitWhilePaused() throws InterruptedException
		{
			// A loop rather than a single wait, so a wake-up while still paused waits again.
			while (paused)
			{
				wait();
			}
		}
	}

	/** A failed or cancelled download leaves no file. */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... url)
		{
			File gameData = new File(GAME_DATA_LOCAL_PATH);
			boolean done = false;
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url[0]).openConnection();
				// A non-200 response skips save, so done stays false.
				done = connection.getResponseCode() == HttpURLConnection.HTTP_OK && save(connection, gameData);
				connection.disconnect();
			}
			catch (IOException | InterruptedException e)
			{
				Log.e(TAG, "Download of " + url[0] + " failed", e);
			}
			if (!done)
			{
				// Removes the partial file after a failure, an exception or a cancel.
				gameData.delete();
			}
			return done;
		}

		private boolean save(HttpURLConnection connection, File gameData) throws IOException, InterruptedException
		{
			// -1 when the server sends no length; the percentage is then negative and no progress
			// is published.
			long length = connection.getContentLength();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(gameData))
			{
				byte[] buffer = new byte[8192];
				long received = 0;
				int progress = 0;
				int count;
				while (!isCancelled() && (count = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, count);
					received += count;
					// Long arithmetic keeps received*100 from overflowing; 150,000 of 300,000
					// bytes gives 50.
					int percent = (int) (received * 100 / length);
					// Only a rise in whole percent is published, so at most one update per
					// percent.
					if (percent > progress)
					{
						publishProgress(progress = percent);
					}
					// Checked after every buffer; a pause blocks the worker here with the
					// connection open.
					asyncDownload.waitWhilePaused();
				}
			}
			// A cancel during the loop makes this false, so doInBackground deletes the file.
			return !isCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			onDownloadProgressUpdated(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean done)
		{
			// Cleared on the main thread, so later onPause/onResume calls see no download.
			asyncDownload.task = null;
			if (done)
			{
				onGameCanStart();
			}
			else
			{
				onDownloadFailed();
			}
		}

		@Override
		protected void onCancelled(Boolean done)
		{
			onDownloadCanceled();
		}
	}
}
