/*
 * Builds a promotional screen out of four sections: the fragment inflates a frame with four
 * containers, and the nested helper X fills each container with its own layout and wires the
 * buttons and links inside it. Only the updates-history section is always shown, and the Pro
 * section is shown only when ProLite.isLite reports a lite build; the photo and links sections are
 * inflated and wired but hidden. The copy-to-Pro button writes a backup on an IO thread into a
 * fresh temp folder and then shares that file from the main thread. The fragment owns the
 * CompositeDisposable that holds this work, and X adds to it, so disposing it in onDestroy drops
 * any result that arrives later.
 */
package ru.dalvilix.safenotelite.fragment;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.backup.BackupTask;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.XCrypto;
import ru.dalvilix.safenotelite.util.listener.OCL2;
import ru.dalvilix.safenotelite.util.share.XShareInternalBackupFileToNotepadPro;
import ru.dalvilix.safenotelite.util.web.WebLink;

public class AdOldUpdatesFragment extends Fragment {
    private static final String TAG = AdOldUpdatesFragment.class.getSimpleName();
    private View mView;
    /**
     * Created in onActivityCreated, after onCreateView has set mView, because X.init needs the
     * inflated frame.
     */
    private X task;

    /**
     * Shared with X, which adds the backup subscription to it; once disposed, a
     * CompositeDisposable also disposes anything added to it later.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onPause()
    {
        Log.d(TAG,"onPause");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG,"onDestroy");
        // Disposing before super cancels a backup still in progress, so its callbacks don't run
        // against a destroyed fragment.
        disposables.dispose();
        super.onDestroy();
    }

    public static AdOldUpdatesFragment newInstance()
    {
        Log.d(TAG,"newInstance");
        return new AdOldUpdatesFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater _inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Log.d(TAG,"onCreateView");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = _inflater.inflate(R.layout.activity_ad, container, false);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Any exception while wiring the sections is logged and shown as an error dialog instead
        // of crashing the screen.
        try
        {
            task = new X(this);
            task.init(mView);
        }
        catch (Exception _e)
        {
            Log.e(TAG,"", _e);
            DlgError.show(getActivity(),_e,null);
        }
    }

    /**
     * Keeps only a fragment reference and asks it for the activity at each use, because the
     * fragment can be detached between setup and a later click.
     */
    public static class X
    {
        private AdOldUpdatesFragment fragment;

