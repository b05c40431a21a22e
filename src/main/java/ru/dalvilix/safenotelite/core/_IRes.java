/*
 * Mix-in for screens that own a root view. Its helpers find views under _view() and read strings
 * and colors through _activity(). Click handlers wired through it are debounced by _OCL3, and any
 * error they throw goes to _error().e.
 */
package ru.dalvilix.safenotelite.core;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.vs.image.TouchImageView;

public interface _IRes {
    View _view();

    _IError _error();

    Activity _activity();

    default String s(int strId) {
        return _activity().getString(strId);
    }

    /**
     * The result type is inferred from the assignment, so a view of the wrong type fails with
     * ClassCastException at the caller. An id not found under _view() yields null.
     */
    default <T extends View> T v(int viewId) {
        return _view().findViewById(viewId);
    }

    default <T extends TextView> T v_tv(int tvId) {
        return _view().findViewById(tvId);
    }

    default <T extends ImageView> T v_iv(int imgId) {
        return _view().findViewById(imgId);
    }

    default <T extends ListView> T v_lv(int lvId) {
        return _view().findViewById(lvId);
    }

    default <T extends SeekBar> T v_sb(int sbId) {
        return _view().findViewById(sbId);
    }

    default <T extends Button> T v_bn(int bnId) {
        return _view().findViewById(bnId);
    }

    default <T extends ProgressBar> T v_pb(int pbId) {
        return _view().findViewById(pbId);
    }

    default <T extends TabLayout> T v_tl(int tlId) {
        return _view().findViewById(tlId);
    }

    default <T extends LinearLayout> T v_ll(int lyId) {
        return _view().findViewById(lyId);
    }

    default <T extends RelativeLayout> T v_rl(int lyId) {
        return _view().findViewById(lyId);
    }

    default <T extends TouchImageView> T v_tiv(int tivId) {
        return _view().findViewById(tivId);
    }

    /**
     * The id must exist under _view(); a null view makes the overload below throw
     * NullPointerException.
     */
    default void c(int viewId, _OCL3.IOnClick onClick) {
        View view = v(viewId);
        c(view, onClick);
    }

    default void c(View view, _OCL3.IOnClick onClick) {
        // Exceptions from onClick never reach the framework; they are reported through the
        // implementer's error handler.
        view.setOnClickListener(new _OCL3(
                err -> {
                    _error().e(err);
                },
                onClick));
    }

    default int color(int colorId) {
        return ContextCompat.getColor(_activity(), colorId);
    }
}
