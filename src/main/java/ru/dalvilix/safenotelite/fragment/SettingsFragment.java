/*
 * Builds the settings screen, where each row shows a current value from AppPrefs, the theme helper
 * or the backup reminder and opens a dialog that saves a new one. onCreateView inflates a top- or
 * bottom-menu layout. onActivityCreated then creates the SettingsTask controller and calls
 * update(), which binds every row in turn. After a change, some dialog callbacks call update() to
 * redraw all rows from the saved values, others redraw only their own rows, and the theme and menu
 * location choices recreate the activity. Failures in a step are logged and shown in an error
 * dialog while attached.
 */
package ru.dalvilix.safenotelite.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vs.dialog.Dlg;
import com.vs.dialog.DlgError;
import com.vs.dialog.DlgPassWithConfirm;
import ru.dalvilix.safenotelite.util.DlgToast;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite._prolite.XFirebase;
import ru.dalvilix.safenotelite.backup.BackupReminder;
import ru.dalvilix.safenotelite.controller.ChangePasswordTask;
import ru.dalvilix.safenotelite.controller.FragmentLauncher;
import ru.dalvilix.safenotelite.controller.SettingsTask;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.DlgListRadio3;
import ru.dalvilix.safenotelite.util.DlgOkNo;
import ru.dalvilix.safenotelite.util.DlgSelfDestruct;
import ru.dalvilix.safenotelite.util.ThemeUtil;
import ru.dalvilix.safenotelite.util.XArrays;
import ru.dalvilix.safenotelite.util.listener.OCL;
import ru.dalvilix.safenotelite.util.share.XShare;

public class SettingsFragment extends Fragment {
	private static final String TAG = "SettingsFragment";

