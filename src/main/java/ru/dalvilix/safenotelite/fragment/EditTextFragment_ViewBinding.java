/*
 * Binds an EditTextFragment's layout. Five image buttons are each stored in a fragment field and
 * given a listener that forwards to onViewClicked. Two more views, the edit text and its scroll
 * container, are stored without listeners. The binding also keeps its own reference to each of the
 * five buttons so unbind can remove the listeners after clearing the fragment fields.
 */
package ru.dalvilix.safenotelite.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.util.view.GestureScrollView;

public class EditTextFragment_ViewBinding implements Unbinder {
  private EditTextFragment target;

  /**
   * Same view as the fragment's vSafeMessage, kept here because unbind nulls that field before
   * detaching the listener.
   */
  private View safeMessageView;

  private View passLockView;

  private View saveView;

  private View cancelView;

  private View optionsView;

  public EditTextFragment_ViewBinding(final EditTextFragment target, View source) {
    this.target = target;

    View view;
    // A view that is both a field and a click target is found once, and castView then checks its
    // class; either step throws on a mismatch, with a message built from the quoted description.
    view = Utils.findRequiredView(source, R.id.etk_safemessage, "field 'vSafeMessage' and method 'onViewClicked'");
    target.vSafeMessage = Utils.castView(view, R.id.etk_safemessage, "field 'vSafeMessage'", ImageView.class);
    safeMessageView = view;
    // All five listeners call the same onViewClicked with the clicked view, so the fragment must
    // branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.etk_passlock, "field 'vPassLock' and method 'onViewClicked'");
    target.vPassLock = Utils.castView(view, R.id.etk_passlock, "field 'vPassLock'", ImageView.class);
    passLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.etk_save, "field 'vSave' and method 'onViewClicked'");
    target.vSave = Utils.castView(view, R.id.etk_save, "field 'vSave'", ImageView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.etk_cancel, "field 'vCancel' and method 'onViewClicked'");
    target.vCancel = Utils.castView(view, R.id.etk_cancel, "field 'vCancel'", ImageView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.etk_options, "field 'vOptions' and method 'onViewClicked'");
    target.vOptions = Utils.castView(view, R.id.etk_options, "field 'vOptions'", ImageView.class);
    optionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The text field and scroll view are bound after the buttons, and the order only decides which
    // missing id fails first.
    target.vEt = Utils.findRequiredViewAsType(source, R.id.etk_et, "field 'vEt'", AppCompatEditText.class);
    target.vEtScroll = Utils.findRequiredViewAsType(source, R.id.etk_et_scroll, "field 'vEtScroll'", GestureScrollView.class);
  }

  @Override
  public void unbind() {
    // Copying and nulling target first makes a repeated unbind throw before it touches any of the
    // now-null references.
    EditTextFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vSafeMessage = null;
    target.vPassLock = null;
    target.vSave = null;
    target.vCancel = null;
    target.vOptions = null;
    target.vEt = null;
    target.vEtScroll = null;

    safeMessageView.setOnClickListener(null);
    safeMessageView = null;
    passLockView.setOnClickListener(null);
    passLockView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    optionsView.setOnClickListener(null);
    optionsView = null;
  }
}