        X(AdOldUpdatesFragment _fragment){
            fragment = _fragment;
        }
        public void close()
        {
            // Requires the host to be a TotalActivity; the null check skips the cast when the
            // fragment is already detached.
            if (fragment.getActivity() != null) {
                ((TotalActivity) fragment.getActivity()).exitProgram();
            }
        }
        void onError(Throwable _e)
        {
            Log.e(TAG,": ", _e);
            DlgError.show(fragment.getActivity(),_e,null);
        }
        void init(View _v)
        {
            ViewGroup _1 = _v.findViewById(R.id._1);
            ViewGroup _2 = _v.findViewById(R.id._2);
            ViewGroup _3 = _v.findViewById(R.id._3);
            ViewGroup _4 = _v.findViewById(R.id._4);
            // With no activity nothing is inflated or wired, so the four containers stay empty.
            if(fragment.getActivity()!=null)
            {
                // The two-argument inflate attaches each layout to its container, so no addView
                // call is needed.
                fragment.getActivity().getLayoutInflater().inflate(R.layout.fragment_ad_old_updates, _1);
                fragment.getActivity().getLayoutInflater().inflate(R.layout.fragment_ad_old_pro, _2);
                fragment.getActivity().getLayoutInflater().inflate(R.layout.fragment_ad_old_photo, _3);
                fragment.getActivity().getLayoutInflater().inflate(R.layout.fragment_ad_old_links, _4);

                _2.setVisibility((ProLite.isLite(fragment.getActivity()))?View.VISIBLE:View.GONE);

                _1.setVisibility(View.VISIBLE);

                _3.setVisibility(View.GONE);

                _4.setVisibility(View.GONE);

                _2.findViewById(R.id.dlg_help_go_pro_link).setOnClickListener(new OCL2(this::onError)
                {
                    @Override
                    public void click(View v)
                    {
                        App.goToLink(fragment.getActivity().getString(R.string.help_safenote_link_market),fragment.getActivity());
                    }
                });
                _2.findViewById(R.id.dlg_help_copy_data_to_pro).setOnClickListener(new OCL2(this::onError)
                {
                    @Override
                    public void click(View v)
                    {
                        ((TotalActivity) fragment.getActivity()).progressStart(100.0, true, false, true, true);
                        // The temp folder is deleted and then recreated before each run, so only
                        // the newest export sits in it.
                        fragment.disposables.add(
                                Single.fromCallable(
                                        () ->
                                        {
                                            BackupTask.deleteTempFolder(fragment.getActivity());
                                            File _tempDir = BackupTask.forceTempFolder(fragment.getActivity());

                                            // The file name joins a random UUID, the literal "PS"
                                            // and the stored password encrypted through XCrypto,
                                            // so every export gets a new name.
                                            String _name = UUID.randomUUID().toString() + "PS" +
                                                    XCrypto.encryptS2S(App.getPrefs(fragment.getActivity()).get_pass(), "333");
                                            File _out = new File(_tempDir, _name);
                                            BackupTask.createBackup(fragment.getActivity(), new AppPrefs(fragment.getActivity()).get_pass(), _out);
                                            return _out;
                                        })
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(file ->{
                                                    // The activity can be gone when the result is posted
                                                    // to the main thread; in that case the progress
                                                    // indicator and share step are skipped.
                                                    TotalActivity _a = (TotalActivity) fragment.getActivity();
                                                    if (_a == null) return;
                                                    _a.progressSuccess();
                                                    XShareInternalBackupFileToNotepadPro.share(fragment.getActivity(), file);
                                                }
                                        ,
                                                (Throwable e) ->
                                                {
                                                    TotalActivity _a = (TotalActivity) fragment.getActivity();
                                                    if (_a == null) return;
                                                    // The progress indicator is closed with the error
                                                    // first, and then the same error is logged and shown
                                                    // as a dialog.
                                                    _a.progressError(e);
                                                    onError(e);
                                                })
                        );
                    }
                });

                _2.findViewById(R.id.dlg_help_close).setOnClickListener(new OCL2(this::onError)
                {
                    @Override
                    public void click(View v)
                    {
                        close();
                    }
                });
                ((TextView) _1.findViewById(R.id.updates)).setText(WebLink.fromHtml(fragment.getActivity().getString(R.string.updates_history)));
                // Together with LinkMovementMethod, this makes the links in the HTML update
                // history react to taps.
                _1.findViewById(R.id.updates).setClickable(true);
                ((TextView) _1.findViewById(R.id.updates)).
                        setMovementMethod(LinkMovementMethod.getInstance());
                _3.findViewById(R.id.link_photo_lite).setOnClickListener(v ->
                {
                    App.goToLink(fragment.getActivity().getString(R.string.help_safephotolite_link_market),fragment.getActivity());
                });
                // Closing here ends the whole program through TotalActivity, not just this screen.
                _3.findViewById(R.id.close_photo_lite).setOnClickListener(v -> close());

                // Opens the store listing of all the developer's apps, through the URI that App
                // builds.
                _4.findViewById(R.id.link1).setOnClickListener(v -> App.goToLink(App.getMarketUri_All(fragment.getActivity()),fragment.getActivity()));
                if(fragment.getActivity()!=null) ((TextView) _4.findViewById(R.id.link1)).setText(fragment.getActivity().getString(R.string.developer_all_apps));
            }
        }
    }
}
