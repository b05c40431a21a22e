/*
 * Manages backups on one screen: creating a backup into a document the user picks, restoring from
 * a picked file or from the last recorded backup, and searching a picked folder tree for backup
 * files. Each picker flow stores its next step in the field action and then starts the system
 * picker through the one shared launcher; the launcher callback runs whichever action was stored
 * last, and only when the result is RESULT_OK. File work runs on RxJava IO threads and finishes on
 * the main thread, and every subscription goes into disposables, which is disposed in onDestroy.
 * The flag progressCancel is set by the progress dialog's cancel callback and read by the folder
 * walk, which stops when it sees the flag. update() closes the progress dialog and redraws the
 * last-backup panel, so it runs after each create, restore and delete.
 */
package ru.dalvilix.safenotelite.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vs.dialog.Dlg;
import com.vs.dialog.DlgError;
import com.vs.dialog.DlgList;
import com.vs.dialog.DlgOk;
import com.vs.dialog.DlgProgress;
import com.vs.io.saf.SAF_UriEx;
import com.vs.io.saf.SAF_copySingleFile;
import com.vs.io.saf.SAF_createDoc;
import com.vs.io.saf.SAF_pickDir;
import com.vs.io.saf.SAF_pickFile;
import com.vs.log.Log;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.adapter.BackupAdapter;
import ru.dalvilix.safenotelite.backup.BackupReminder;
import ru.dalvilix.safenotelite.backup.BackupTask;
import ru.dalvilix.safenotelite.controller.Fix_DoubleIONames;
import ru.dalvilix.safenotelite.controller.FragmentLauncher;
import ru.dalvilix.safenotelite.core._IError;
import ru.dalvilix.safenotelite.core._IRes;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.share.XShare;

public class BackupFragment extends Fragment implements _IRes, _IError
{
    private static final String TAG = BackupFragment.class.getSimpleName();


    public static BackupFragment newInstance()
    {
        return new BackupFragment();
    }

    /**
     * The step to run after a picker returns; because only one is stored, starting a second picker
     * replaces the first one's step.
     */
    public interface IOnActivityResultAction
    {
        void call(Intent _data) throws Exception;
    }
    private final CompositeDisposable disposables = new CompositeDisposable();
    private View mView;
    private IOnActivityResultAction action;
    @Override
    public View _view() {
        return mView;
    }

    @Override
    public Activity _activity() {
        return getActivity();
    }

