/*
 * Holds one dialog menu entry: a label, an icon resource where 0 means none, the code to run when
 * chosen, and an off flag; the shorter constructors pass 0 for the icon and false for off.
 */
package com.vs.dialog.dlgactions;

public class Act {
    public Act(CharSequence name, int icon, IRunnable trigger, boolean off) {
        this.name = name;
        this.icon = icon;
        this.trigger = trigger;
        this.off = off;
    }

    public Act(CharSequence name,  int icon, IRunnable trigger) {
        this(name, icon, trigger, false);
    }

    public Act(CharSequence name, IRunnable trigger, boolean off) {
        this(name, 0, trigger, off);
    }

    public Act(CharSequence name,  IRunnable trigger) {
        this(name, 0, trigger, false);
    }

    public interface IRunnable {
        void run() throws Exception;
    }
    public CharSequence name;
    public int icon;
    /**
     * When true, DlgActions.show leaves this entry out of the list entirely.
     */
    public boolean off;
    /**
     * Invoked by the dialog's row-click callback; run may throw.
     */
    IRunnable trigger;
}
