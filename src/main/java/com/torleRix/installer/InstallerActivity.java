package com.torleRix.installer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flk.installer.InstallerBaseActivity;
import com.flk.installer.InstallerUtils;
import com.flk.unityLauncher.CustomUnityPlayerProxyActivity;
import com.dalvoBex.template.R;

/**
 * Installer screen: picks the game data APK by GPU code, drives the download UI and starts the
 * Unity player once the data is ready.
 */
public class InstallerActivity extends InstallerBaseActivity implements View.OnClickListener
{
	private static final String TAG = "Installer";

	private Button btnOk;
	private Button btnCancel;
	private ProgressBar progressBar;
	private TextView msgTxtView;
	private String debugGpu = "Error!!!";
	
	@Override
	public String getRemoteGameDataApkFilename(int gpuCode)
	{
		// WARNING| HERE YOU SHOULD INFORM WHICH APK OF THE GAME DATA SHOULD BE DOWNLOAD STARTING FROM THE GPY TYPE.
		String dataApk = "gameData.apk";
		
		// Only code 7 selects the PowerVR package; every other code, including unknown ones, gets
		// gameData.apk.
		switch(gpuCode)
		{
			case 6:
				dataApk = "gameData.apk";
				debugGpu = "gameData.apk";
				break;
				
			case 7:
				dataApk = "gameData_PowerVR.apk";
				debugGpu = "gameData.apk";
				break;
				
			case 8:
				dataApk = "gameData.apk";
				debugGpu = "gameData.apk";
				break;

			default:
				// Get the default GameData APK
				debugGpu = "gameData.apk";
				Log.i(TAG, "The Installer picked the game data: " + debugGpu);
				dataApk = "gameData.apk";
				break;			
		}

		return dataApk;
	}
	
	@Override
	public String getGameDataUrl(int gpuCode)
	{		
		// The same base URL is returned for every gpuCode.
		return "https://www.gamehost.example/";
	}
    
	@Override
	protected void onInstallerInit(int initStatus) 
	{
		// Here, you can init you installer view/UI (or add some more contestual loading data to present to the user)
		// Load the default Installer layout (user can set a custom one if prefer adding this withdrawn button and 2) progress bar and 3) the text view)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// The layout must provide all four ids; a missing view is only logged here, but onClick
		// and cancelDownload use these fields without null checks.
		setContentView(R.layout.installer_main);
	    Log.d(TAG, "onInstallerInit( ) called!");

	    // Get references to the 4 custom element used
	    btnOk = findViewById(R.id.installerBtnOk);
	    if (btnOk == null)
	    {
	    	Log.e(TAG, "Installer layout ERROR! btnOk is NULL");	    	
	    }

	    btnCancel= findViewById(R.id.installerBtnCancel);
	    if (btnCancel == null)
	    {
	    	Log.e(TAG, "Installer layout ERROR! btnCancel is NULL");	    	
	    }
	    
	    progressBar = findViewById(R.id.installerProgressBar);
	    if (progressBar == null)
	    {
	    	Log.e(TAG, "Installer layout ERROR! progressBar is NULL");	    	
	    }
	    
	    msgTxtView = findViewById(R.id.installerMsgTxtView);
	    if (msgTxtView == null)
	    {
	    	Log.e(TAG, "Installer layout ERROR! msgTxtView is NULL");	    	
	    }
	    
	    // Associate the callback of the views
	    if (btnOk != null)
	    {
	    	btnOk.setOnClickListener(this);
	    }
	    
	    if (btnCancel != null)
	    {
	    	btnCancel.setOnClickListener(this);	    	
	    }
	    
	}
	

	@Override
	public void onClick(View v)
	{
		// Views are matched by reference against the fields set in onInstallerInit.
		if (v == btnOk)
		{
			// Check if we have the external storage, before to start the downloading...
			if (InstallerUtils.isExternalStorageAvailable() == false)
			{
				// User should free some space/mount a new external storage for the game

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog cannot be dismissed by back or an outside tap, and its button does
				// nothing, so the screen stays in its initial state and the user can tap OK again.
				builder
					.setCancelable(false)
					.setMessage(R.string.installer_externalStorage_error)		
					.setPositiveButton(R.string.installer_btnStartDownload, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// Do nothing
						}
					});
				builder.show();
			}
			else
			{
				// Update the UI (in a more complex installer, you may want play an animation or change the layout entirely)
				btnOk.setVisibility(View.GONE);
				// The progress UI is shown and reset to 0 before the download starts, so early
				// progress callbacks and Cancel land on a visible, zeroed screen.
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);
				btnCancel.setVisibility(View.VISIBLE);
				msgTxtView.setText(getString(R.string.installer_download_progress));
				
			    // Call the base activity to start the downloader
		    	Log.d(TAG, "onClick( ) => btnOk => starting download!");
			    asyncDownload.startDownload();
			}
		}
		else if (v == btnCancel)
		{
			// Call the cancel and reswet the UI to the initial status
			cancelDownload();
		}
	}
	
	/**
	 * Also called from the download-failed dialog, so a failure returns the screen to its initial,
	 * ready-to-start state.
	 */
	private void cancelDownload()
	{
	    // Update the UI
	    asyncDownload.cancelDownload();
	    btnOk.setVisibility(View.VISIBLE);
	    progressBar.setVisibility(View.GONE);
	    btnCancel.setVisibility(View.GONE);
	    msgTxtView.setText(getString(R.string.installer_download_allow));

	    Log.d(TAG, "onClick( ) => btnCancel");
	}

	@Override
	protected void onDownloadProgressUpdated(int newProgressValue)
	{
		// The value goes to the bar unchanged, so it must match the bar's max, which defaults to
		// 100.
		progressBar.setProgress(newProgressValue);
	}

	@Override
	protected void onDownloadCanceled()
	{
	    Log.d(TAG, "onDownloadCanceled() called!");
	}

	@Override
	protected void onDownloadFailed()
	{
	    Log.d(TAG, "onDownloadFailed() called!");
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder
	    	.setMessage("Are you sure you want to exit?")
	    	.setCancelable(false)
	    	.setMessage(R.string.installer_download_failed)		
	    	.setPositiveButton(R.string.installer_btnStartDownload, new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int id)
	    		{
	    			cancelDownload();
	    		}
	    	});
	    builder.show();		
	}

	@Override
	protected void onDownloadPaused()
	{
	    Log.d(TAG, "onDownloadPaused() called!");
	    
	    // Note: you have also the opportunity to prevent User to hide the window/app for too much time
	    // Good place to write a timeout... :-)	
	}

	@Override
	protected void onDownloadResumed() 
	{
	    Log.d(TAG, "onDownloadResumed() called!");
	}
	
	@Override
	protected void onGameCanStart()
	{
	    Log.d(TAG, "onGameCanStart() called!");
	    
	    // Close this activity
	    finish();
	    
	    // Here, you can restore/redraw the game data
	    Log.d(TAG, "Loading game from: " + GAME_DATA_LOCAL_PATH);
	    // finish() only schedules this activity to close, so the launch still runs after it.
	    Intent launchIntent = new Intent(getApplicationContext(), CustomUnityPlayerProxyActivity.class);
	    startActivity(launchIntent);// Closing the Installer Activity
	    Log.d(TAG, "Closing the Installer activity...");
	}
}
