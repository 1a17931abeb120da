/*
 * Makes sure the game's main expansion (OBB) file is on the device before the activity goes on.
 * onCreate looks for the file through JProxy and, if it is missing, asks the Play expansion
 * downloader to fetch it, shows a progress dialog and creates a stub that routes progress and
 * state callbacks back to this object. The activity's onObbResourceReady is called from onCreate
 * when nothing needs downloading, and from onDownloadStateChanged once the download completes. The
 * lifecycle methods connect or disconnect that stub only if onCreate created it, so they do
 * nothing when no download took place.
 */
package com.quanevo.bfg.placeholder;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.util.Set;

public class GooglePlayObbDownloaderClient implements IDownloaderClient
{
    private final static String LOG_TAG = "ObbDownloaderClient";

    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;

    private ProgressDialog mProgressDialog;

    private static final String EXP_PATH = "/Android/obb/";

    /**
	 * Description of an expansion (OBB) file
	 */
    private static class XAPKFile 
    {
        public final boolean mIsMain;		// main OBB, true or false
        public final int mFileVersion;		// file version
        public final long mFileSize;		// size of the file in bytes

        XAPKFile( boolean isMain, int fileVersion, long fileSize ) 
        {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

	/**
	 * One entry, in constructor order: main file, version 1 and its expected size in bytes.
	 */
	private static final XAPKFile[] xAPKS = new XAPKFile[] {new XAPKFile(true, 1, 172667765)
		};

	/**
	 * Check whether the main OBB file is present
	 */
    boolean expansionFilesDelivered()
    {
    	App.getApp().getGameActivity();
    	
        // Only whether this path exists is tested; its size and version are not compared with
        // xAPKS.
        String fileName = JProxy.getExternalResourcesPathMainObb();

        Log.v(LOG_TAG, "GooglePlayObbDownloaderClient looking for: " + fileName);

        boolean fileFound = JProxy.checkIfFileExist(fileName);
        
        if (fileFound)
        {
        	Log.v(LOG_TAG, "Main OBB: " + fileName + " found");
        }
        else
        {
        	Log.v(LOG_TAG, "Main OBB: " + fileName + " NOT found");
        }

        return fileFound;
    }

    public void onCreate()
    {
    	GameActivity activity = App.getApp().getGameActivity();
    	
        if (!expansionFilesDelivered())
		{
			try
			{
				Intent launchIntent = activity.getIntent();
				// Uses the same activity class, action and categories as the launch intent, so a
				// tap on the download notification brings back this activity, with CLEAR_TOP
				// removing activities above it.
				Intent intentToLaunchThisActivityFromNotification = new Intent(activity, activity.getClass());
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

				Set<String> categories = launchIntent.getCategories();

				// getCategories returns null when the launch intent has no categories.
				if (categories != null)
				{
					for (String category : categories)
					{
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}

				// Build PendingIntent used to open this activity from notification
				PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

				// Request to start the download
				Log.v(LOG_TAG, "Start the download service");
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity, pendingIntent, GooglePlayObbDownloaderService.class);
				// Any result other than NO_DOWNLOAD_REQUIRED means the service has begun a
				// download.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
				{
					// The DownloaderService has started downloading the files, show progress
					Log.v(LOG_TAG, "initialize activity to show progress");
					// The stub is what later receives onServiceConnected, progress and state
					// calls; onStart, onResume and onStop use it only when it is non-null.
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GooglePlayObbDownloaderService.class);

					mProgressDialog = new ProgressDialog(activity);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setMessage( "Downloading assets..." );
					// The dialog cannot be dismissed, so the user waits until the download
					// completes or fails.
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
					// Returning here skips onObbResourceReady; STATE_COMPLETED calls it instead.
					return;
				}
                else
				{
					// Ready...
					Log.v(LOG_TAG, "No download required");
				}

			}
			catch (PackageManager.NameNotFoundException e)
			{
				// After logging, execution falls through to onObbResourceReady just as when no
				// download is needed.
				Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
            catch (Exception e)
            {
                Log.e(LOG_TAG, String.valueOf(e));
                e.printStackTrace();
            }
        }

		activity.onObbResourceReady();
    }

	/**
	 * The percentage is computed in long arithmetic so the multiplication by 100 cannot overflow,
	 * and the division truncates: 150 of 200 bytes gives 75, and 199 of 200 gives 99.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
        // Calculate full percents
        long progressPercent = (progress.mOverallProgress * 100L) / progress.mOverallTotal;

        Log.v(LOG_TAG, "DownloadProgress:" + Long.toString(progressPercent) + "%");
        mProgressDialog.setProgress((int) progressPercent);
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
        GameActivity activity = App.getApp().getGameActivity();
        
        // The same localized state text is logged and, for failure states, shown as the error
        // message.
        String message = activity.getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        
        Log.v(LOG_TAG, "DownloadStateChanged : " + message);

		switch (newState)
		{
			case STATE_DOWNLOADING:
				Log.v(LOG_TAG, "Downloading...");
				break;
				
			// The dialog is dismissed before the activity is told the assets are ready.
			case STATE_COMPLETED:
				mProgressDialog.setMessage("preparing_assets");
				mProgressDialog.dismiss();
				activity.onObbResourceReady();
				break;
				
			// Every failure state ends in a dialog whose only button closes the dialogs and ends
			// the process.
			case STATE_FAILED_CANCELED:
			case STATE_FAILED:
			case STATE_FAILED_FETCHING_URL:
			case STATE_FAILED_UNLICENSED:
			case STATE_FAILED_SDCARD_FULL:
				
				// Handle error
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setTitle("Error");
				builder.setMessage(message);
				builder.setNeutralButton("close", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mProgressDialog.dismiss();

						// The process is killed, and System.exit follows as a second way to end
						// it.
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});

				builder.show();
				break;
		}

	}

	/**
     * In onServiceConnected we create the remote service proxy and pass
     * the client messenger to the service so the client is notified of changes.
     */
    @Override
    public void onServiceConnected(Messenger m)
    {
        // Handing the stub's messenger to the service proxy is what makes the service send
        // progress and state changes to this client.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    protected void onResume()
	{
		if (null != mDownloaderClientStub)
		{
			GameActivity activity = App.getApp().getGameActivity();
			mDownloaderClientStub.connect(activity);
		}
	}

	/**
	 * onStart and onResume both connect the stub, so it is connected again whenever the activity
	 * becomes visible or resumes.
	 */
	protected void onStart()
	{
		if (null != mDownloaderClientStub)
		{
			GameActivity activity = App.getApp().getGameActivity();
			mDownloaderClientStub.connect(activity);
		}
	}

	/**
	 * Disconnecting in onStop keeps the stub's binding to the service from staying open while the
	 * activity is stopped.
	 */
	protected void onStop()
	{
		if (null != mDownloaderClientStub)
		{
			GameActivity activity = App.getApp().getGameActivity();
			mDownloaderClientStub.disconnect(activity);
		}
	}

}
