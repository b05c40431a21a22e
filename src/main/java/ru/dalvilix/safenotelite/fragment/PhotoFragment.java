/*
 * Shows one image file in a viewer screen and hands its buttons to a PhotoTask controller.
 * onViewCreated binds the buttons, creates the PhotoTask from the host activity and calls load().
 * load() scales the file on an I/O thread and puts the bitmap into the image view on the main
 * thread, with the activity's progress indicator shown meanwhile. A failure hides the progress and
 * shows a dialog whose OK closes the viewer. onDestroyView disposes any pending load so no result
 * reaches a destroyed view.
 */
package ru.dalvilix.safenotelite.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vs.dialog.Dlg;
import com.vs.dialog.DlgError;
import com.vs.image.Scale;
import com.vs.log.Log;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.controller.PhotoTask;
import ru.dalvilix.safenotelite.core._IError;
import ru.dalvilix.safenotelite.core._IRes;

public class PhotoFragment extends Fragment implements _IRes, _IError {
	private static final String TAG = "PhotoFragment";

	private View mV;
	/**
	 * Created in onViewCreated and cleared in onDetach; its ac field is the host activity that
	 * owns the progress indicator and the last clicked entry.
	 */
	private PhotoTask mCallback;
	/**
	 * Subscription of the current image load, kept so that a new load or the view's destruction
	 * can cancel it.
	 */
	private Disposable disposable;

	public PhotoFragment() {
	}

	public static PhotoFragment newInstance() {
		Log.d(TAG, "newInstance");
		return new PhotoFragment();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach");
		mCallback = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		try {
			// The top-menu layout is used only when the user prefers the menu on top and
			// menu_bottom_only is false; every other combination picks the bottom-menu layout.
			mV = inflater.inflate(App.getPrefs(getActivity()).get_menu_location_top() && !ProLite.firebase.menu_bottom_only() ? R.layout.fragment_photo : R.layout.fragment_photo_bottom_menu, container, false);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			DlgError.show(getActivity(), e, null);
		}
		return mV;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {
			// These lambdas read the mCallback field when they run, not when they are created.
			c(R.id.vSafephoto, () -> mCallback.on_wviewer_bn_safephoto());
			c(R.id.vPasslock, () -> mCallback.on_wviewer_bn_passlock());
			c(R.id.vLeftArrow, () -> mCallback.on_wviewer_bn_previous());
			c(R.id.vRightArrow, () -> mCallback.on_wviewer_bn_next());
			c(R.id.vDelete, () -> mCallback.on_wviewer_bn_delete());
			c(R.id.vCancel, () -> mCallback.on_wviewer_bn_cancel());

			mCallback = new PhotoTask((TotalActivity) getActivity(), this);
			load();
		} catch (Exception e) {
			Log.e(TAG, "", e);
			DlgError.show(getActivity(), e, null);
		}
	}

	public void load() {
		Log.d(TAG, "load: ");
		mCallback.ac.progressStart(100, true, true, true, false);
		// Cancels a load that is still running, so its stale bitmap or error cannot arrive after
		// the newer one.
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
		// Reading and scaling the file both run on the io scheduler; only the result or error
		// callback runs on the main thread, where views may be touched.
		disposable = Single
				.fromCallable(() -> Scale.scale(mCallback.on_wviewer_getFile()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onPhotoLoaded, this::onPhotoLoadError);
	}

	private void onPhotoLoadError(Throwable throwable) {
		mCallback.ac.progressHide();
		showOnLoadErrorMessage(mCallback.ac.mLastClickedEntry, throwable.getMessage());
	}

	private void showOnLoadErrorMessage(File entry, String error) {
		Log.d(TAG, "showOnLoadErrorMessage: ");
		FragmentActivity activity = getActivity();
		String msg = getString(R.string.can_not_open_file_as_image) + "\n" + error;
		// getString above needs the fragment attached. The null check only keeps the dialog from
		// being shown without an activity.
		if (activity != null) {
			Dlg.ok(activity).title(entry.getName()).message(msg).ok(() -> mCallback.on_wviewer_bn_cancel()).show();
		}
	}

	private void onPhotoLoaded(Bitmap bitmap) {
		mCallback.ac.progressHide();
		v_tiv(R.id.vImg).setImageBitmap(bitmap);
	}

	@Override
	public void onDestroyView() {
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
		// After onDetach mCallback is null, so the progress is hidden only while the controller
		// and an activity are still reachable.
		if (mCallback != null && mCallback.ac != null && getActivity() != null) {
			mCallback.ac.progressHide();
		}
		super.onDestroyView();
	}

	@Override
	public View _view() {
		return mV;
	}

	@Override
	public Activity _activity() {
		return mCallback.ac;
	}

	@Override
	public _IError _error() {
		return this;
	}
}
