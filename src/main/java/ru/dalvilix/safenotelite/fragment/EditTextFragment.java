/*
 * Edits the text of one note: onCreateView inflates a top-menu or bottom-menu layout, and
 * onViewCreated binds the EditText, wires the five toolbar buttons to an EtkmTask held in mL,
 * restores mIsNew and mSavedText, and applies the stored font scale. mSavedText is the baseline
 * for the save button. onResume turns the button green when the text differs from it, and the
 * TextWatcher, attached in onResume and detached in onPause, turns it green on any edit.
 * newInstance sets mIsNew and calls EtkmTask.onNewInstance before any view exists.
 */
package ru.dalvilix.safenotelite.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vs.dialog.DlgError;
import com.vs.image.ImageUtil;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.controller.EtkmTask;
import ru.dalvilix.safenotelite.core._IError;
import ru.dalvilix.safenotelite.core._IRes;
import ru.dalvilix.safenotelite.util.view.GestureScrollView;

public class EditTextFragment extends Fragment implements View.OnLongClickListener, _IRes, _IError {
    private static final String TAG = "EditTextFragment";


    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so the EditText keeps its default
        // long-press behaviour.
        return false;
    }

    public boolean mIsNew;

    public AppCompatEditText vEt;
    public GestureScrollView vEtScroll;
    public View mV;


    /**
     * The text as last saved. When there is no saved state, onViewCreated copies it into the
     * EditText, and onResume compares the EditText against it.
     */
    public String mSavedText;
    public TextWatcher textWatcher;
    public void enableBnSave(boolean enable) {
        if (getActivity() == null) {
            return;
        }
        // Green drawable when enabled, plain one otherwise; a detached fragment is skipped because
        // ContextCompat needs a context.
        v_iv(R.id.etk_save).setImageDrawable(ContextCompat.getDrawable(getActivity(), enable ? R.drawable.ok_green : R.drawable.ok));
    }

    /**
     * @return content of EditText
     */
    public String get_edit_text() {
        // An empty string instead of null keeps equals in onResume safe; with mSavedText null and
        // an empty editor, "".equals(null) is false, so the save button is enabled.
        return vEt.getText()==null ? "" : vEt.getText().toString();
    }

    public void hide_standard_keyboard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Uses the root view's window token, so mV must already be inflated.
        imm.hideSoftInputFromWindow(mV.getWindowToken(), 0);
    }

    public void increaseFont() {
        float fontSize = vEt.getTextSize();
        // getTextSize returns pixels, so setting in COMPLEX_UNIT_PX keeps the same unit; each call
        // adds 3 px, for example 42 px becomes 45 px.
        vEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize + 3);
    }
    public void decreaseFont() {
        float fontSize = vEt.getTextSize();
        vEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize - 3);
    }

    public static EditTextFragment newInstance(boolean isNew, TotalActivity activity) throws Exception {
        EditTextFragment ret = new EditTextFragment();
        ret.mIsNew = isNew;
        // EtkmTask gets the new fragment before its view exists, so it can fill fields such as
        // mSavedText first.
        EtkmTask.onNewInstance(activity, ret);
        return ret;
    }

    public EtkmTask mL;
//region life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Log.d(TAG, "onCreateView");
            int frag_layout;
            // The top-menu layout is used only when the preference asks for it and the remote flag
            // does not force a bottom menu.
            if (App.getPrefs(getActivity()).get_menu_location_top() && !ProLite.firebase.menu_bottom_only()) {
                frag_layout = R.layout.fragment_edit_text;
            } else {
                frag_layout = R.layout.fragment_edit_text_bottom_menu;
            }
            mV = inflater.inflate(frag_layout, container, false);
        } catch (Throwable t) {
            Log.e(TAG, "", t);
        }
        return mV;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView" + ": ");
        // Both are rebuilt in onViewCreated, so a new view never reuses them; _activity needs mL
        // and must not be called in between.
        mL = null;
        textWatcher = null;
        hide_standard_keyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            Log.d(TAG, "onSaveInstanceState" + ": ");
            // These keys must match the ones read back in onViewCreated.
            outState.putBoolean("IS_NEW", mIsNew);
            outState.putString("mSavedText", mSavedText);
        } catch (Exception e) {
            Log.e(TAG, "onSaveInstanceState" + ": ", e);
            DlgError.show(getActivity(), e, null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Log.d(TAG, "onViewCreated" + ": ");
            vEt = v(R.id.etk_et);
            vEtScroll = v(R.id.etk_et_scroll);

            c(R.id.etk_safemessage, () -> mL.onBnShare());
            c(R.id.etk_passlock, () -> mL.onBnPassLock());
            c(R.id.etk_save, () -> mL.onBnSave());
            c(R.id.etk_cancel, () -> mL.onBnCancel());
            c(R.id.etk_options, () -> mL.onBnOptions());
            if (savedInstanceState != null) {
                mIsNew = savedInstanceState.getBoolean("IS_NEW");
                mSavedText = savedInstanceState.getString("mSavedText");
            }
            ImageUtil.setImageViewColor(v_iv(R.id.etk_safemessage), 0xFFFFFFFF);
            // The button lambdas read mL only when clicked, so creating it after wiring them is
            // enough.
            mL = new EtkmTask(((TotalActivity)getActivity()),this);
            // On recreation the EditText's own saved view state holds the text, so mSavedText is
            // not written over it.
            if (savedInstanceState == null) {
                vEt.setText(mSavedText);
            }
            vEt.setOnLongClickListener(this);
            textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.d(TAG, "afterTextChanged" + ": ");
                    try {
                        enableBnSave(true);
                    } catch (Throwable t) {
                        Log.e(TAG, "", t);
                        DlgError.show(getActivity(), t, null);
                    }
                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }
            };
            //font-size setting
            float font_bumping = App.getPrefs(getActivity()).get_etkm_font_scale();
            // The preference value is added in pixels to the layout's size, for example 42 px plus
            // 6 gives 48 px.
            float fontSize = vEt.getTextSize()+font_bumping;
            vEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            vEtScroll.setSmoothScrollingEnabled(true);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy" + ": ");
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause" + ": ");
        // onResume adds it again.
        vEt.removeTextChangedListener(textWatcher);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume" + ": ");
        enableBnSave(!get_edit_text().equals(mSavedText));
        // The listener is added only after the initial button state is set; pairing this with the
        // removal in onPause keeps exactly one copy attached.
        vEt.addTextChangedListener(textWatcher);
    }
//endregion life cycle

    @Override
    public View _view() {
        return mV;
    }

    @Override
    public Activity _activity() {
        return mL.ac;
    }

    @Override
    public _IError _error() {
        return this;
    }

}
