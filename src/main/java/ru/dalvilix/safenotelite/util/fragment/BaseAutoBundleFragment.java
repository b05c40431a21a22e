/*
 * Sets a fragment up from its arguments by reflection and exposes the host activity as a typed
 * callback. onAttach stores the host, and onCreate copies each argument into the annotated field
 * of the same name. onCreateView inflates the subclass layout. onResume and onPause call resume
 * and pause after the framework's own handling.
 */
package ru.dalvilix.safenotelite.util.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.github.ajalt.autobundle.BundleArgument;
import com.vs.log.Log;

import java.lang.reflect.Field;

/**
 * Inflates layout() into mView, takes the host activity as the callback T, and fills the
 * {@link BundleArgument} fields from the arguments, when there are any.
 */
public abstract class BaseAutoBundleFragment<T> extends Fragment {
    private static final String TAG = "BaseAutoBundleFragment";

    protected View mView;
    protected T mCallback;

    protected abstract int layout();

    protected abstract void resume();

    protected abstract void pause();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast is unchecked under erasure, so a host that is not a T fails only where
        // mCallback is first used as one.
        mCallback = (T) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) return;
        // getDeclaredFields sees only the concrete class's own fields, not those of a parent
        // fragment. A value whose type does not fit the field makes set throw
        // IllegalArgumentException.
        for (Field f : getClass().getDeclaredFields()) {
            if (f.isAnnotationPresent(BundleArgument.class) && args.containsKey(f.getName())) {
                try {
                    f.setAccessible(true);
                    f.set(this, args.get(f.getName()));
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        mView = inflater.inflate(layout(), container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }
}