    /**
     * Starts the create flow by opening a create-document picker that suggests the name "Backup_"
     * + BackupTask.getUniqueName() + ".nsafe"; the chosen URI then passes to create_2.
     */
    private void create_1()
    {
        Log.d(TAG, "create_1: ");
        progressCancel = false;
        action = _data ->
        {
            create_2(SAF_createDoc._2_onActivityResult_getCreatedDocUri(_data));
        };
        SAF_createDoc._1_startActivityForResult(this,
                "*/nsafe", "Backup_" + BackupTask.getUniqueName() + ".nsafe", launcher);
    }
    private void create_2(final Uri file) throws Exception
    {
        Log.d(TAG, "create_2: ");
        // A null URI means the picker returned no document, so nothing happens.
        if(file==null) return;
        FragmentActivity _a= getActivity();
        if(_a==null) return;
        // The password field is filled from prefs and is read-only, so the backup always uses the
        // current app password; OK passes that text and the URI to create_3.
        Dlg.edit(_a)
                .title(R.string.password)
                .message(R.string.backup_prompt_export)
                .editText(App.getPrefs(getActivity()).get_pass())
                .editTextReadonly(true)
                .ok((String result) ->
                {
                    create_3(result, file);
                })
                .error((Throwable e) ->
                {
                    Log.e(TAG, ": ", e);DlgError.show(getActivity(), e, null);
                })
                .show();
    }
    /**
     * Writes the backup to a temp file named after the chosen document, copies it into the
     * document's URI, and removes the temp folder again.
     */
    private void create_3(String pass, Uri file)
    {
        TotalActivity _a = (TotalActivity) getActivity();
        if(_a==null) return;
        _a.progressStart(100.0, true, false, true, true);
        disposables.add(
                Single.fromCallable(
                                () ->
                                {
                                    // Clearing the temp folder first also removes files left
                                    // behind when an earlier run failed before its cleanup at the
                                    // end.
                                    BackupTask.deleteTempFolder(_a);
                                    Fix_DoubleIONames._2_fixNotepadIOTree(_a);
                                    File f = XFile.combine(AppPrefs.getTempDir_force(_a), SAF_UriEx.uriToFileName(_a, file));
                                    BackupTask.createBackup(_a, pass, f);
                                    SAF_copySingleFile.copyFileToDocumentFileUri(_a, f, file);
                                    BackupTask.deleteTempFolder(_a);
                                    return file;
                                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Uri uri) ->
                                {
                                    _a.progressSuccess();
                                    // Recording the URI is what makes update() show the
                                    // last-backup panel and lets the vMore options act on this
                                    // file.
                                    BackupTask.setLastBackupFileUri(_a, uri);
                                    BackupReminder.set_check_date(_a, System.currentTimeMillis());
                                    update();
                                        DlgOk _d = Dlg.ok(_a);
                                        _d.title(R.string.success);
                                        _d.message(R.string.backup_created);
                                        _d.cancelable(false);
                                        _d.ok(() -> {
                                            // After the success dialog, the user can send the new
                                            // backup on: item 0 is Drive upload and item 1 is
                                            // email, which matches the _i == 1 test below.
                                            DlgList _dml = Dlg.list(_a, e -> Dlg.error(_a, e));
                                            _dml.addItem(R.string.google_drive_upload);
                                            _dml.addItem(R.string.email_send);
                                            _dml.ok(_i -> {
                                                if (_i == 1) {
                                                    saveBackupToEmail(uri);
                                                } else {
                                                    saveBackupToGoogleDisk(uri);
                                                }
                                            });
                                            _dml.show();
                                        });
                                        _d.show();

                                }
                                ,
                                _a::progressError));

    }
    @Override
    public View onCreateView(@NonNull LayoutInflater _inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        try
        {
            // The top-menu layout is used only when prefs ask for a top menu and the ProLite flag
            // does not force a bottom menu. If inflation throws, mView stays null and null is
            // returned.
            mView = _inflater.inflate((App.getPrefs(getActivity()).get_menu_location_top() && !ProLite.firebase.menu_bottom_only())?R.layout.fragment_backup_list:R.layout.fragment_backup_list_bottom_menu, container, false);
        }  catch (Exception _e)
        {
            Log.e(TAG,"", _e);
            DlgError.show(getActivity(),_e,null);
        }
        return mView;
    }
    @Override
    public void onViewCreated(@NonNull View _view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(_view, savedInstanceState);
        try
        {
            TotalActivity _a = (TotalActivity) getActivity();
            // Must come before update() below, because update() calls progress.cancel();
            // cancelling the dialog sets progressCancel, which stops a running search.
            progress= Dlg.progress(_a, getString(R.string.loading), ()-> progressCancel=true);

            c(R.id.pass_lock,    _a::onPassLock);
            c(R.id.cancel,       () -> FragmentLauncher.launchSettings(_a));

            c(R.id.createBackup, this::create_1);
            c(R.id.createHelp,   this::create_Help);

            c(R.id.restoreBackup, this::restore_1_uri);
            c(R.id.restoreHelp,   this::restore_Help);

            c(R.id.searchBackups, this::search_1);
            c(R.id.searchHelp,   this::search_Help);

            c(R.id.vMore,   this::lastBackupFile_options);
            update();

        }  catch (Exception _e)
        {
            Log.e(TAG,"", _e);
            DlgError.show(getActivity(),_e,null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Shown during a search and closed when the search completes, fails, or update() runs.
     */
    DlgProgress progress;
    boolean progressCancel;

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        disposables.dispose();
        super.onDestroy();
    }

    private void search_1()
    {
        // Reset so that a cancel from an earlier search doesn't stop this one straight away.
        progressCancel = false;
        action = (Intent _data) ->
        {
            DocumentFile _df = SAF_pickDir.onActivityResult_getPickedDir(getActivity(), _data);
            search_2(_df);
        };
        SAF_pickDir.start(this, launcher);
    }
    /**
     * Clears the earlier results and counter, shows the progress dialog once subscribed, and adds
     * each found backup's URI while raising the count; for example, after three matches the text
     * reads "<backups>: 3".
     */
    private void search_2(DocumentFile _dir)
    {
        Log.d(TAG,"search_2: ");
        if(_dir==null) return;

        search_backups = new ArrayList<>();
        backupCount=0;

        progress.text(getString(R.string.backups)+ ": " + backupCount);
        disposables.add(
                search_Observable(_dir).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(d -> progress.show())
                        .subscribe(
                                file -> {
                                    search_backups.add(file.getUri());
                                    progress.text(getString(R.string.backups)+ ": " + ++backupCount);
                                },
                                e -> {
                                    TotalActivity _a = (TotalActivity) getActivity();
                                    if (_a == null) return;
                                    progress.cancel();
                                    Dlg.error(_a, e);
                                },
                                () -> {
                                    TotalActivity _a = (TotalActivity) getActivity();
                                    if (_a == null) return;
                                    progress.cancel();
                                    // The empty view is shown again because update() hid it;
                                    // update() also registered it as the list's empty view, so the
                                    // list switches it once the adapter is set.
                                    v_tv(R.id.vEmptyView).setVisibility(View.VISIBLE);

                                    search_initList();
                                }
                        )
        );

    }


    /**
     * Walks the tree depth-first and calls _dfn only on files, going into each subdirectory. A
     * false from _dfn returns false from every level, so the whole walk stops: a cancel seen at
     * the second file skips all remaining entries and folders.
     */
    private static boolean forDocumentFiles(DocumentFile _df, Function<DocumentFile, Boolean> _dfn) throws Exception
    {
        for (DocumentFile df : _df.listFiles())
        {
            if(df.isDirectory())
            {
                if(!forDocumentFiles(df,_dfn)) return false;
            }
            else if(!_dfn.apply(df))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the walk on the subscribing thread and emits every file whose name contains ".nsafe"
     * anywhere, so "x.nsafe.old" matches too. A cancelled walk still calls onComplete, so the
     * matches found so far are listed; an exception from the walk becomes onError.
     */
    private Observable<DocumentFile> search_Observable(DocumentFile _df)
    {
        return Observable.create( emitter -> {
        try {
            forDocumentFiles(_df, _file ->
            {
                Log.d(TAG, "search_Observable 1: " + _file.getUri());
                if(_file.getName()!=null && _file.getName().contains(".nsafe")) {
                    emitter.onNext(_file);
                    Log.d(TAG, "search_Observable 2: " + _file.getUri());
                }
                return !progressCancel;
            });
            emitter.onComplete();

        } catch (Throwable e) {
            emitter.onError(e);
        }
    });}

    /**
     * Positions in the search list's adapter are indexes into this list, which is replaced by each
     * search and loses entries when they are deleted.
     */
    private List<Uri> search_backups = new ArrayList<>();
    int backupCount=0;

    /**
     * The adapter reads its items through getItems, which copies the list into an array on each
     * call, so removals appear after notifyDataSetChanged.
     */
    private void search_initList()
    {
        Log.d(TAG,"search_initList: ");

        FragmentActivity _a = getActivity();
        if(_a==null) return;

        BackupAdapter adapter = new BackupAdapter(_a, new BackupAdapter.Callbacks_BackupAdapter() {
            @Override
            public Object[] getItems()
            {
                return search_backups.toArray();
            }

            @Override
            public void onItemClick(int position) {
                search_onBackupClick(position);
            }
        });
        v_lv(R.id.vSearchList).setAdapter(adapter);

    }

    /**
     * Items by index: 0 restore, 1 Drive upload, 2 email, 3 delete, and each acts on the URI
     * recorded as the last backup.
     */
    private void lastBackupFile_options()
    {
        Log.d(TAG,"lastBackupFile_options: ");
        Activity _a = getActivity();
        if(_a==null) return;
        DlgList _dml = Dlg.list(_a, e -> Dlg.error(_a, e));
        _dml.addItem(R.string.restore);
        _dml.addItem(R.string.google_drive_upload);
        _dml.addItem(R.string.email_send);
        _dml.addItem(R.string.delete);
        _dml.cancelable(true);
        _dml.ok(_i -> {
            switch (_i)
            {
                case 0:
                    lastBackupFile_restore();
                    break;
                case 1:
                    saveBackupToGoogleDisk(BackupTask.getLastBackupFileUri(_a));
                    break;
                case 2:
                    saveBackupToEmail(BackupTask.getLastBackupFileUri(_a));
                    break;
                case 3:
                    lastBackupFile_delete();
                    break;
            }
        });
        _dml.show();
    }
    private void lastBackupFile_restore()
    {
        Log.d(TAG,"lastBackupFile_restore: ");
        TotalActivity _a = (TotalActivity) getActivity();
        if(_a==null) return;
        // update is passed as the callback, so the panel is refreshed once the restore flow
        // completes.
        BackupTask.restore_2_password(BackupTask.getLastBackupFileUri(_a), _a, disposables, this::update);
    }

    private void lastBackupFile_delete()
    {
        Log.d(TAG,"lastBackupFile_delete: ");
        Activity _a = getActivity();
        if(_a==null) return;

        Dlg.okNo(_a).message(getString(R.string.delete)+" "+getString(R.string.backup)+"?").ok(() -> {
            Uri _file = BackupTask.getLastBackupFileUri(_a);
            // The URI is read again inside the confirm callback, so the delete uses whatever is
            // recorded when the user presses OK.
            if(_file==null) return;
            DocumentFile df = DocumentFile.fromSingleUri(getActivity(), _file);
            if(df == null) return;
            if(!df.delete())
            {
                Dlg.ok(getActivity()).message(R.string.error).show();
            }
            else
            {
                Dlg.ok(getActivity()).message(R.string.success).show();
                // After a successful delete, the recorded URI is cleared and the file leaves the
                // search results, so both the panel and the list drop it.
                BackupTask.setLastBackupFileUri(_a, null);
                search_backups.remove(_file);
                update();
                search_listChanged();
            }

        }).error(e -> Dlg.error(_a, e)).

                show();
    }


    /**
     * position indexes search_backups, and the menu uses the same four items as
     * lastBackupFile_options.
     */
    private void search_onBackupClick(int position)
    {
        Log.d(TAG,"search_onBackupClick: ");
        TotalActivity _a = (TotalActivity) getActivity();

        if(_a==null) return;
        DlgList _dml = Dlg.list(_a, e -> Dlg.error(_a, e));
        _dml.addItem(R.string.restore);
        _dml.addItem(R.string.google_drive_upload);
        _dml.addItem(R.string.email_send);
        _dml.addItem(R.string.delete);
        _dml.cancelable(true);
        _dml.ok(_i -> {
            switch (_i)
            {
                case 0:
                    BackupTask.restore_2_password(search_backups.get(position), _a, disposables, this::update);
                    break;
                case 1:
                    saveBackupToGoogleDisk(search_backups.get(position));
                    break;
                case 2:
                    saveBackupToEmail(search_backups.get(position));
                    break;
                case 3:
                    search_delete(search_backups.get(position));
                    break;
            }
        });
        _dml.show();
    }

    private void search_delete(Uri _uri)
    {
        Log.d(TAG,"search_delete: ");
        Activity _a = getActivity();
        if(_a==null) return;
        Dlg.okNo(_a).message(getString(R.string.delete)+" "+getString(R.string.backup)+"?").ok(() -> {
            DocumentFile df = DocumentFile.fromSingleUri(getActivity(), _uri);
            if(df == null) return;
            if(!df.delete())
            {
                Dlg.ok(getActivity()).message(R.string.error).show();
            }
            else
            {
                Dlg.ok(getActivity()).message(R.string.success).show();

                // must update current last if search deleted last
                Uri _file = BackupTask.getLastBackupFileUri(_a);
                // If the deleted file was also the recorded last backup, it no longer exists, so
                // the record is cleared and the panel hides it.
                if(_file!=null)
                {
                    df = DocumentFile.fromSingleUri(getActivity(), _file);
                    if(df != null && !df.exists()) BackupTask.setLastBackupFileUri(_a, null);
                }
                search_backups.remove(_uri);
                update();
                search_listChanged();
            }

        }).error(e -> Dlg.error(_a, e)).

                show();
    }

    /**
     * Unlike update(), this sets the empty view's visibility from the current size of the results.
     */
    private void search_listChanged()
    {
        BackupAdapter adapter = (BackupAdapter)v_lv(R.id.vSearchList).getAdapter();
        if(adapter!=null) adapter.notifyDataSetChanged();
        if(search_backups.size()>0) v_tv(R.id.vEmptyView).setVisibility(View.GONE);
        else v_tv(R.id.vEmptyView).setVisibility(View.VISIBLE);
    }

    /**
     * The picker accepts any MIME type, so files are not filtered by type; the picked URI goes
     * straight to BackupTask.restore_2_password.
     */
    private void restore_1_uri()
    {
        Log.d(TAG,"restore_1_uri: ");
        TotalActivity _a = (TotalActivity) getActivity();
        if(_a==null) return;

        progressCancel = false;
        action = (Intent _data) ->
        {
            BackupTask.restore_2_password(SAF_pickFile.onActivityResult_getPickedFileUri(_data), _a, disposables, this::update);
        };
        SAF_pickFile.start(this, "*/*", launcher);
    }


    private void restore_Help()
    {
        Log.d(TAG,"restore_Help: ");
        FragmentActivity _a= getActivity();
        if(_a==null) return;

        Dlg.ok(_a).message(R.string.backup_prompt_import2).
                show();
    }

    private void search_Help()
    {
        Log.d(TAG,"search_Help: ");
        FragmentActivity _a= getActivity();
        if(_a==null) return;

        Dlg.ok(_a).message(R.string.backup_search_help).
                show();
    }
    private void create_Help()
    {
        Log.d(TAG,"create_Help: ");
        FragmentActivity _a= getActivity();
        if(_a==null) return;

        Dlg.ok(_a).message(R.string.backup_description).
                show();
    }

    /**
     * Registered in a field initializer, which is before the fragment is created, as
     * registerForActivityResult requires. Cancelled results are ignored and keep the stored
     * action; action is copied to a local first, so the null check and the call see the same
     * value.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> try_(() -> {
                if(getActivity()!=null && result.getResultCode() == Activity.RESULT_OK)
                {
                    IOnActivityResultAction currentAction = action;
                    if(currentAction!=null) currentAction.call(result.getData());
                }
            }));
    private void saveBackupToEmail(Uri _file)
    {
        Log.d(TAG,"saveBackupToEmail: ");
        FragmentActivity _a= getActivity();
        if(_a==null) return;
        // The recipient array holds one empty address, and the backup URI is attached.
        XShare.email(_a,
                new String[]{""},
                getString(R.string.email_subject),
                getString(R.string.email_text),
                _file);
    }

    private void saveBackupToGoogleDisk(Uri _uri)
    {
        Log.d(TAG,"saveBackupToGoogleDisk: ");
        try
        {
            FragmentActivity _a= getActivity();
            if(_a==null) return;
            XShare.googleDrive(_a,_uri);
        }
        catch (ActivityNotFoundException _e)
        {
            ru.dalvilix.safenotelite.util.DlgOk.showPlainText(getActivity(), getString(R.string.google_drive_off));
        }
    }


    /**
     * Closes any open progress dialog, then shows the last-backup title and row only when a URI is
     * recorded, labelled with the URI's last path segment.
     */
    public void update()
    {
        Log.d(TAG,"update: ");
        FragmentActivity _a= getActivity();
        if(_a==null) return;
        progress.cancel();
        Uri file = BackupTask.getLastBackupFileUri(_a);
        if(file== null)
        {
            v_tv(R.id.vLastBackupFileTitle).setVisibility(View.GONE);
            v_ll(R.id.vLastBackupFileSub1).setVisibility(View.GONE);
        }
        else
        {
            v_tv(R.id.vLastBackupFileTitle).setVisibility(View.VISIBLE);

            v_ll(R.id.vLastBackupFileSub1).setVisibility(View.VISIBLE);
            v_tv(R.id.lastBackupFile).setText(file.getLastPathSegment());
        }
        // The empty view is registered with the list here and then hidden until a search
        // completes, so a new screen shows no "empty" message before any search.
        v_lv(R.id.vSearchList).setEmptyView(v_tv(R.id.vEmptyView));
        v_tv(R.id.vEmptyView).setVisibility(View.GONE);
    }

    /**
     * The fragment serves as its own error handler.
     */
    @Override
    public _IError _error() {
        return this;
    }
}
