/*
 * Runs a photo viewer that steps through the image files in the folder of the last clicked entry.
 * The constructor builds an ordered list of image paths and sets index to the clicked one. Next,
 * previous and delete move index through the list with wrap-around and ask the fragment to reload.
 * The fragment then calls on_wviewer_getFile, which returns a decrypted temp copy of the current
 * photo. Button failures are logged and shown in an error dialog.
 */
package ru.dalvilix.safenotelite.controller;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite.fragment.PhotoFragment;
import ru.dalvilix.safenotelite.util.DlgOkNo;
import ru.dalvilix.safenotelite.util.DlgYesNoW;
import ru.dalvilix.safenotelite.util.HtmlFmt;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.share.ShareInternalImageFile;

public class PhotoTask extends BaseTask{
	private static final String TAG=PhotoTask.class.getSimpleName();

	private PhotoFragment fragment;
	/**
	 * Absolute paths of the folder's image files; index always points into this list while it is
	 * not empty.
	 */
	private List<String> mMapIndexPath;
	private int index;

	public PhotoTask(TotalActivity activity, PhotoFragment fragment) {
		super(activity);
		Log.d(TAG,TAG);

		this.fragment=fragment;

		mMapIndexPath=new ArrayList<>();
		index=0;
		int i=0;
		File currentSelectedPhoto=activity.mLastClickedEntry;
		File curFolder=currentSelectedPhoto.getParentFile();
		// The list keeps File.list order. i counts only images, so for a listing [a.txt, b.jpg,
		// c.png] with c.png clicked, the list is [b.jpg, c.png] and index is 1.
		for(String sName:curFolder.list()) {
			File file= XFile.combine(curFolder,sName);

			if (XFile.isImageFile(file)) {
				// Paths are compared ignoring case.
				if (file.getAbsolutePath().equalsIgnoreCase(activity.mLastClickedEntry.getAbsolutePath())) {
					index=i;
				}
				mMapIndexPath.add(file.getAbsolutePath());
				i++;
			}
		}
	}

	public void on_wviewer_bn_cancel() {
		Log.d(TAG,"on_wviewer_bn_cancel");
		try {

			FragmentLauncher.launchIO(ac);

		}catch (Throwable e) {
			Log.e(TAG,"",e);
			DlgError.show(ac,e,null);
		}
	}



	public void on_wviewer_bn_passlock() {
		Log.d(TAG,"on_wviewer_bn_passlock");
		try {

			// The viewer is left before the activity locks.
			on_wviewer_bn_cancel();
			ac.onPassLock();

		}catch (Throwable e) {
			Log.e(TAG,"",e);
			DlgError.show(ac,e,null);
		}
	}

	public void on_wviewer_bn_next() {
		Log.d(TAG,"on_wviewer_bn_next");
		try {

			// With no photos left, the viewer closes instead of loading.
			if (mMapIndexPath.size()==0) {
				on_wviewer_bn_cancel();
			}else{
				// Wraps forward: with 3 photos, index 2 becomes 0.
				index=(index<mMapIndexPath.size()-1)?index+1:0;
				fragment.load();
			}

		}catch (Throwable e) {
			Log.e(TAG,"",e);
			DlgError.show(ac,e,null);
		}
	}

	public void on_wviewer_bn_previous() {
		Log.d(TAG, "on_wviewer_bn_previous");
		try {
			if (mMapIndexPath.size() == 0) {
				on_wviewer_bn_cancel();
			} else {
				// Wraps backward: with 3 photos, index 0 becomes 3, then 2, the last photo.
				index = (index <= 0) ? mMapIndexPath.size() : index;
				index--;
				fragment.load();
			}
		}catch (Throwable e) {
			Log.e(TAG,"",e);
			DlgError.show(ac,e,null);
		}
	}


	public File on_wviewer_getFile() throws Exception{
		Log.d(TAG, "on_wviewer_getFile");
		// Also updates the activity's last clicked entry, so it follows the photo on screen; index
		// must be inside the list, or get throws.
		ac.mLastClickedEntry=new File(mMapIndexPath.get(index));
		Log.d(TAG, "file: " + ac.mLastClickedEntry.getAbsolutePath());
		File file=ac.getDecryptedToTempDirFile(ac.mLastClickedEntry);
		Log.d(TAG, "tempFile: " + file.getAbsolutePath());
		return file;

	}

	public void on_wviewer_bn_delete() {
		Log.d(TAG, "on_wviewer_bn_delete");
		try {
			Log.d(TAG, "file to delete: " + mMapIndexPath.get(index));
			String m= new HtmlFmt(ac)
					.w(ac.getString(R.string.delete))
					.space()
					.w(ac.getString(R.string.file))
					.space()
					.qm()
					.y(new File(mMapIndexPath.get(index)).getName())
					.qm()
					.w("?")
					.value();
			// The file is deleted only after confirmation. Stepping back one and then calling next
			// shows the following photo. For [A,B,C], deleting B shows C and deleting C shows A.
			// Deleting the only photo leaves index at -1, and next closes the viewer.
			DlgOkNo.show(ac,m, ok -> {
				if (ok) {
					Log.d(TAG,"onBnOkNoClick ok");
					XFile.delete(new File(mMapIndexPath.get(index)));
					mMapIndexPath.remove(index);
					index=(index<=0)?mMapIndexPath.size():index;
					index--;
					on_wviewer_bn_next();
				}
			});

		}catch (Throwable e) {
			Log.e(TAG,"",e);
			DlgError.show(ac,e,null);
		}
	}

	public void on_wviewer_bn_safephoto() {
		Log.d(TAG,"on_wviewer_bn_safephoto");
		try {
			File encryptedPhoto=new File(mMapIndexPath.get(index));
			// The Pro package is tried before Lite; if neither is installed, a dialog offers the
			// store link instead.
			if (App.isSafePhotoProInstalled(ac)) {
				new ShareInternalImageFile().shareDecryptedFileToAppByPackageName(ac, encryptedPhoto, true, "ru.dalvilix.safephoto");
			} else if (App.isSafePhotoLiteInstalled(ac)) {
				new ShareInternalImageFile().shareDecryptedFileToAppByPackageName(ac, encryptedPhoto, true, "ru.dalvilix.safephotolite");
			} else {
				DlgYesNoW dlg=new DlgYesNoW(ac);
				dlg.title("SafePhoto");
				dlg.icon(R.drawable.ic_launcher_spl_iconf);
				dlg.message(R.string.safephoto_ads);
				dlg.okBnName(R.string.see);
				dlg.ok(()->{
					App.goToLink(R.string.help_safephotolite_link_market, ac);
				});
				dlg.noBnName(R.string.cancel);
				dlg.show();
			}

		}catch (Throwable e) {
			Log.e(TAG,"",e);
			DlgError.show(ac,e,null);
		}
	}
}
