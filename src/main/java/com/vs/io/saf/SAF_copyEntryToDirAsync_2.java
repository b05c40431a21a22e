/*
 * Copies local files and directory trees into a Storage Access Framework directory and streams one
 * result object per copied or failed entry to an RxJava observer. The walk matches the
 * string-returning copier, but each outcome is emitted as it happens. This lets a caller show
 * progress before the whole copy finishes.
 */
package com.vs.io.saf;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class SAF_copyEntryToDirAsync_2 {

	/**
	 * Outcome for one entry: a bare name, not a path, plus the error, or null when the copy
	 * succeeded; for a failure toString gives "name - message".
	 */
	public static class R1 {
		public String fileName;
		public Throwable error;

		public R1(String fn, Throwable e) {
			fileName = fn;
			error = e;
		}

		public R1(String fn) {
			fileName = fn;
			error = null;
		}

		@Override
		public String toString() {
			return error == null ? fileName : fileName + " - " + error.getMessage();
		}
	}

	/**
	 * Emits one R1 per file in directory-walk order, then completes. Copying runs on the io
	 * scheduler while observer receives results on the main thread.
	 */
	public static Disposable copyAsync(Context ctx, List<File> srcEntries, DocumentFile dstDir, SAF_pickDir.IFileConverter fc,
									   DisposableObserver<R1> observer) {
		Observable<R1> o = Observable.create(new ObservableOnSubscribe<R1>() {
			@Override
			public void subscribe(ObservableEmitter<R1> emitter) throws Exception {
				for (File srcEntry: srcEntries) {
					copy(ctx, srcEntry, dstDir, fc, emitter);
				}
				// Reached once every entry has been walked, since per-entry errors are caught and
				// emitted as items; an exception outside those handlers ends the stream through
				// onError instead.
				emitter.onComplete();
			}
		});

		o = o.subscribeOn(Schedulers.io());
		o = o.observeOn(AndroidSchedulers.mainThread());
		return o.subscribeWith(observer);
	}


	private static void copy(Context ctx, File srcEntry, DocumentFile dstDir, SAF_pickDir.IFileConverter fc, ObservableEmitter<R1> emitter) {
		if (srcEntry.isFile()) {
			try {
				DocumentFile dstFile = dstDir.createFile(XFile.getMimeType(srcEntry.getAbsolutePath()), srcEntry.getName());
				SAF_copySingleFile.copyFileToDocumentFileUri(ctx, fc!=null ? fc.run(srcEntry) : srcEntry, dstFile);
				emitter.onNext(new R1(srcEntry.getName()));
			} catch (Throwable e) {
				emitter.onNext(new R1(srcEntry.getName(), e));
			}

		} else try {
			DocumentFile dstSubDir = dstDir.createDirectory(srcEntry.getName());
			File[] files = srcEntry.listFiles();
			for (File f : files) {
				// Each child catches and emits its own errors, so a failure in one does not stop
				// the walk over its siblings.
				copy(ctx, f, dstSubDir, fc, emitter);
			}
		} catch (Throwable e) {
			// A directory that cannot be listed or created is reported like a failed file.
			emitter.onNext(new R1(srcEntry.getName(), e));
		}
	}

}
