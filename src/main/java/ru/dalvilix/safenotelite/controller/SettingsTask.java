/*
 * Forwards settings-screen actions to the activity: locking now, setting the lock interval,
 * opening backup, and going back to the file screen. Each failure is logged and shown in an error
 * dialog.
 */
package ru.dalvilix.safenotelite.controller;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite.fragment.SettingsFragment;

public class SettingsTask extends BaseTask{
	private static final String TAG=SettingsTask.class.getSimpleName();
	
	public SettingsTask(TotalActivity activity) {
		super(activity);
	}
	

	public void onPassLock(SettingsFragment frag) {
		try {
			ac.onPassLock();
		}catch (Throwable e) {
			Log.e(TAG,"",e);
			DlgError.show(ac,e,null);
		}
	}
	
	public void onSetPassLockInterval(SettingsFragment frag, int intervalSeconds) {
		try {
			// The interval, in seconds, is written straight into the activity's pass-lock object.
			ac.mPassLock.mLockIntervalSeconds=intervalSeconds;
		}catch (Throwable e) {
			Log.e(TAG,"",e);
			DlgError.show(ac,e,null);
		}
	}
	
	public void onLaunchBackup(SettingsFragment frag) {
		Log.d(TAG,"onLaunchBackup");
		try {
			
			FragmentLauncher.launchBackup(ac);

						
		}catch (Throwable e) {
			Log.e(TAG,"",e);
			DlgError.show(ac,e,null);
		}	
	}
	
	
	public void onCancel(SettingsFragment frag) {
		try {
			
			FragmentLauncher.launchIO(ac);
			
		}catch (Exception e) {
			Log.e(TAG,"",e);
			DlgError.show(ac,e,null);
		}
	}
	
	
	
}
