/*
 * Shows one file in a WebView, with navigation, lock, delete and safe-photo buttons whose clicks
 * are forwarded to a WebViewTask. onCreateView picks and inflates the layout into mV.
 * onActivityCreated then needs mV to create the task, wire the six buttons to this fragment and
 * call load, which asks the task for the file to open. Every failure in these steps is logged and
 * shown through DlgError instead of being thrown. onDetach clears the task, so clicks after that
 * fail inside the catch.
 */
package ru.dalvilix.safenotelite.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.controller.WebViewTask;

@SuppressWarnings("unused")
public class WebViewerFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "WebViewerFragment";
    private WebViewTask mListener;
    private View mV;


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    public void load() {
        Log.d(TAG, "load");
        String url = "file://" + mListener.on_wviewer_getFile().getAbsolutePath();
        Log.d(TAG, url);
        // The safe-photo button is hidden on every load, although onActivityCreated still gives it
        // a listener.
        mV.findViewById(R.id.wviewer_safephoto).setVisibility(View.GONE);
        WebView webView = mV.findViewById(R.id.wviewer_iv);
        webView.getSettings().setBuiltInZoomControls(true);
        // WVClient keeps followed links inside this same view rather than passing them to another
        // app.
        webView.setWebViewClient(new WVClient());
        webView.loadUrl(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        try {
            // The top-menu layout is used only when the preference asks for a top menu and the
            // ProLite flag does not force a bottom menu; any other combination gives the
            // bottom-menu layout.
            int layoutId = App.getPrefs(getActivity()).get_menu_location_top() && !ProLite.firebase.menu_bottom_only() ? R.layout.fragment_web_viewer : R.layout.fragment_web_viewer_bottom_menu;
            mV = inflater.inflate(layoutId, container, false);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
        // If inflation threw, mV is still null here, and the findViewById calls in
        // onActivityCreated fail inside their catch.
        return mV;
    }


    static public WebViewerFragment newInstance() {
        Log.d(TAG, "newInstance");
        return new WebViewerFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The host activity must be a TotalActivity; any other host makes this cast throw, and
            // the error dialog is shown.
            mListener = new WebViewTask((TotalActivity) getActivity(), this);
            mV.findViewById(R.id.wviewer_left_arrow).setOnClickListener(this);
            mV.findViewById(R.id.wviewer_right_arrow).setOnClickListener(this);
            mV.findViewById(R.id.wviewer_cancel).setOnClickListener(this);
            mV.findViewById(R.id.wviewer_passlock).setOnClickListener(this);
            mV.findViewById(R.id.wviewer_delete).setOnClickListener(this);
            mV.findViewById(R.id.wviewer_safephoto).setOnClickListener(this);
            load();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
    }


    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
        try {
            // Each button id maps to exactly one task method; clicks from other views are ignored.
            if (v.getId() == R.id.wviewer_cancel) {
                mListener.on_wviewer_bn_cancel();
            } else if (v.getId() == R.id.wviewer_passlock) {
                mListener.on_wviewer_bn_passlock();
            } else if (v.getId() == R.id.wviewer_left_arrow) {
                mListener.on_wviewer_bn_previous();
            } else if (v.getId() == R.id.wviewer_right_arrow) {
                mListener.on_wviewer_bn_next();
            } else if (v.getId() == R.id.wviewer_delete) {
                mListener.on_wviewer_bn_delete();
            } else if (v.getId() == R.id.wviewer_safephoto) {
                mListener.on_wviewer_bn_safephoto();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
    }


    private class WVClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here means the WebView does not also handle it
            // on its own.
            view.loadUrl(url);
            return true;
        }
    }
}
