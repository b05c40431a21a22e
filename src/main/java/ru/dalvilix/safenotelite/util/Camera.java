/*
 * Takes a photo with the system camera and stores it encrypted. takePicture creates a uniquely
 * named JPEG file in the "safenotes" folder of external storage. It shares that file through a
 * FileProvider and starts the capture activity, saving the target folder, file and URI in fields.
 * The host must pass its result to onActivityResult on this same instance, which reads those
 * fields. That method recompresses the image into the temp folder, copies it through a
 * FileEncryptor with the stored password into the target folder, and deletes the unencrypted
 * capture.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.model.AppPrefs;

@SuppressWarnings("unused")
public class Camera {
    private static final String TAG = "Camera";
    /**
     * Request code given to startActivityForResult; it must match the value onActivityResult
     * tests, which comes from AppPrefs.
     */
    private int m_camera_activity_result_const;
    private Activity activity;
    private Uri mImageUri;
    private File mImageFile;
    private File mDstDir;

    private int get_c_camera_activity_result() {
        return m_camera_activity_result_const;
    }

    public Camera(Activity ctx, int camera_activity_result) {
        this.activity = ctx;
        m_camera_activity_result_const = camera_activity_result;
    }

    public void takePicture(File dstDir) {
        this.mDstDir = dstDir;
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imagefolder = XIO.combine(XIO.getExternalStorageDirectory(), "safenotes");
            XDir.create(imagefolder);
            mImageFile = XIO.combine(imagefolder, XFile.getUniqueName("", "jpg"));
            // The FileProvider authority depends on whether ProLite reports the lite build.
            mImageUri = FileProvider.getUriForFile(activity, ProLite.isLite(activity) ? "ru.dalvilix.safenotelite.fileprovider" : "ru.dalvilix.safenote.fileprovider", mImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            activity.startActivityForResult(intent, get_c_camera_activity_result());
        } catch (Throwable t) {
            Log.e(TAG, "", t);
            DlgError.show(activity, t, null);
        }
    }

    /**
     * Returns null when the image cannot be read, since the exception is swallowed; the caller
     * treats null as a failed capture.
     */
    private Bitmap grabImage(Uri uri) {
        ContentResolver contentResolver = activity.getContentResolver();
        contentResolver.notifyChange(uri, null);
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
        } catch (Exception e) {
            //consume
        }
        return bitmap;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, IResult iresult) {
        try {
            AppPrefs appPrefs = App.getPrefs(activity);
            // Only the AppPrefs request code, 1, is handled. Success is decided by whether the
            // bitmap could be read, not by resultCode.
            if (requestCode == appPrefs.get_c_camera_activity_result()) {
                Bitmap bitmap = grabImage(mImageUri);
                if (bitmap != null) {
                    File dstDir = this.mDstDir;
                    File tmpDir = AppPrefs.getTempDir_force(activity);
                    // The temp folder is deleted and recreated so it holds only this photo before
                    // it is encrypted.
                    XFile.delete(tmpDir);
                    XDir.delete(tmpDir);
                    XDir.create(dstDir);
                    XDir.create(tmpDir);
                    List<String> path_segments = mImageUri.getPathSegments();
                    // The file name comes from the last URI segment, the unique name made in
                    // takePicture, so the encrypted copy keeps that name.
                    String last_segment = path_segments.get(path_segments.size() - 1);
                    File tmp_dst_file = XDir.combine(tmpDir, last_segment);
                    FileOutputStream fos = XFile.createFileForOutput(tmp_dst_file);
                    // Written as JPEG at quality 60, so the stored image is recompressed rather
                    // than a byte copy of the capture.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    fos.close();
                    File dst_file = XDir.combine(dstDir, last_segment);
                    final String pass = appPrefs.get_pass();
                    FileEncryptor fenc = new FileEncryptor(pass);
                    // FileEncryptor encrypts the copy with the current password, so the file in
                    // dstDir is the only stored form of the photo.
                    XFile.copy(tmp_dst_file, dst_file, true, fenc);
                    // The plain capture in external storage is removed once the encrypted copy
                    // exists.
                    XFile.delete(mImageFile);
                    iresult.onJobFinished(true, dst_file);
                } else {
                    iresult.onJobFinished(false, null);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "", t);
            DlgError.show(activity, t, null);
        }
    }

    public interface IResult {
        void onJobFinished(boolean ok, File dst_file);
    }
}
