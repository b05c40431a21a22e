/*
 * Wires a BackupFragment's layout into the fragment: six views are stored in fragment fields, and
 * nine clickable views get listeners that all forward to the fragment's single onViewClicked. The
 * binding keeps its own references to the nine clickable views, because the fragment has no fields
 * for them and unbind needs them to remove the listeners. The constructor must run first; unbind
 * may run once, and it then leaves the fragment fields and the listener references null.
 */
package ru.dalvilix.safenotelite.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dalvilix.safenotelite.R;

public class BackupFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private BackupFragment target;

  /**
   * Held only so unbind can detach its listener; the eight view fields below follow the same
   * pattern.
   */
  private View passLockView;

  private View cancelView;

  private View createBackupView;

  private View restoreBackupView;

  private View restoreHelpView;

  private View createHelpView;

  private View searchBackupsView;

  private View searchHelpView;

  private View moreView;

  /**
   * target is final so the anonymous listeners can capture it, and each listener therefore holds a
   * reference to the fragment until unbind removes it.
   */
  public BackupFragment_ViewBinding(final BackupFragment target, View source) {
    this.target = target;

    View view;
    // Every required lookup throws if the id is missing from source or has another view class, so
    // a layout that drops one of these ids fails here rather than later.
    target.vLastBackupFile = Utils.findRequiredViewAsType(source, R.id.lastBackupFile, "field 'vLastBackupFile'", TextView.class);
    target.vSearchList = Utils.findRequiredViewAsType(source, R.id.vSearchList, "field 'vSearchList'", ListView.class);
    target.vEmptyView = Utils.findRequiredViewAsType(source, R.id.vEmptyView, "field 'vEmptyView'", TextView.class);
    target.vBackupFolderContainer = Utils.findRequiredViewAsType(source, R.id.backupFolderContainer, "field 'vBackupFolderContainer'", LinearLayout.class);
    target.vLastBackupFileTitle = Utils.findRequiredViewAsType(source, R.id.vLastBackupFileTitle, "field 'vLastBackupFileTitle'", TextView.class);
    target.vLastBackupFileSub1 = Utils.findRequiredViewAsType(source, R.id.vLastBackupFileSub1, "field 'vLastBackupFileSub1'", LinearLayout.class);
    // Clickable views are only looked up, not type-checked, since a listener needs nothing more
    // than View.
    view = Utils.findRequiredView(source, R.id.pass_lock, "method 'onViewClicked'");
    passLockView = view;
    // DebouncingOnClickListener suppresses a rapid repeat click, and it passes the clicked view
    // along so onViewClicked can tell the nine buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.createBackup, "method 'onViewClicked'");
    createBackupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.restoreBackup, "method 'onViewClicked'");
    restoreBackupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.restoreHelp, "method 'onViewClicked'");
    restoreHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.createHelp, "method 'onViewClicked'");
    createHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.searchBackups, "method 'onViewClicked'");
    searchBackupsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.searchHelp, "method 'onViewClicked'");
    searchHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.vMore, "method 'onViewClicked'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    BackupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are nulled so the fragment no longer holds these views.
    target.vLastBackupFile = null;
    target.vSearchList = null;
    target.vEmptyView = null;
    target.vBackupFolderContainer = null;
    target.vLastBackupFileTitle = null;
    target.vLastBackupFileSub1 = null;

    // Listeners are removed before the references are dropped; otherwise the views would keep the
    // fragment reachable through the captured target.
    passLockView.setOnClickListener(null);
    passLockView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    createBackupView.setOnClickListener(null);
    createBackupView = null;
    restoreBackupView.setOnClickListener(null);
    restoreBackupView = null;
    restoreHelpView.setOnClickListener(null);
    restoreHelpView = null;
    createHelpView.setOnClickListener(null);
    createHelpView = null;
    searchBackupsView.setOnClickListener(null);
    searchBackupsView = null;
    searchHelpView.setOnClickListener(null);
    searchHelpView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
