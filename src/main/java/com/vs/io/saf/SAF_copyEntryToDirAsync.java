/*
 * Runs the recursive SAF copy off the main thread with RxJava: the copy executes on the io
 * scheduler and its error text is delivered on the main thread.
 */
package com.vs.io.saf;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class SAF_copyEntryToDirAsync {

	public static Disposable copyAsync(Context ctx, File srcEntry, DocumentFile dstDir, SAF_pickDir.IFileConverter fc,
							  Consumer<String> onSuccess, Consumer<Throwable> onError) {
		// Per-entry failures are already folded into the returned string, so onSuccess receives
		// them too; onError only sees exceptions thrown outside those per-entry handlers.
		Single<String> o = Single.fromCallable(() -> SAF_copyEntryToDir.copy(ctx, srcEntry, dstDir, fc));
		o = o.subscribeOn(Schedulers.io());
		o = o.observeOn(AndroidSchedulers.mainThread());
		// Disposing the returned handle stops delivery to the callbacks.
		return o.subscribe(onSuccess, onError);
	}

	public static Disposable copyAsync(Context ctx, List<File> srcEntries, DocumentFile dstDir, SAF_pickDir.IFileConverter fc,
							  Consumer<String> onSuccess, Consumer<Throwable> onError) {
		Single<String> o = Single.fromCallable(() -> SAF_copyEntryToDir.copy(ctx, srcEntries, dstDir, fc));
		o = o.subscribeOn(Schedulers.io());
		o = o.observeOn(AndroidSchedulers.mainThread());
		return o.subscribe(onSuccess, onError);
	}


}
