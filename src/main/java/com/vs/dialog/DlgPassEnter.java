/*
 * Asks for one password; all checks and callbacks come from DlgPassBase.
 */
package com.vs.dialog;

import android.app.Activity;

/**
 * One password field.
 */
public class DlgPassEnter extends DlgPassBase<DlgPassEnter> {
    DlgPassEnter(Activity a) {
        super(a);
    }
}
