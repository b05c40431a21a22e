/*
 * Shows the files and folders of the current directory, kept in mL.ac.mCurDir, as a sorted list
 * and lets the user open entries or mark several of them for batch actions. onActivityCreated
 * creates the IOTask and does a first listing; onResume installs the stored comparator through
 * Sort and lists again. Each update refills the shared mEntries list, builds a fresh DirAdapter
 * over it, restores earlier marks by path and scrolls to the last clicked entry. Marks live in the
 * adapter's position-keyed mCheckStates. setSelectMode switches between the normal toolbar and the
 * selection bar, and button and row actions are handed to IOTask callbacks.
 */
package ru.dalvilix.safenotelite.fragment;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.controller.IOTask;
import ru.dalvilix.safenotelite.controller.SortType;
import ru.dalvilix.safenotelite.util.DigitTextView2;
import ru.dalvilix.safenotelite.util.ThemeUtil;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;

public class IOFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "IOFragment";

    /**
     * Backing list shared with every DirAdapter, which receives this same list in its constructor.
     * listDirs clears and refills it in place, so the adapter's count and items follow it, and
     * mark positions index into it.
     */
    private List<File> mEntries = new ArrayList<>();
    /**
     * Set only by Sort. Before the first Sort call it is null, and Collections.sort then falls
     * back to the natural ordering of File, so the listing made in onActivityCreated is ordered by
     * path.
     */
    private Comparator<File> mComparator;
    /**
     * Holds -1 until the first row title is bound. getView then stores the layout's own pixel
     * size, so each font-size choice is applied relative to that base and never compounds on an
     * already resized title.
     */
    private float mListItemTitleInitialFontSize;
    /**
     * Created in onActivityCreated. Its ac field holds the current directory and last clicked
     * entry, which this fragment and its adapter both read and write.
     */
    public IOTask mL;
    private boolean selectMode;
    private DirAdapter mAdapter;
    /**
     * Root view inflated in onCreateView. Every get_ helper and findViewById call goes through it,
     * so none of them work before onCreateView.
     */
    private View mV;

    public static IOFragment newInstance() {
        return new IOFragment();
    }

    /**
     * Выделить заданный файл
     */
    public void selectEntry(File file) {
        Log.d(TAG, "selectEntry: ");
        // Marks the first row whose path matches, then enters select mode and recomputes the
        // counter. Entering select mode does not clear existing marks, so calling this for several
        // files in a row adds them up.
        mAdapter.selectEntry(file);
        setSelectMode(true);
        incrementSelectCounter(true, true);
    }

    public boolean isNotAllSelected() {
        // Compares counts only. For an empty list with nothing marked, both sizes are 0, so this
        // returns false and the list counts as fully selected.
        return mEntries == null || mEntries.size() != getMarkedFiles().size();
    }

    private TextView get_path() {
        return mV.findViewById(R.id.dirs_path);
    }

    private ImageView get_options() {
        return mV.findViewById(R.id.dirs_options);
    }

    private ImageView get_passlock() {
        return mV.findViewById(R.id.dirs_passlock);
    }

    private ImageView get_level_up() {
        return mV.findViewById(R.id.dirs_level_up);
    }

    private ImageView get_help() {
        return mV.findViewById(R.id.dirs_help);
    }

    private ImageView get_plus() {
        return mV.findViewById(R.id.dirs_plus);
    }

    private ListView get_lv() {
        return mV.findViewById(R.id.dirs_lv);
    }

    private Comparator<File> getAZComparator() {
        // Puts folders before files, then orders each group by lower-cased name in the default
        // locale. Example: folder "b", file "A.txt", folder "a" sort as a, b, A.txt. A pair that
        // is neither folders nor both files compares equal.
        return (f1, f2) -> {
            if (f1.isDirectory() && !f2.isDirectory()) {
                return -1;
            } else if (!f1.isDirectory() && f2.isDirectory()) {
                return 1;
            } else if (f1.isDirectory() && f2.isDirectory()) {
                return f1.getName().toLowerCase(Locale.getDefault()).compareTo(f2.getName().toLowerCase(Locale.getDefault()));
            } else if (f1.isFile() && f2.isFile()) {
                return f1.getName().toLowerCase(Locale.getDefault()).compareTo(f2.getName().toLowerCase(Locale.getDefault()));
            }
            return 0;
        };
    }

    private Comparator<File> getTypeComparator() {
        // Puts folders first and orders them by lower-cased name. Two files are compared only by
        // lower-cased extension, so files that share an extension compare equal and, because the
        // sort is stable, keep the order listFiles gave them. Example: x.txt, a.jpg, b.txt becomes
        // a.jpg, x.txt, b.txt.
        return (f1, f2) -> {
            int res = 0;
            if (f1.isDirectory() && !f2.isDirectory()) {
                res = -1;
            } else if (!f1.isDirectory() && f2.isDirectory()) {
                res = 1;
            } else if (f1.isDirectory() && f2.isDirectory()) {
                res = f1.getName().toLowerCase(Locale.getDefault()).compareTo(f2.getName().toLowerCase(Locale.getDefault()));
            }
            if (f1.isFile() && f2.isFile()) {
                res = XFile.getExtension(f1).toLowerCase(Locale.getDefault()).compareTo(XFile.getExtension(f2).toLowerCase(Locale.getDefault()));
            }
            return res;
        };
    }

    /**
     * Возврат компаратора для сортировки списка файлов по времени их крайнего изменения
     */
    private Comparator<File> getTimeComparator() {
        // Newest first, with no grouping of folders and files. Example: f1 modified at 200 and f2
        // at 100 gives -1, so f1 is listed first.
        return (f1, f2) -> {
            if (f1.lastModified() == f2.lastModified()) {
                return 0;
            } else if (f1.lastModified() > f2.lastModified()) {
                return -1;
            }
            return 1;
        };
    }

    /**
     * Получение списка файлов и папок текущего каталога
     */
    private void listDirs() {
        Log.d(TAG, "listDirs: ");
        try {
            // Clearing first matters because the adapter shows this same list.
            mEntries.clear();
            File[] files = mL.ac.mCurDir.listFiles();
            // listFiles returns null when the path cannot be listed, and the list then stays
            // empty. Errors are shown in a dialog and not rethrown, so update goes on with
            // whatever the list holds.
            if (files != null) {
                Collections.addAll(mEntries, files);
            }
            Collections.sort(mEntries, mComparator);
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }

    }

    public void update() throws Exception {
        // Re-lists the current directory. Because curDir is non-null, marks are carried over.
        update(mL.ac.mCurDir, null);
    }

    public void updateFocusedEntry(File lastClickedEntry) throws Exception {
        // Keeps the directory and only changes the entry to scroll to. With a null curDir, update
        // does not carry marks over.
        update(null, lastClickedEntry);
    }

    public void updateCurDir(File curDir) throws Exception {
        update(curDir, null);
    }

    /**
     * Shows the current directory relative to the root from IOTask. Example: root /a/notes and
     * current /a/notes/work give "/work". A current path no longer than the root gives "/". Only
     * lengths are compared, so the current directory is assumed to lie under the root.
     */
    public String getPath() throws Exception {
        String path = "/";
        String root = mL.onIODirGetRootDir().getAbsolutePath();
		if (root.length() < mL.ac.mCurDir.getAbsolutePath().length()) {
			path = mL.ac.mCurDir.getAbsolutePath().substring(root.length());
		}
        return path;
    }

    /**
     * function to update the list dirs
     */
    public void update(File curDir, File lastClickedEntry) throws Exception {
        Log.d(TAG, "update: ");
        // A detached fragment has no activity for the preferences and dialogs used below, so the
        // refresh is skipped.
        if (getActivity() == null) {
            return;
        }
        if (curDir != null) {
            mL.ac.mCurDir = curDir;
        }
        if (lastClickedEntry != null) {
            mL.ac.mLastClickedEntry = lastClickedEntry;
        }
        setPath(getPath());
        /* запомним выделенные строки, если таковые имеются */
        List<File> selectedEntries = new ArrayList<>();
        // Marks must be read before listDirs, because getMarkedFiles resolves positions through
        // the shared mEntries that listDirs clears. Since mCurDir was already set from curDir
        // above, this path check holds whenever curDir is given and an adapter exists.
        if (mAdapter != null && curDir != null && curDir.getAbsolutePath().equals(mL.ac.mCurDir.getAbsolutePath())) {
            selectedEntries = getMarkedFiles();
        }
        listDirs();
        // A new adapter starts with empty marks and rereads the file-extension preference. The old
        // marks survive only through the path list captured above.
        mAdapter = new DirAdapter(this, R.layout.fragment_dirs, R.layout.row_io);
        get_lv().setAdapter(mAdapter);
        get_lv().setItemsCanFocus(false);
        View empty = mV.findViewById(R.id.empty);
        get_lv().setEmptyView(empty);

        // Leaving select mode also clears the new adapter's marks and zeroes the counter. Entering
        // it hides the per-row option buttons before the marks are restored.
        setSelectMode(!selectedEntries.isEmpty());
        /* если перед вызовом update список папок содержал выделенные строки, то нужно их восстановить */
        if (!selectedEntries.isEmpty()) {
            /* восстановим выделенные строки */
            for (File entry : selectedEntries) {
                // Each call matches by path in the new listing, so a file that no longer exists is
                // simply not marked. If nothing matches, the counter reaches 0 and select mode
                // ends again.
                selectEntry(entry);
            }
        }

        if (mL.ac.mLastClickedEntry != null) {
            if (!mL.ac.mLastClickedEntry.getAbsolutePath().equals("")) {
                /* Если задан Last clicked entry значит после отработки update нужно будет установить фокус на эту папку */
                for (int index = 0; index < mAdapter.getCount(); index++) {
                    File entry = mAdapter.getItem(index);
                    if (entry == null) {
                        continue;
                    }
                    if (mL.ac.mLastClickedEntry.getAbsolutePath().equalsIgnoreCase(entry.getAbsolutePath())) {
                        /* переместим фокус на заданную папку */
                        get_lv().setSelectionFromTop(index, 0);
                        break;
                    }
                }
            }
        }
        get_help().setVisibility(isHelpHidden() ? View.GONE : View.VISIBLE);
    }

    private boolean isHelpHidden() {
        // The help icon is hidden when the app's version code is "21" or equals the version stored
        // in preferences. Tapping help stores the current code, so the icon stays hidden until the
        // version code changes. Example: stored "20" and current 22 shows it, and after a tap the
        // stored "22" hides it.
        Integer version_code = App.getAppVersionCode();
        String last_version = App.getPrefs(getActivity()).get_app_version();
        List<String> not_update_version_codes = new ArrayList<>();
        not_update_version_codes.add("21");
        return not_update_version_codes.contains(String.valueOf(version_code)) || last_version.equalsIgnoreCase(String.valueOf(version_code));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        try {
            int layoutId;
            // The top-menu layout is used only when the top-menu preference is set and
            // menu_bottom_only() returns false. Both layouts are queried with the same view ids,
            // so each must contain all of them.
            if (App.getPrefs(getActivity()).get_menu_location_top() && !ProLite.firebase.menu_bottom_only()) {
                layoutId = R.layout.fragment_dirs;
            } else {
                layoutId = R.layout.fragment_dirs_bottom_menu;
            }
            mV = inflater.inflate(layoutId, container, false);
            get_passlock().setOnClickListener(this);
            get_level_up().setOnClickListener(this);
            get_options().setOnClickListener(this);
            get_help().setOnClickListener(this);
            get_plus().setOnClickListener(this);
            mV.findViewById(R.id.selectCancel).setOnClickListener(this);
            mV.findViewById(R.id.selectRename).setOnClickListener(this);
            mV.findViewById(R.id.selectDelete).setOnClickListener(this);
            mV.findViewById(R.id.selectMove).setOnClickListener(this);
            mV.findViewById(R.id.selectPassLock).setOnClickListener(this);
            mV.findViewById(R.id.selectOptions).setOnClickListener(this);
            // Reset for each new view hierarchy, so the first bound row captures the base title
            // size again.
            mListItemTitleInitialFontSize = -1;
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
        // Returns null if inflation failed, since mV is then never assigned.
        return mV;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.d(TAG, "onResume()");
            // Sort installs the comparator for the stored sort type and already re-lists. The
            // following update lists again with the stored directory and last clicked entry.
            Sort(mL.onIOGetSortType());
            update(mL.ac.mCurDir, mL.ac.mLastClickedEntry);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick: ");
        try {
            // Toolbar buttons are matched against freshly looked-up views, and selection-bar
            // buttons by id. The pass-lock button on both bars leads to the same callback.
            if (view.equals(get_options())) {
                mL.onIOOptions(this);
            } else if (view.equals(get_level_up())) {
                mL.onIOLevelUp();
            } else if (view.equals(get_passlock())) {
                mL.onIOPassLock();
            } else if (view.equals(get_help())) {
                // The version is stored before help opens, so the next update hides the help icon.
                App.getPrefs(getActivity()).set_app_version(String.valueOf(App.getAppVersionCode()));
                mL.onIOHelp();
            } else if (view.equals(get_plus())) {
                mL.onIOPlus();
            } else if (view.getId() == R.id.selectCancel) {
                setSelectMode(false);
            } else if (view.getId() == R.id.selectRename) {
                mL.selectRenameClick(this);
            } else if (view.getId() == R.id.selectDelete) {
                mL.selectDeleteClick(this);
            } else if (view.getId() == R.id.selectMove) {
                mL.selectMoveClick(this);
            } else if (view.getId() == R.id.selectOptions) {
                mL.selectOptionsClick(this);
            } else if (view.getId() == R.id.selectPassLock) {
                mL.onIOPassLock();
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
    }

    public void setPath(String path) {
        Log.d(TAG, "setPath: ");
        try {
            get_path().setText(path);
            // Posted so the scroll runs after the new text has been laid out. Scrolling to the
            // right keeps the deepest part of a long path visible.
            mV.findViewById(R.id.dirs_path_scroll).post(() -> ((HorizontalScrollView) mV.findViewById(R.id.dirs_path_scroll)).fullScroll(HorizontalScrollView.FOCUS_RIGHT));
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
    }

    public List<File> getMarkedFiles() {
        Log.d(TAG, "getMarkedFiles: ");
        List<File> checked = new ArrayList<>();
        try {
            // Reads the adapter attached to the ListView. If anything fails, the marks gathered so
            // far are returned and an error dialog is shown.
            DirAdapter adapter = (DirAdapter) get_lv().getAdapter();
            for (int i = 0; i < get_lv().getAdapter().getCount(); i++) {
                if (adapter.isChecked(i)) {
                    checked.add(adapter.getItem(i));
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
        return checked;
    }

    public void Sort(String sort) {
        Log.d(TAG, "Sort: ");
        try {
            // An unrecognised sort string keeps the previous comparator but still re-lists.
            if (sort.equals(SortType.getAZ())) {
                mComparator = getAZComparator();
            } else if (sort.equals(SortType.getTIME())) {
                mComparator = getTimeComparator();
            } else if (sort.equals(SortType.getTYPE())) {
                mComparator = getTypeComparator();
            }
            /* перечитаем список записей */
            update();
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
    }

    /**
     * Изменить счетчик выделенных строк
     */
    public void incrementSelectCounter(boolean increment, boolean withAnimation) {
        Log.d(TAG, "incrementSelectCounter: ");
        // The count is rebuilt from all marks, not adjusted by one. Rename is offered only when 0
        // or 1 row is marked, and reaching 0 ends select mode.
        int count = getMarkedFiles().size();
        DigitTextView2 tv = mV.findViewById(R.id.selectCount);
        if (withAnimation) {
            tv.setValue(count);
        } else {
            tv.setValue_withoutAnimation(count);
        }
        mV.findViewById(R.id.selectRename).setVisibility(count > 1 ? View.GONE : View.VISIBLE);
        if (count == 0) {
            setSelectMode(false);
        }
    }

    /**
     * Выделить все строки в списке
     *
     * @param select true - выделить все строки в списке, false - снять выделение со всех строк
     */
    public void selectAll(boolean select) {
        Log.d(TAG, "selectAll: ");
        if (select) {
            // Marks every row, then shows the count at once without animation. Deselecting goes
            // through setSelectMode(false), which clears the marks.
            mAdapter.selectAll(true);
            setSelectMode(true);
            incrementSelectCounter(true, false);
        } else {
            setSelectMode(false);
        }
    }

    /**
     * Установить или убрать режим выделения файлов в списке
     */
    public void setSelectMode(boolean mode) {
        Log.d(TAG, "setSelectMode: ");
        try {
            selectMode = mode;
            // In select mode the normal toolbar items become INVISIBLE, so they keep their space,
            // and the selection bar is shown in their place. Help can still be GONE outside select
            // mode when isHelpHidden says so.
            mV.findViewById(R.id.dirs_options).setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
            mV.findViewById(R.id.dirs_plus).setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
            mV.findViewById(R.id.dirs_ll_sub).setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
            mV.findViewById(R.id.dirs_help).setVisibility(selectMode ? View.INVISIBLE : isHelpHidden() ? View.GONE : View.VISIBLE);
            mV.findViewById(R.id.dirs_passlock).setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
            mV.findViewById(R.id.actionBarSelect).setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
            // Leaving select mode drops every mark and resets the counter. Entering it only hides
            // the row option buttons and redraws, so existing marks are kept.
            if (!mode) {
                /* если уходим из режима выделения убираем галочки со всех строк в листе */
                mAdapter.setShowItemMenu(true);
                mAdapter.selectAll(false);
                DigitTextView2 tv = mV.findViewById(R.id.selectCount);
                tv.setValue_withoutAnimation(0);
            } else {
                mAdapter.setShowItemMenu(false);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
        try {
            // The hosting activity must be a TotalActivity, or the cast fails and is reported
            // through the error dialog. mL must exist before update, because update and the
            // adapter read mL.ac.
            mL = new IOTask((TotalActivity) getActivity(), this);
            update();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            DlgError.show(getActivity(), e, null);
        }
    }

    /**
     * Inner, non-static adapter that shares mEntries, mL and the font-size base with the fragment,
     * and calls back into it through mHost for select mode and the counter.
     */
    public class DirAdapter extends ArrayAdapter<File> {

        LayoutInflater mInflater;
        int mtextViewResourceID;
        IOFragment mHost;
        /**
         * Marks keyed by row position, not by file. They stay correct only while mEntries keeps
         * the same order, which is why update restores marks by path on a new adapter.
         */
        SparseBooleanArray mCheckStates;
        SparseBooleanArray mVisibleStates;
        /**
         * Read once when the adapter is built. A changed preference applies at the next update.
         */
        boolean mShowFileExt;
        private boolean showItemMenu;

        void selectAll(boolean select) {
            Log.d(TAG, "selectAll: ");
            if (!select) {
                /* очистим хранилище отметок выделения */
                mCheckStates.clear();
            } else {
                /* запомним где установлена отметка выделения */
                for (int index = 0; index < mEntries.size(); index++) {
                    mCheckStates.put(index, true);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Выделить файл
         *
         * @param selectedEntry файл который нужно выделить
         */
        void selectEntry(File selectedEntry) {
            Log.d(TAG, "selectEntry: ");
            for (int index = 0; index < mEntries.size(); index++) {
                File entry = mEntries.get(index);
                // Only the first case-insensitive path match is marked. If nothing matches,
                // nothing is marked, but the list is still redrawn.
                if (selectedEntry.getAbsolutePath().equalsIgnoreCase(entry.getAbsolutePath())) {
                    /* запомним где установлена отметка выделения */
                    mCheckStates.put(index, true);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * @param host               owner this class
         * @param textViewResourceID layout of a list row
         */
        DirAdapter(IOFragment host, int resourceID, int textViewResourceID) {
            // Passing mEntries ties the adapter's count to the fragment's list, and mL must
            // already be set because its activity is the context. getView never calls the base
            // version, so rows are always inflated from textViewResourceID here.
            super(host.mL.ac, resourceID, textViewResourceID, mEntries);
            Log.d(TAG, "DirAdapter: ");
            try {
                mHost = host;
                mInflater = LayoutInflater.from(getActivity());
                mtextViewResourceID = textViewResourceID;
                // The size given here is only an initial capacity. The arrays start empty.
                mCheckStates = new SparseBooleanArray(mEntries.size());
                mVisibleStates = new SparseBooleanArray(mEntries.size());
                mShowFileExt = App.getPrefs(getActivity()).get_show_file_ext();
                showItemMenu = true;
            } catch (Throwable e) {
                Log.e(TAG, "", e);
                DlgError.show(getActivity(), e, null);
            }
        }

        boolean isChecked(int position) {
            return mCheckStates.get(position, false);
        }

        void setShowItemMenu(boolean showItemMenu) {
            this.showItemMenu = showItemMenu;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused when possible. Everything below is rebound each time, so a
                // recycled row never keeps another row's state.
                convertView = mInflater.inflate(mtextViewResourceID, null);
            }
            try {

                File entry = mEntries.get(position);
                convertView.findViewById(R.id.itemOption).setVisibility(showItemMenu ? View.VISIBLE : View.INVISIBLE);

                // The position tag is what the click listeners read, so a recycled row acts on its
                // current item.
                convertView.setTag(position);
                // An unmarked row gets a pressed-state highlight over a transparent background. A
                // marked row gets a solid selection colour.
                if (!mCheckStates.get(position)) {
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(mHost.mL.ac, R.drawable.rect_bg_button_pressed));
                    states.addState(new int[]{}, ContextCompat.getDrawable(mHost.mL.ac, android.R.color.transparent));
                    convertView.setBackground(states);
                } else {
                    convertView.setBackgroundColor(ContextCompat.getColor(mHost.mL.ac, R.color.colorSelectRow));
                }
                convertView.setOnClickListener(view -> {
                    try {
                        Log.d(TAG, "onClick");
                        int pos = (int) view.getTag();
                        // In select mode a tap toggles the mark and recolours the row directly,
                        // then recounts, which ends select mode when the last mark is removed.
                        // Otherwise the tapped entry is recorded, and a folder is opened in place
                        // while a file goes to IOTask.
                        if (mHost.getSelectMode()) {
                            if (!mCheckStates.get(pos)) {
                                mCheckStates.put(pos, true);
                                view.setBackgroundColor(ContextCompat.getColor(mHost.mL.ac, R.color.colorSelectRow));
                                mHost.incrementSelectCounter(true, true);
                            } else {
                                mCheckStates.put(pos, false);
                                view.setBackgroundColor(Color.TRANSPARENT);
                                mHost.incrementSelectCounter(false, true);
                            }
                        } else {
                            mL.ac.mLastClickedEntry = mEntries.get(pos);
                            if (mL.ac.mLastClickedEntry.isDirectory()) {
                                updateCurDir(mL.ac.mLastClickedEntry);
                            } else {
                                mL.onIOFileClick(mL.ac.mLastClickedEntry);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        DlgError.show(getActivity(), e, null);
                    }
                });
                convertView.setOnLongClickListener(view -> {
                    try {
                        Log.d(TAG, "onLongClick");
                        int pos = (int) view.getTag();
                        // A long press turns on select mode if needed, then toggles the mark like
                        // a tap does. Example: with nothing marked, a long press marks the row and
                        // the counter shows 1. Returning true consumes the press so the click
                        // listener does not also fire.
                        if (!mHost.getSelectMode()) {
                            mHost.setSelectMode(true);
                        }
                        if (!mCheckStates.get(pos)) {
                            mCheckStates.put(pos, true);
                            view.setBackgroundColor(ContextCompat.getColor(mHost.mL.ac, R.color.colorSelectRow));
                            mHost.incrementSelectCounter(true, true);
                        } else {
                            mCheckStates.put(pos, false);
                            view.setBackgroundColor(Color.TRANSPARENT);
                            mHost.incrementSelectCounter(false, true);
                        }
                        mL.ac.mLastClickedEntry = mHost.mEntries.get(pos);
                        return true;
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        DlgError.show(getActivity(), e, null);
                        return false;
                    }
                });
                TextView title = convertView.findViewById(R.id.lir_title);
                title.setTag(position);
                // With extensions hidden, only files lose theirs, so a folder name containing a
                // dot is shown in full.
                if (!mShowFileExt && XFile.isFile(entry)) {
                    title.setText(XFile.getFileNameWithoutExtension(entry.getName()));
                } else {
                    title.setText(entry.getName());
                }

                /* назначим размер шрифта элемента из ранее сохраненных настроек приложения */
                int index = App.getPrefs(getActivity()).get_io_font_size_index();
                /* запоминаем первоначальный размер шрифта элемента списка */
                if (mListItemTitleInitialFontSize == -1) {
                    mListItemTitleInitialFontSize = title.getTextSize();
                }
                switch (index) {
                    case 0: {   /* маленький */
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mListItemTitleInitialFontSize - 5);
                        break;
                    }
                    case 1: {   /* средний */
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mListItemTitleInitialFontSize - 2);
                        break;
                    }
                    default: {   /* большой */
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mListItemTitleInitialFontSize + 1);
                        break;
                    }
                }


                ImageView iv = convertView.findViewById(R.id.lir_folder_icon);
                ThemeUtil.setImageViewColor(getActivity(), iv, ContextCompat.getColor(mHost.mL.ac, R.color.colorFolder));
                // Folders show the tinted folder icon. Files hide it and show a type strip
                // coloured for images, HTML or anything else.
                if (XDir.isDirectory(entry)) {
                    iv.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.lir_type_indicator).setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.GONE);
                    View typeIndicator = convertView.findViewById(R.id.lir_type_indicator);
                    typeIndicator.setVisibility(View.VISIBLE);
                    if (XFile.isImageFile(entry)) {
                        typeIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTypeIndicatorImage));
                    } else if (XFile.isHtmlFile(entry)) {
                        typeIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTypeIndicatorHtml));
                    } else {
                        typeIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTypeIndicatorDefault));
                    }
                }
                ImageView menu_item = convertView.findViewById(R.id.itemOption);
                ThemeUtil.setImageViewColor(getActivity(), menu_item, ThemeUtil.getTextColor(getActivity()));
                menu_item.setTag(position);
                // Reads its own position tag, so the options act on the entry this row currently
                // shows.
                menu_item.setOnClickListener(view -> {
                    try {
                        int pos = (int) view.getTag();
                        mHost.mL.onIOItemOptionClick(mHost, mEntries.get(pos));
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                        DlgError.show(getActivity(), e, null);
                    }
                });
            } catch (Throwable e) {
                // A failure while binding is shown in a dialog, and the partly bound row is still
                // returned, so the list keeps working.
                Log.e(TAG, "", e);
                DlgError.show(getActivity(), e, null);
            }
            return convertView;
        }
    }
}