	/**
	 * Created in onActivityCreated; the cancel, pass lock, lock interval and backup handlers go
	 * through it.
	 */
	private SettingsTask mCallback;
	private View mView;
	/**
	 * The self-destruct dialog that is currently open; its confirm callback reads the edited
	 * values back through this field.
	 */
	private DlgSelfDestruct dsd;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	/**
	 * Does nothing while detached, since the error dialog needs an activity.
	 */
	private void error(Exception e) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		Log.e(TAG, "", e);
		DlgError.show(activity, e, null);
	}

	/**
	 * Runs at the first bind and again after several setting changes. setOnClickListener replaces
	 * any earlier listener, so repeated calls do not stack handlers. Each row sits in its own try,
	 * so one failing row leaves the others bound.
	 */
	public void update() {
		Log.d(TAG, "update");
		mView.findViewById(R.id.cancel).setOnClickListener(v -> {
			try {
				mCallback.onCancel(SettingsFragment.this);
			} catch (Exception e) {
				error(e);
			}
		});
		mView.findViewById(R.id.pass_lock).setOnClickListener(v -> {
			try {
				mCallback.onPassLock(SettingsFragment.this);
			} catch (Exception e) {
				error(e);
			}
		});
		try {
			initPrivacyPolicy();
		} catch (Exception e) {
			error(e);
		}
		try {
			initHelp();
		} catch (Exception e) {
			error(e);
		}
		try {
			initPro();
		} catch (Exception e) {
			error(e);
		}
		try {
			initApps();
		} catch (Exception e) {
			error(e);
		}
		try {
			initShare();
		} catch (Exception e) {
			error(e);
		}
		try {
			initEnablePassword();
		} catch (Exception e) {
			error(e);
		}
		try {
			initShowFileExt();
		} catch (Exception e) {
			error(e);
		}
		try {
			initThemes();
		} catch (Exception e) {
			error(e);
		}
		try {
			initMemoryLimit();
		} catch (Exception e) {
			error(e);
		}
		try {
			initFontSize();
		} catch (Exception e) {
			error(e);
		}
		try {
			initSelfDestruct();
		} catch (Exception e) {
			error(e);
		}
		try {
			initLockIntervalSec();
		} catch (Exception e) {
			error(e);
		}
		try {
			initChangePassword();
		} catch (Exception e) {
			error(e);
		}
		try {
			initBackup();
		} catch (Exception e) {
			error(e);
		}
		try {
			initMenuLocation();
		} catch (Exception e) {
			error(e);
		}
		try {
			initBackupReminder();
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * In the lite build the row gets a click listener and is shown with its underline; otherwise
	 * both views are hidden.
	 */
	private void initPrivacyPolicy() {
		final Activity a = getActivity();
		if (a == null) {
			return;
		}

		if (ProLite.isLite(a)) {
			mView.findViewById(R.id.privacy_policyContainer).setOnClickListener(v -> {
				try {
					App.goToLink(XFirebase.privacy_policy_url(), a);
				} catch (Exception e) {
					error(e);
				}
			});
		}

		mView.findViewById(R.id.privacy_policyContainer).setVisibility(ProLite.isLite(a) ? View.VISIBLE : View.GONE);
		mView.findViewById(R.id.privacy_policyUnderLine).setVisibility(ProLite.isLite(a) ? View.VISIBLE : View.GONE);
	}

	private void initShare() {
		final Activity a = getActivity();
		if (a == null) {
			return;
		}
		mView.findViewById(R.id.shareContainer).setOnClickListener(v -> {
			try {
				// The shared text is the share body, then a space, then the app's browser link.
				XShare.share(a, getString(R.string.share_app_link_body) + " " + getString(R.string.help_lite_app_link_browser));
			} catch (Exception e) {
				error(e);
			}
		});
	}

	private void initApps() {
		final Activity a = getActivity();
		if (a == null) {
			return;
		}
		mView.findViewById(R.id.appsContainer).setOnClickListener(v -> {
			try {
				App.goToLink(getString(R.string.help_all_apps_link_market), a);
			} catch (Exception e) {
				error(e);
			}
		});
	}

	/**
	 * There is no null check here; the activity captured at bind time is cast to TotalActivity
	 * when the row is clicked.
	 */
	private void initHelp() {
		final Activity a = getActivity();
		mView.findViewById(R.id.helpContainer).setOnClickListener(v -> {
			try {
				FragmentLauncher.launchHelp((TotalActivity) a);
			} catch (Exception e) {
				error(e);
			}
		});
	}

	private void initPro() {
		final Activity a = getActivity();
		if (a == null) {
			return;
		}

		// Same lite-only rule as the privacy policy row: the row and its underline are hidden
		// outside the lite build.
		mView.findViewById(R.id.proContainer).setVisibility(ProLite.isLite(a) ? View.VISIBLE : View.GONE);
		mView.findViewById(R.id.proUnderLine).setVisibility(ProLite.isLite(a) ? View.VISIBLE : View.GONE);

		if (ProLite.isLite(a)) {
			mView.findViewById(R.id.proContainer).setOnClickListener(v -> {
				try {
					App.goToLink(getString(R.string.help_safenote_link_market), a);
				} catch (Exception e) {
					error(e);
				}
			});
		}
	}

	private void initShowFileExt() {
		final Activity a = getActivity();
		final AppPrefs prefs = App.getPrefs(getActivity());
		String text = getString(prefs.get_show_file_ext() ? R.string.yes : R.string.no);
		TextView tv = mView.findViewById(R.id.showFileExt);
		tv.setText(text);
		mView.findViewById(R.id.showFileExtContainer).setOnClickListener(v -> {
			try {
				String[] items = {getString(R.string.yes), getString(R.string.no)};
				// Item 0 is yes and item 1 is no, so the stored flag chooses the checked item and
				// a chosen position of 0 maps back to true.
				new DlgListRadio3().show(a, getString(R.string.settings_show_file_ext), items, prefs.get_show_file_ext() ? 0 : 1, (action, position) -> {
					if (action) {
						final boolean isOn = position == 0;
						try {
							prefs.set_show_file_ext(isOn);
							// Redraws every row, including this row's yes/no text, from the saved
							// prefs.
							update();
						} catch (Exception e) {
							error(e);
						}
					}
				});
			} catch (Exception e) {
				error(e);
			}
		});
	}

	private void initThemes() {
		String theme = ThemeUtil.getCurrentThemeName(getActivity());
		TextView tv = mView.findViewById(R.id.themes);
		tv.setText(theme);
		mView.findViewById(R.id.themesContainer).setOnClickListener((v) -> {
			try {
				changeTheme();
			} catch (Exception e) {
				error(e);
			}
		});
	}

	private void changeTheme() {
		final Activity a = getActivity();
		if (a == null) {
			return;
		}
		// The theme id doubles as the list index. The current id checks an item, and the chosen
		// position is stored as the new id; picking the third name stores 2. The activity is then
		// recreated.
		new DlgListRadio3().show(a, getString(R.string.themes), ThemeUtil.getThemeNames(a), ThemeUtil.getThemeId(a), (action, position) -> {
			if (action) {
				try {
					ThemeUtil.setThemeId(a, position);
					ThemeUtil.recreateTheme(a);
				} catch (Exception e) {
					error(e);
				}
			}
		});
	}

	private void initMemoryLimit() {
		// Displays the stored limit, a space and the unit word, then the description; a limit of
		// 200 gives "200 <mbytes>. <description>".
		String text = App.getPrefs(getActivity()).get_internal_memory_limit_mbytes() + " " + getString(R.string.mbytes) + ". " + getString(R.string.internal_memory_limit_description);
		TextView tv = mView.findViewById(R.id.memoryLimit);
		tv.setText(text);
		mView.findViewById(R.id.memoryLimitContainer).setOnClickListener(v -> {
			try {
				limitInternalMemoryUsage();
			} catch (Exception e) {
				error(e);
			}
		});
	}

	private void limitInternalMemoryUsage() {
		final Activity a = getActivity();
		// A yes/no prompt comes first, and the list of limits opens only after it is confirmed.
		DlgOkNo.show(a, getString(R.string.internal_memory_dlg_limit_title), action -> {
			if (action) {
				try {
					final String title = getString(R.string.internal_memory_limit_title);
					final DlgListRadio3 dlg = new DlgListRadio3();
					final String[] items = new String[]{"10", "50", "100", "200", "300", "400", "500", "1000", "2000", "4000",};
					final AppPrefs prefs = App.getPrefs(a);
					final String storedValue = String.valueOf(prefs.get_internal_memory_limit_mbytes());
					// The stored number is turned into text so it can be found among the string
					// items; a stored 200 becomes "200", found at index 3.
					int selected = XArrays.findPosOf(storedValue, items);
					dlg.show(a, title, items, selected, (action1, position) -> {
						if (!action1) {
							return;
						}
						try {
							// The chosen item text is parsed back into the stored long; position 7
							// stores 1000.
							prefs.set_internal_memory_limit_mbytes(Long.valueOf(items[position]));
							update();
						} catch (Exception e) {
							error(e);
						}
					});
				} catch (Exception e) {
					error(e);
				}
			}
		});
	}

	private void initFontSize() {
		final AppPrefs prefs = App.getPrefs(getActivity());
		String[] arr = new String[]{getString(R.string.small), getString(R.string.norm), getString(R.string.big),};
		// The stored index is used directly as an array index, so it must be 0 (small), 1 (normal)
		// or 2 (big).
		String text = arr[prefs.get_io_font_size_index()];
		TextView tv = mView.findViewById(R.id.fontSize);
		tv.setText(text);
		mView.findViewById(R.id.fontSizeContainer).setOnClickListener(v -> {
			try {
				changeIOFontSize();
			} catch (Exception e) {
				error(e);
			}
		});
	}

	private void changeIOFontSize() {
		final FragmentActivity a = getActivity();
		final AppPrefs prefs = App.getPrefs(a);
		String[] items = {getString(R.string.small), getString(R.string.norm), getString(R.string.big)};
		// The chosen list position is saved as the new index, in the same order as the labels in
		// initFontSize.
		new DlgListRadio3().show(a, "", items, prefs.get_io_font_size_index(), (action, position) -> {
			if (action) {
				try {
					prefs.set_io_font_size_index(position);
					update();
				} catch (Exception e) {
					error(e);
				}
			}
		});
	}

	private void initSelfDestruct() {
		String text = getString(App.getPrefs(getActivity()).get_self_destruct_enable() ? R.string.on : R.string.off);
		TextView tv = mView.findViewById(R.id.selfDestruct);
		tv.setText(text);
		mView.findViewById(R.id.selfDestructContainer).setOnClickListener(v -> {
			try {
				changeSelfDestructData();
			} catch (Exception e) {
				error(e);
			}
		});
	}

	private void changeSelfDestructData() {
		try {
			AppPrefs prefs = App.getPrefs(getActivity());
			// Assigned to the field before show(), because the dialog's confirm callback reads its
			// values through dsd.
			dsd = getDlgSelfDestruct();
			if (dsd == null) {
				return;
			}
			// The dialog starts out with the four stored self-destruct values.
			dsd.set_n_guess_before_warn(prefs.get_self_destruct_n_guess_before_warn());
			dsd.set_max_guess(prefs.get_self_destruct_max_guess());
			dsd.set_warn_show(prefs.get_self_destruct_warn_show());
			dsd.set_self_destruct_enable(prefs.get_self_destruct_enable());
			dsd.show();
		} catch (Exception e) {
			error(e);
		}
	}

	private DlgSelfDestruct getDlgSelfDestruct() {
		final Activity activity = getActivity();
		if (activity == null) {
			return null;
		}
		// On confirm, the four values are copied back into prefs and the screen is redrawn; on
		// cancel nothing is saved. The dialog is closed in both cases.
		return new DlgSelfDestruct(activity, action -> {
			try {
				if (action) {
					AppPrefs prefs = App.getPrefs(activity);
					prefs.set_self_destruct_n_guess_before_warn(dsd.get_n_guess_before_warn());
					prefs.set_self_destruct_max_guess(dsd.get_max_guess());
					prefs.set_self_destruct_warn_show(dsd.get_warn_show());
					prefs.set_self_destruct_enable(dsd.get_self_destruct_enable());
					update();
				}
				dsd.close();
			} catch (Exception e) {
				error(e);
			}
		});
	}

	private void initEnablePassword() {
		// The on/off word is formatted into the description string.
		String text = getString(R.string.pass_enabled_description, getString(App.getPrefs(getActivity()).get_pass_enabled() ? R.string.on : R.string.off));
		TextView tv = mView.findViewById(R.id.enablePassword);
		tv.setText(text);
		mView.findViewById(R.id.enablePasswordContainer).setOnClickListener(new OCL() {
			@Override
			public void onC(View v) {
				try {
					confirmEnablePass();
				} catch (Exception e) {
					error(e);
				}
			}
		});
	}

	private void confirmEnablePass() {
		Log.d(TAG, "confirmEnablePass: ");
		final Activity a = getActivity();
		final AppPrefs prefs = App.getPrefs(a);
		if (a == null) {
			return;
		}
		// Turn on asks the user to retype the stored password before enabling it, while turn off
		// disables the password at once.
		Dlg.okNo(a)
				.title(R.string.enable_password)
				.message(R.string.password_on_off_explanation)
				.okBnName(R.string.turn_on)
				.noBnName(R.string.turn_off)
				.ok(() -> {
					DlgPassWithConfirm dlg = Dlg.passWithConfirm(a);
					dlg.setMinNumbersInPassword(AppPrefs.MIN_PASS_LENGTH);
					dlg.error(e -> DlgError.show(a, e, null));
					dlg.title(R.string.remember_password);
					dlg.setShowPasswords(true);
					// The first field is filled with the stored password and is disabled after
					// show(), so the user types only the confirmation field.
					dlg.setPassword(prefs.get_pass());
					dlg._true(p -> {
						// The password is enabled only when the typed text matches the stored one;
						// no new password is saved here.
						if (prefs.get_pass().equals(p)) {
							DlgToast.showLong(a, R.string.password_enabled);
							prefs.set_pass_enabled(true);
							// Only the password row and the lock interval row are redrawn, since
							// the lock interval row depends on this flag.
							initEnablePassword();
							initLockIntervalSec();
						}
					});
					dlg._falseMinNumbers(() -> {
						DlgToast.showLong(a, getString(R.string.pass_length_must_be_more_then_x, 1));
					});
					dlg._falseConfirm(() -> DlgToast.showLong(a, getString(R.string.wrong_pass)));
					dlg.show();
					dlg.set1stEditTextEnable(false);
					dlg.setFocusTo2ndEditText();
				})
				.no(() -> {
					DlgToast.showLong(a, R.string.password_off);
					prefs.set_pass_enabled(false);
					initEnablePassword();
					initLockIntervalSec();
				})
				.show();
	}

	/**
	 * The row keeps its listener, but it is disabled and dimmed to 30% opacity while the password
	 * is off, so it cannot be clicked until a password is enabled.
	 */
	private void initLockIntervalSec() {
		final AppPrefs prefs = App.getPrefs(getActivity());
		String text = prefs.get_lock_interval() + " " + getString(R.string.seconds) + ". " + getString(R.string.pass_lock_description);
		TextView tv = mView.findViewById(R.id.lockIntervalSec);
		tv.setText(text);
		boolean passEnabled = prefs.get_pass_enabled();
		mView.findViewById(R.id.lockIntervalSecContainer).setOnClickListener(v -> {
			try {
				changeLockInterval();
			} catch (Exception e) {
				error(e);
			}
		});
		mView.findViewById(R.id.lockIntervalSecContainer).setEnabled(passEnabled);
		mView.findViewById(R.id.lockIntervalSecContainer).setAlpha(passEnabled ? 1.0f : 0.3f);
	}

	private void changeLockInterval() {
		final FragmentActivity a = getActivity();
		final AppPrefs prefs = App.getPrefs(a);
		String[] items = {"1", "2", "3", "4", "6", "7", "8", "9", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60", "90", "120",};
		String storedPrefsData = String.valueOf(prefs.get_lock_interval());
		// As with the memory limit, the stored int is matched as text; a stored 30 is found at
		// index 12.
		int selected = XArrays.findPosOf(storedPrefsData, items);
		new DlgListRadio3().show(a, getString(R.string.interval_sec), items, selected, (action, position) -> {
			if (action) {
				try {
					// Only this row's text is redrawn here, and the new value is then passed to
					// the controller.
					int newValue = Integer.valueOf(items[position]);
					prefs.set_lock_interval(newValue);
					String text = prefs.get_lock_interval() + " " + getString(R.string.seconds) + ". " + getString(R.string.pass_lock_description);
					TextView tv = mView.findViewById(R.id.lockIntervalSec);
					tv.setText(text);
					mCallback.onSetPassLockInterval(SettingsFragment.this, newValue);
				} catch (Exception e) {
					error(e);
				}
			}
		});
	}

	private void initChangePassword() {
		final Activity a = getActivity();
		String text = getString(R.string.pass_description);
		TextView tv = mView.findViewById(R.id.changePassword);
		tv.setText(text);
		mView.findViewById(R.id.changePasswordContainer).setOnClickListener(v -> {
			try {
				// The activity captured at bind time is handed to ChangePasswordTask when the row
				// is clicked.
				new ChangePasswordTask().run(a);
			} catch (Exception e) {
				error(e);
			}
		});
	}

	private void initBackup() {
		String text = getString(R.string.backup_description);
		TextView tv = mView.findViewById(R.id.backup);
		tv.setText(text);
		mView.findViewById(R.id.backupContainer).setOnClickListener(v -> mCallback.onLaunchBackup(SettingsFragment.this));
	}

	private void initMenuLocation() {
		final Activity a = getActivity();
		final AppPrefs prefs = App.getPrefs(a);
		String text = getString(prefs.get_menu_location_top() ? R.string.top : R.string.bottom);
		TextView tv = mView.findViewById(R.id.menuLocation);
		tv.setText(text);
		// The row is hidden when menu_bottom_only forces the bottom menu, which matches the layout
		// rule in onCreateView.
		mView.findViewById(R.id.menuLocationContainer).setVisibility(ProLite.firebase.menu_bottom_only() ? View.GONE : View.VISIBLE);
		mView.findViewById(R.id.menuLocationContainer).setOnClickListener(v -> {
			try {
				String[] items = {getString(R.string.top), getString(R.string.bottom)};
				new DlgListRadio3().show(a, getString(R.string.settings_menu_location), items, prefs.get_menu_location_top() ? 0 : 1, (action, position) -> {
					if (action) {
						final boolean isOn = position == 0;
						try {
							prefs.set_menu_location_top(isOn);
							if (getActivity() != null) {
								// Recreating the activity makes onCreateView run again and inflate
								// the layout for the new menu position.
								getActivity().recreate();
							}
						} catch (Exception e) {
							error(e);
						}
					}
				});
			} catch (Exception e) {
				error(e);
			}
		});
	}

	private void initBackupReminder() {
		Log.d(TAG, "initBackupReminder: ");
		final Activity a = getActivity();
		if (a == null) {
			return;
		}

		final String periodInDays = BackupReminder.days_until_prompt.getValue(a);
		// The stored value is either the localized off word, shown as is, or a day count with the
		// unit appended; "7" is shown as "7 <days>".
		String showText = periodInDays.equals(getString(R.string.off)) ? getString(R.string.off) : periodInDays + " " + getString(R.string.days);
		TextView textView = mView.findViewById(R.id.backupReminder);
		textView.setText(getString(R.string.backup_reminder_interval_description, showText));
		mView.findViewById(R.id.backupReminderContainer).setOnClickListener(v -> {
			try {
				new DlgListRadio3().show(a, getString(R.string.backup_reminder_interval_title)
						, BackupReminder.days_until_prompt.getValues(a)
						, BackupReminder.days_until_prompt.getIndex(a)
						, (action, position) -> {
							if (action) {
								try {
									BackupReminder.days_until_prompt.setIndex(a, position);
									// Only this row is redrawn after the new index is saved.
									initBackupReminder();
								} catch (Exception e) {
									error(e);
								}
							}
						});
			} catch (Exception e) {
				error(e);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Uses the same rule as the photo viewer: the top-menu layout only when the user
			// prefers the top and menu_bottom_only is false. If inflation fails, mView stays null
			// and null is returned.
			mView = inflater.inflate(App.getPrefs(getActivity()).get_menu_location_top() && !ProLite.firebase.menu_bottom_only() ? R.layout.fragment_settings : R.layout.fragment_settings_bottom_menu, container, false);
		} catch (Exception e) {
			error(e);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// onCreateView has already run by this point, so mView exists for update(). The
			// controller is created first because some row handlers call it.
			mCallback = new SettingsTask((TotalActivity) getActivity());
			update();
		} catch (Exception e) {
			error(e);
		}
	}
}
