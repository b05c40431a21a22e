/*
 * Binds a PhotoFragment's layout: the image viewer and the safephoto button go into fragment
 * fields, and six buttons each get a listener that calls its own no-argument handler on the
 * fragment. This binding keeps references to those six buttons so unbind can detach the listeners
 * once the two fragment fields are cleared.
 */
package ru.dalvilix.safenotelite.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vs.image.TouchImageView;

import ru.dalvilix.safenotelite.R;

public class PhotoFragment_ViewBinding implements Unbinder {
  private PhotoFragment target;

  private View safephotoView;

  private View passlockView;

  private View leftArrowView;

  private View rightArrowView;

  private View deleteView;

  private View cancelView;

  public PhotoFragment_ViewBinding(final PhotoFragment target, View source) {
    this.target = target;

    View view;
    // vSafephoto is both a field and a click target, so it is found once and then class-checked by
    // castView; the lookup throws if the id is absent.
    view = Utils.findRequiredView(source, R.id.vSafephoto, "field 'vSafephoto' and method 'onVSafephotoClicked'");
    target.vSafephoto = Utils.castView(view, R.id.vSafephoto, "field 'vSafephoto'", ImageView.class);
    safephotoView = view;
    // The handlers take no arguments, so the clicked view is ignored, and each button is tied to
    // its handler by the listener it carries.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVSafephotoClicked();
      }
    });
    target.vImg = Utils.findRequiredViewAsType(source, R.id.vImg, "field 'vImg'", TouchImageView.class);
    // Unlike vSafephoto, these buttons are never stored in the fragment; only this binding holds
    // them.
    view = Utils.findRequiredView(source, R.id.vPasslock, "method 'onVPasslockClicked'");
    passlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVPasslockClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.vLeftArrow, "method 'onVLeftArrowClicked'");
    leftArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVLeftArrowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.vRightArrow, "method 'onVRightArrowClicked'");
    rightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVRightArrowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.vDelete, "method 'onVDeleteClicked'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVDeleteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.vCancel, "method 'onVCancelClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind finds target already null and throws.
    PhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vSafephoto = null;
    target.vImg = null;

    // Detaching the listeners removes the link from these views back to the fragment captured by
    // each listener.
    safephotoView.setOnClickListener(null);
    safephotoView = null;
    passlockView.setOnClickListener(null);
    passlockView = null;
    leftArrowView.setOnClickListener(null);
    leftArrowView = null;
    rightArrowView.setOnClickListener(null);
    rightArrowView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
