/*
 * Shows the help screen: layout() chooses a top-menu or bottom-menu layout by the same rule as the
 * note editor, and resume() fills eleven expandable sections with a header string and HTML content
 * each. The cancel and pass-lock buttons pass the fragment to the host through mCallback, so the
 * host decides what happens next. Section el9 also shows a button that opens the app's store page,
 * falling back to a dialog when nothing can open it. A separate text view starts an email to the
 * developer whose subject names the app, version code, device and OS.
 */
package ru.dalvilix.safenotelite.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.github.ajalt.autobundle.BundleArgument;

import java.util.List;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.util.DlgOk;
import ru.dalvilix.safenotelite.util.fragment.BaseAutoBundleFragment;
import ru.dalvilix.safenotelite.util.listener.OCL;
import ru.dalvilix.safenotelite.util.share.XShare;
import ru.dalvilix.safenotelite.util.web.WebLink;

/**
 * The type parameter is the callback interface the host must provide as mCallback.
 */
public class HelpFragment extends BaseAutoBundleFragment<HelpFragment.HelpFragment_Callback> {

    @BundleArgument public String stringArg;


    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    protected int layout() {
        // Top layout only when the menu preference is top and the remote flag does not force a
        // bottom menu.
        return App.getPrefs(getActivity()).get_menu_location_top() && !ProLite.firebase.menu_bottom_only() ? R.layout.fragment_help : R.layout.fragment_help_bottom_menu;//Menu Position
    }

