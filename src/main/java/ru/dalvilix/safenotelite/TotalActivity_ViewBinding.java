/*
 * Looks up ten views of a TotalActivity layout and stores them in the activity's fields, then
 * clears those fields again on unbind. All lookups happen in the constructor. unbind may be called
 * only once afterwards, and the activity can rely on those fields only between the two.
 */
package ru.dalvilix.safenotelite;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TotalActivity_ViewBinding implements Unbinder {
  private TotalActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content must already be
   * set; otherwise the required lookups find nothing and throw.
   */
  public TotalActivity_ViewBinding(TotalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is absent from source or the view is not of the given class, and
   * the quoted string names the field in that error.
   */
  public TotalActivity_ViewBinding(TotalActivity target, View source) {
    this.target = target;

    target.vAdContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'vAdContainer'", LinearLayout.class);
    target.vAtFlAct = Utils.findRequiredViewAsType(source, R.id.at_fl_act, "field 'vAtFlAct'", FrameLayout.class);
    target.vAdContainerBottom = Utils.findRequiredViewAsType(source, R.id.adContainerBottom, "field 'vAdContainerBottom'", LinearLayout.class);
    target.vProgressBar = Utils.findRequiredViewAsType(source, R.id.vProgressBar, "field 'vProgressBar'", RelativeLayout.class);
    target.vProgress = Utils.findRequiredViewAsType(source, R.id.vProgress, "field 'vProgress'", CircularProgressIndicator.class);
    target.vWork = Utils.findRequiredViewAsType(source, R.id.vWork, "field 'vWork'", LinearLayout.class);
    target.vLoading = Utils.findRequiredViewAsType(source, R.id.vLoading, "field 'vLoading'", TextView.class);
    target.vOk = Utils.findRequiredViewAsType(source, R.id.vOk, "field 'vOk'", Button.class);
    target.vError = Utils.findRequiredViewAsType(source, R.id.vError, "field 'vError'", Button.class);
    target.vProgressEndless = Utils.findRequiredViewAsType(source, R.id.vProgressEndless, "field 'vProgressEndless'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // Clearing this.target first makes any later call hit the null check and throw instead of
    // running twice.
    TotalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vAdContainer = null;
    target.vAtFlAct = null;
    target.vAdContainerBottom = null;
    target.vProgressBar = null;
    target.vProgress = null;
    target.vWork = null;
    target.vLoading = null;
    target.vOk = null;
    target.vError = null;
    target.vProgressEndless = null;
  }
}
