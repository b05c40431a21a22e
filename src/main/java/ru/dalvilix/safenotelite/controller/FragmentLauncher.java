/*
 * Shows one content fragment at a time in the container R.id.at_fl_act of TotalActivity and routes
 * the back and menu keys according to the type of fragment that currently fills it. Every launch
 * method builds a new fragment and hands it to launchFragment, which replaces whatever was shown.
 * getActiveFragment reads the container back, and onBackPressed uses the result to pick the
 * previous screen or to exit. The password lock state in PassLockTask is checked before any of
 * this, so back always exits while the password prompt is open.
 */
package ru.dalvilix.safenotelite.controller;

import androidx.fragment.app.Fragment;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite.fragment.AdOldUpdatesFragment;
import ru.dalvilix.safenotelite.fragment.BackupFragment;
import ru.dalvilix.safenotelite.fragment.EditTextFragment;
import ru.dalvilix.safenotelite.fragment.HelpFragment;
import ru.dalvilix.safenotelite.fragment.IOFragment;
import ru.dalvilix.safenotelite.fragment.PhotoFragment;
import ru.dalvilix.safenotelite.fragment.SettingsFragment;
import ru.dalvilix.safenotelite.fragment.WebViewerFragment;

public class FragmentLauncher {

    /**
     * Callers test the result only with instanceof, so a null (nothing launched yet) falls through
     * every branch and does nothing.
     */
    public static Fragment getActiveFragment(TotalActivity ac) {
        return ac.getSupportFragmentManager().findFragmentById(R.id.at_fl_act);
    }

    /**
     * Replace removes the previous fragment instead of stacking it, and no back stack entry is
     * added, so back navigation is decided entirely by onBackPressed. The commit is scheduled
     * rather than immediate, so getActiveFragment can still return the old fragment right after
     * this call.
     */
    private static void launchFragment(TotalActivity ac, Fragment newFragment) {
            ac.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.at_fl_act, newFragment)
                    .commit();
    }

    /**
     * Back from Settings, WebViewer, Photo or Help returns to the IO screen. From Backup it goes
     * to Settings, and from AdOldUpdates it exits. IO and EditText fragments decide for themselves
     * through the boolean from their own onHBBackPressed. Any other fragment, or none, is ignored.
     */
    public static void onBackPressed(TotalActivity ac) throws Exception {
        boolean isExitProgram = false;

        // mIsDlgShown is set by PassLockTask.showPassDlg and cleared only by a correct password,
        // so no screen underneath can be navigated while the prompt is up.
        if (ac.mPassLock.mIsDlgShown) {
            // если при открытом окне ПАРОЛЬ нажали назад, то выходим из прогр.
            // здесь Важен порядок операций
            isExitProgram = true;
        } else {
            Fragment activeFragment = getActiveFragment(ac);
            if (activeFragment instanceof IOFragment)
                isExitProgram = ((IOFragment) activeFragment).mL.onHBBackPressed();
            else if (activeFragment instanceof EditTextFragment) {
                isExitProgram = ((EditTextFragment) activeFragment).mL.onHBBackPressed();
            } else if (activeFragment instanceof SettingsFragment) {
                launchIO(ac);
            } else if (activeFragment instanceof WebViewerFragment) {
                launchIO(ac);
            } else if (activeFragment instanceof PhotoFragment) {
                launchIO(ac);
            } else if (activeFragment instanceof AdOldUpdatesFragment) {
                isExitProgram = true;
            } else if (activeFragment instanceof BackupFragment) {
                launchSettings(ac);
            } else if (activeFragment instanceof HelpFragment) {
                launchIO(ac);
            }
        }

        // exitProgram is called in one place, after all branches, for both the open-dialog case
        // and fragments that asked to exit.
        if (isExitProgram)
            ac.exitProgram();
    }

    /**
     * Only the IO and EditText screens respond to the menu key; on any other screen the press is
     * ignored.
     */
    public static void onHBMenuPressed(TotalActivity ac) {
        Fragment activeFragment = getActiveFragment(ac);
        if (activeFragment instanceof IOFragment) {
            ((IOFragment) activeFragment).mL.onHBMenuPressed();
        } else if (activeFragment instanceof EditTextFragment) {
            ((EditTextFragment) activeFragment).mL.onHBMenuPressed();
        }
    }

    public static void launchIO(TotalActivity ac) {
        launchFragment(ac, IOFragment.newInstance());
    }

    static void launchEtkm(TotalActivity ac, boolean isCreateMode) throws Exception {
        // In create mode the activity's last clicked entry is cleared first, so the new
        // EditTextFragment, which is given the activity, finds no previously selected entry.
        if (isCreateMode)
            ac.mLastClickedEntry = null;

        launchFragment(ac, EditTextFragment.newInstance(isCreateMode, ac));
    }

    static void launchWebview(TotalActivity ac) {
        launchFragment(ac, WebViewerFragment.newInstance());
    }

    static void launchPhoto(TotalActivity ac) {
        launchFragment(ac, PhotoFragment.newInstance());
    }

    public static void launchBackup(TotalActivity ac) {
        launchFragment(ac, BackupFragment.newInstance());
    }

    public static void launchSettings(TotalActivity ac) {
        launchFragment(ac, SettingsFragment.newInstance());
    }

    private static void launchAdOld(TotalActivity ac) {
        launchFragment(ac, AdOldUpdatesFragment.newInstance());
    }

    /**
     * Always leads to the AdOldUpdates screen.
     */
    static void launchAdSwitch(TotalActivity ac) {
        launchAdOld(ac);
    }

    public static void launchHelp(TotalActivity ac) {
        // HelpFragment is built directly rather than through newInstance, and its public stringArg
        // field is set before the launch.
        HelpFragment fragment = new HelpFragment();
        fragment.stringArg = "stringArg";

        launchFragment(ac, fragment);
    }

}