    @Override
    protected void resume() {
        ((TextView) mView.findViewById(R.id.app_bar_title)).setText(R.string.help);
        mView.findViewById(R.id.cancel).setOnClickListener(new OCL() {
            @Override
            public void onC(View v) throws Exception {
                // The fragment passes itself, so the host can tell which fragment asked to close.
                mCallback.onCancel(HelpFragment.this);
            }
        });
        mView.findViewById(R.id.pass_lock).setOnClickListener(new OCL() {
            @Override
            public void onC(View v) {
                mCallback.onPassLock(HelpFragment.this);
            }
        });

        ExpandableLayout el7 = mView.findViewById(R.id.el7);
        ExpandableLayout el0 = mView.findViewById(R.id.el0);
        ExpandableLayout el1 = mView.findViewById(R.id.el1);
        ExpandableLayout el2 = mView.findViewById(R.id.el2);
        ExpandableLayout el3 = mView.findViewById(R.id.el3);
        ExpandableLayout el4 = mView.findViewById(R.id.el4);
        ExpandableLayout el5 = mView.findViewById(R.id.el5);
        ExpandableLayout el6 = mView.findViewById(R.id.el6);
        ExpandableLayout el8 = mView.findViewById(R.id.el8);
        ExpandableLayout el9 = mView.findViewById(R.id.el9);
        TextView emailToDeveloper = mView.findViewById(R.id.emailToDeveloper);
        ExpandableLayout el11 = mView.findViewById(R.id.el11);

        ((TextView) el7.getHeaderLayout().findViewById(R.id.header_text)).setText(R.string.help_header_7);
        ((TextView) el0.getHeaderLayout().findViewById(R.id.header_text)).setText(R.string.help_header_0);
        ((TextView) el1.getHeaderLayout().findViewById(R.id.header_text)).setText(R.string.help_header_1);
        ((TextView) el2.getHeaderLayout().findViewById(R.id.header_text)).setText(R.string.help_header_2);
        ((TextView) el3.getHeaderLayout().findViewById(R.id.header_text)).setText(R.string.help_header_3);
        ((TextView) el4.getHeaderLayout().findViewById(R.id.header_text)).setText(R.string.help_header_4);
        ((TextView) el5.getHeaderLayout().findViewById(R.id.header_text)).setText(R.string.help_header_5);
        ((TextView) el6.getHeaderLayout().findViewById(R.id.header_text)).setText(R.string.help_header_6);
        ((TextView) el8.getHeaderLayout().findViewById(R.id.header_text)).setText(R.string.help_header_8);
        ((TextView) el9.getHeaderLayout().findViewById(R.id.header_text)).setText(R.string.help_header_9);
        ((TextView) el11.getHeaderLayout().findViewById(R.id.header_text)).setText(R.string.help_header_11);

        // Headers are already set at this point; a detached fragment stops here because getString
        // and getDeveloperName need the activity.
        if(getActivity() == null) { return; }
        // Section 7's text is a format string filled with the app name, version name and developer
        // name.
        String s7 = getString(R.string.help_content_7, App.getAppNameC(), App.getAppVersionName(), App.getDeveloperName(getActivity()));
        String s0 = getString(R.string.help_content_0);
        String s1 = getString(R.string.help_content_1);
        String s2 = getString(R.string.help_content_2);
        String s3 = getString(R.string.help_content_3);
        String s4 = getString(R.string.help_content_4);
        String s5 = getString(R.string.help_content_5);
        String s6 = getString(R.string.help_content_6);
        String s8 = getString(R.string.help_content_8);
        String s9 = getString(R.string.help_content_9);
        String s11 = getString(R.string.help_content_11);

        TextView tv7 = el7.getContentLayout().findViewById(R.id.text);
        TextView tv0 = el0.getContentLayout().findViewById(R.id.text);
        TextView tv1 = el1.getContentLayout().findViewById(R.id.text);
        TextView tv2 = el2.getContentLayout().findViewById(R.id.text);
        TextView tv3 = el3.getContentLayout().findViewById(R.id.text);
        TextView tv4 = el4.getContentLayout().findViewById(R.id.text);
        TextView tv5 = el5.getContentLayout().findViewById(R.id.text);
        TextView tv6 = el6.getContentLayout().findViewById(R.id.text);
        TextView tv8 = el8.getContentLayout().findViewById(R.id.text);
        TextView tv9 = el9.getContentLayout().findViewById(R.id.text);
        TextView tv11 = el11.getContentLayout().findViewById(R.id.text);

        // LinkMovementMethod makes links in the converted HTML respond to taps; without it they
        // would render but not open.
        tv7.setMovementMethod(LinkMovementMethod.getInstance());
        tv0.setMovementMethod(LinkMovementMethod.getInstance());
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        tv3.setMovementMethod(LinkMovementMethod.getInstance());
        tv4.setMovementMethod(LinkMovementMethod.getInstance());
        tv5.setMovementMethod(LinkMovementMethod.getInstance());
        tv6.setMovementMethod(LinkMovementMethod.getInstance());
        tv8.setMovementMethod(LinkMovementMethod.getInstance());
        tv9.setMovementMethod(LinkMovementMethod.getInstance());
        tv11.setMovementMethod(LinkMovementMethod.getInstance());

        // Each content string carries HTML markup, which is turned into styled text through
        // WebLink.fromHtml.
        tv7.setText(WebLink.fromHtml(s7));
        tv0.setText(WebLink.fromHtml(s0));
        tv1.setText(WebLink.fromHtml(s1));
        tv2.setText(WebLink.fromHtml(s2));
        tv3.setText(WebLink.fromHtml(s3));
        tv4.setText(WebLink.fromHtml(s4));
        tv5.setText(WebLink.fromHtml(s5));
        tv6.setText(WebLink.fromHtml(s6));
        tv8.setText(WebLink.fromHtml(s8));
        tv9.setText(WebLink.fromHtml(s9));
        {
            // Only section el9 gets this button; it is made visible at the end of this block.
            Button btn = el9.getContentLayout().findViewById(R.id.button1);
            btn.setText(R.string.google_play_link);
            btn.setOnClickListener(new OCL() {
                @Override
                public void onC(View v) {
                    Activity a = getActivity();
                    if (a == null) { return; }
                    Intent intent = new Intent(Intent.ACTION_VIEW, App.getMarketUri_All(a));
                    PackageManager packageManager = a.getPackageManager();
                    // queryIntentActivities lists the activities able to handle the view intent;
                    // an empty list means startActivity would throw ActivityNotFoundException, so
                    // a dialog is shown instead.
                    List<ResolveInfo> list = packageManager == null ? null : packageManager.queryIntentActivities(intent, 0);
                    if (list != null && list.size() > 0) {
                        a.startActivity(intent);
                    } else {
                        DlgOk.show(a, a.getString(R.string.help_no_account),null);
                    }
                }
            });
            btn.setVisibility(View.VISIBLE);
        }
        // This text sits outside the expandable sections and has no LinkMovementMethod, so taps
        // reach the click listener below.
        emailToDeveloper.setText(WebLink.fromHtml(getString(R.string.help_content_10)));
        emailToDeveloper.setOnClickListener(new OCL() {
            @Override
            public void onC(View v) throws Exception {
                if(getActivity() == null) { return; }
                String app_name = getString(R.string.flavor_app_name);
                // versionCode is turned into a string by appending an empty string.
                String ver_code = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode + "";
                String device_name = App.getDeviceName();
                String os = Build.VERSION.RELEASE+"";
                String os_id = Build.VERSION.SDK_INT+"";
                // Fields are joined with " - ", for example "Name - 12 - DeviceX - 11 - 30" for
                // Android 11, API 30.
                String subj = app_name+" - "+ver_code+" - "+device_name+" - "+os+" - "+os_id;
                // The body starts empty; the subject alone carries the device details.
                String msg = "";
                XShare.email(getActivity(), new String[]{"support@mail.example"}, subj, msg);
            }
        });
        // Section 11 is filled last; its text view was prepared with the others above.
        tv11.setText(WebLink.fromHtml(s11));
    }

    @Override
    protected void pause() {

    }


    public interface HelpFragment_Callback {
        void onCancel(HelpFragment fragment) throws Exception;//Callback interface: the fragment knows nothing about the way it is being used, so any host Activity can use it
        /**
         * Unlike onCancel, this callback declares no checked exception.
         */
        void onPassLock(HelpFragment fragment);
    }

}
