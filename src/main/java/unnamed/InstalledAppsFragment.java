/*
 * Shows the device's installed apps in a checkable list and lets the user back up, share,
 * uninstall or inspect them. onViewCreated wires the views and starts InstalledAppsLoader, whose
 * callback hands the loaded list to updateList, which refills apps and resets every check. Row
 * checks live in adapter.checkedItems keyed by list position, so the backup, share and uninstall
 * actions walk positions and map each checked index back into apps. Uninstalls record their
 * targets in selectedApps before launching the system dialog, and onActivityResult then drops the
 * ones that are gone and asks the host activity to refresh its archived list.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.garvonex.appbackupanduninstaller.R;
import com.garvonex.appbackupanduninstaller.SA_AppDetailsActivity;
import com.garvonex.appbackupanduninstaller.Splash_Activity;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own listener for the select-all box, the button holders and the list rows, so
 * onClick tells the buttons apart by view id.
 */
public class InstalledAppsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    public RelativeLayout shareHolder;
    public RelativeLayout emptyView;
    public RelativeLayout refreshHolder;
    public RelativeLayout deleteButtonHolder;

    public ProgressBar progressBar;
    public ListView listView;
    public Button backupButton;
    public CheckBox selectAllBox;
    public InstalledAppsLoader loader;
    public AppLoadListener loadListener;
    public AppListAdapter adapter;
    /**
     * The hosting activity, cast in onViewCreated; an activity that does not implement AppListHost
     * makes that cast throw ClassCastException.
     */
    public AppListHost host;
    /**
     * Shared by the bulk and the single-app uninstall paths, and onActivityResult reacts only to
     * this code.
     */
    public int uninstallRequestCode = 100;

    /**
     * Apps handed to the system uninstaller, kept until the result arrives so their install state
     * can be checked then.
     */
    public ArrayList<AppListItem> selectedApps = new ArrayList<>();

    /**
     * Refilled in place by updateList rather than reassigned; every index in adapter.checkedItems
     * is a position in this list.
     */
    public ArrayList<AppListItem> apps = new ArrayList<>();

    /**
     * getApplicationInfo throws NameNotFoundException for a package the device does not have, so
     * the catch turns "missing" into false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        try {
            context.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The value travels in the arguments bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static InstalledAppsFragment newInstance(int someInt) {
        InstalledAppsFragment myFragment = new InstalledAppsFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Called from the loader callback; the incoming list is copied element by element into the
     * field of the same name.
     */
    public void updateList(ArrayList<AppListItem> apps) {
        this.apps.clear();
        for (int i = 0; i < apps.size(); i++) {
            this.apps.add(apps.get(i));
        }
        // The checks belong to the old rows. Unchecking also fires onCheckedChanged, but only when
        // the box was checked before, since the listener runs on a state change.
        adapter.checkedItems.clear();
        // setChecked(false) triggers onCheckedChanged only if the box was checked, in which case
        // every position up to apps.size() is written false again.
        selectAllBox.setChecked(false);
        adapter.notifyDataSetChanged();
        // With an empty result the list is hidden and the empty view shown instead, so exactly one
        // of the two is visible.
        if (this.apps.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the APK path (publicSourceDir) of each checked row and sends them all in one
     * ACTION_SEND_MULTIPLE intent.
     */
    public void shareSelectedApps() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");

        shareIntent.setType("application/vnd.android.package-archive");
        ArrayList<Uri> fileUris = new ArrayList<>();
        fileUris.clear();
        if (adapter != null && adapter.getCount() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.checkedItems.get(i)) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider",
                                new File(apps.get(i).packageInfo.applicationInfo.publicSourceDir));
                    else uri = Uri.fromFile(new File(apps.get(i).packageInfo.applicationInfo.publicSourceDir));
                    fileUris.add(uri);
                }
            }
        }
        // With nothing checked no intent is sent, only a toast.
        if (fileUris.size() <= 0) {
            Toast.makeText(getActivity(), "No App selected", Toast.LENGTH_SHORT).show();
        } else {
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            // Grants the receiving app read access to the content URIs; without it the receiver
            // cannot open the files.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        }
    }

    /**
     * Hides both the list and the empty view while loading; the loader callback later calls
     * updateList, which shows one of them, and hides the spinner.
     */
    public void refresh() {
        // The interstitial is shown only when one has already finished loading, so a missing ad
        // never blocks the refresh.
        if (Splash_Activity.interstitialAd != null && Splash_Activity.interstitialAd.isAdLoaded()) {
            Splash_Activity.interstitialAd.show();
        }
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loader.loadApps();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; whether each app is still installed is asked of the package
        // manager directly, so a cancelled dialog leaves the app in the list.
        if (requestCode == uninstallRequestCode) {
            // Drop the apps that are no longer installed
            for (int i = 0; i < selectedApps.size(); i++) {
                if(!isPackageInstalled(selectedApps.get(i).packageName,getActivity())){
                    // Removes rows by package name, which shifts the positions of every row after
                    // the removed one.
                    for (int j = 0; j < apps.size(); j++) {
                        if (apps.get(j).packageName.equals(selectedApps.get(i).packageName)) {
                            apps.remove(j);
                        }
                    }
                }
            }
            // Because positions shifted, all remaining checks are cleared instead of trying to
            // keep them on their rows.
            for (int i = 0; i < apps.size(); i++) {
                adapter.checkedItems.put(i, false);
            }
            adapter.notifyDataSetChanged();
            selectedApps.clear();
            // When the last app is gone the empty view is shown.
            if(apps.size()==0)
                emptyView.setVisibility(View.VISIBLE);
            host.refreshArchived();
        }

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the box's own state rather than isChecked; both match because only selectAllBox
        // registers this listener.
        if (this.selectAllBox.isChecked()) {
            for (int i = 0; i < this.apps.size(); i++) {
                this.adapter.checkedItems.put(i, true);
            }
        } else {
            for (int i = 0; i < this.apps.size(); i++) {
                this.adapter.checkedItems.put(i, false);
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Builds the PackageInfo list from the checked positions; for example with three rows
            // and rows 0 and 2 checked, item_checked holds the PackageInfo of apps.get(0) and
            // apps.get(2).
            case R.id.sa_backup:
                if (Splash_Activity.interstitialAd != null && Splash_Activity.interstitialAd.isAdLoaded()) {
                    Splash_Activity.interstitialAd.show();
                }
                ArrayList<PackageInfo> item_checked = new ArrayList<>();
                if (adapter != null && adapter.getCount() > 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.checkedItems.get(i)) {

                            item_checked.add(apps.get(i).packageInfo);
                        }
                    }
                }
                if (item_checked.size() <= 0) {
                    Toast.makeText(getActivity(), "No App selected", Toast.LENGTH_SHORT).show();
                } else {
                    BackupTask backupTask = new BackupTask(getActivity(),apps,item_checked,adapter);
                    backupTask.execute();
                    // Unchecking the box clears every row's check through onCheckedChanged, but
                    // only when it was checked before.
                    this.selectAllBox.setChecked(false);
                    // The host is asked to refresh right after the backup is started.
                    host.refreshArchived();
                }
                break;
            case R.id.sa_share:
                shareSelectedApps();
                break;
            // Each checked app gets its own uninstall request, all using the same request code,
            // and each is recorded in selectedApps first.
            case R.id.sa_delete1:
                selectedApps.clear();
                int appCount = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.checkedItems.get(i)) {
                        selectedApps.add(apps.get(i));
                        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse(
                                "package:" + apps.get(i).packageName));
                        startActivityForResult(intent,uninstallRequestCode);
                        appCount++;
                    }
                }
                // appCount counts the uninstall intents started; zero means nothing was checked.
                if (appCount <= 0) {
                    Toast.makeText(getActivity(), "No App selected", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sa_refresh:
                refresh();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sa_installed_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Toggles one row's check; the select-all box is left as it is even when this makes all rows
     * checked or unchecked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.adapter.checkedItems.get(position)) {
            this.adapter.checkedItems.put(position, false);
        } else {
            this.adapter.checkedItems.put(position, true);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Opens a per-app action dialog instead of toggling the row.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.sa_install_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        // Setting windowAnimations on the window attributes makes the dialog use the
        // DialogAnimation style when it enters and leaves.
        wmlp.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ImageView imageView = dialog.findViewById(R.id.sa_logo_app);
        TextView textView = dialog.findViewById(R.id.sa_title_app);
        LinearLayout lappInfo = dialog.findViewById(R.id.sa_app_info);
        LinearLayout lappBackup = dialog.findViewById(R.id.sa_app_backup);
        LinearLayout lappUninstall = dialog.findViewById(R.id.sa_app_uninstall);
        LinearLayout lappOpen = dialog.findViewById(R.id.sa_app_open);
        LinearLayout lshareLink = dialog.findViewById(R.id.sa_share_link);
        LinearLayout lplayStore = dialog.findViewById(R.id.sa_play_store);
        // Every action below reads apps.get(position) when clicked, using the position captured at
        // the long press.
        imageView.setImageDrawable(apps.get(position).icon);
        textView.setText(apps.get(position).label);
        lappInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pName = apps.get(position).packageName;
                Intent i = new Intent(getActivity(), SA_AppDetailsActivity.class);
                // Passes the "isaddshow" extra along with the package name to the details screen.
                i.putExtra("isaddshow", "isaddshow");
                i.putExtra("package_name", pName);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
            }
        });
        lappBackup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PackageInfo> item_checked = new ArrayList<>();
                // A backup of just this one app, started through the same BackupTask path as the
                // bulk backup.
                item_checked.add(apps.get(position).packageInfo);
                if (item_checked.size() <= 0) {
                    Toast.makeText(getActivity(), "No App selected", Toast.LENGTH_SHORT).show();
                } else {
                    BackupTask backupTask = new BackupTask(getActivity(),apps,item_checked,adapter);
                    backupTask.execute();
                    selectAllBox.setChecked(false);
                    host.refreshArchived();
                }
            }
        });
        lappUninstall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedApps is set to this single app so onActivityResult checks only it when
                // the uninstaller returns.
                selectedApps.clear();
                String packageName =apps.get(position).packageName;
                selectedApps.add(apps.get(position));
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse(
                        "package:" + packageName));
                startActivityForResult(intent,uninstallRequestCode);
            }
        });
        lappOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null for a package with no launcher activity,
                // which leads to the toast.
                Intent launch = getActivity().getPackageManager().getLaunchIntentForPackage(apps.get(position).packageName);
                if (launch != null) startActivity(launch);
                else Toast.makeText(getActivity(), "unable to open this application", Toast.LENGTH_LONG).show();
            }
        });
        lshareLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is a Play Store link built from the package name, sent as plain
                // text through a chooser.
                String app_url = "https://play.google.com/store/apps/details?id=" + apps.get(position).packageName;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, app_url);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
        lplayStore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same Play Store link with ACTION_VIEW, letting the system pick a
                // handler.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + apps.get(position).packageName)));
            }
        });


        // Returning true consumes the long press, so it does not also toggle the row's check.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The adapter and the listeners are set up before loader.loadApps, so the callback's
     * updateList finds adapter and selectAllBox ready.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.sa_isArchived);
        // Stays hidden until the first load result decides between it and the list.
        emptyView.setVisibility(View.GONE);
        shareHolder = view.findViewById(R.id.sa_share);
        shareHolder.setOnClickListener(this);
        deleteButtonHolder = view.findViewById(R.id.sa_delete1);
        deleteButtonHolder.setOnClickListener(this);
        refreshHolder = view.findViewById(R.id.sa_refresh);
        this.selectAllBox = view.findViewById(R.id.sa_selectAll);
        this.selectAllBox.setOnCheckedChangeListener(this);
        backupButton = view.findViewById(R.id.sa_backup);
        backupButton.setOnClickListener(this);
        listView = view.findViewById(R.id.sa_applist);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        refreshHolder.setOnClickListener(this);
        progressBar = view.findViewById(R.id.sa_progressBar);
        // The spinner shows until the onAppsLoaded callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        adapter = new AppListAdapter(getActivity(), apps);
        listView.setAdapter(this.adapter);
        // Cast here so the backup and uninstall paths can call refreshArchived.
        host = (AppListHost) getActivity();

        loadListener = new AppLoadListener() {
            @Override
            public void onAppsLoaded(ArrayList<AppListItem> apps) {
                updateList(apps);
                progressBar.setVisibility(View.GONE);
            }
        };
        loader = new InstalledAppsLoader(getActivity(), loadListener);
        loader.loadApps();


    }
}
