/*
 * Shows a list of archived app files with a check mark per row, and lets the user restore
 * (install), share, delete or inspect them. Rows live in apps, and their positions double as the
 * keys of adapter.checkedItems, so any change to apps must keep those marks in step. Loading goes
 * through AppLoader, whose result reaches updateList via loadCallback. The toolbar buttons route
 * through onClick to the bulk actions, and a long click opens a sheet for one app. Install actions
 * fill pendingInstalls and set state to APP_INSTALL; onResume uses that pair to mark newly
 * installed rows, then sets state back to NORMAL and asks the host to refreshInstalled.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.garvonex.appbackupanduninstaller.Splash_Activity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own listener for row clicks, long clicks, the toolbar buttons and the select-all
 * box, so each callback below is wired to views in onViewCreated.
 */
public class ArchivedAppsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemLongClickListener {

    /**
     * Rows in display order; an index here is the same as the adapter position and the key of that
     * row's mark in adapter.checkedItems.
     */
    public ArrayList<AppListItem> apps;

    public ListView listView;

    public CheckBox selectAll;

    public RelativeLayout deleteLayout;

    public RelativeLayout refreshLayout;

    public RelativeLayout shareLayout;

    public RelativeLayout emptyLayout;

    public AppListAdapter adapter;

    public Button restoreButton;

    public ProgressBar progressBar;

    public AppListHost host;

    public LoadCallback loadCallback;

    public AppLoader loader;

    /**
     * Either NORMAL or APP_INSTALL; an install action sets APP_INSTALL, and onResume acts on it
     * once and then puts NORMAL back.
     */
    public String state = "NORMAL";

    /**
     * Apps handed to the installer by the latest install action; each install action clears it
     * first, so onResume checks only that batch.
     */
    public ArrayList<AppListItem> pendingInstalls = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only; every view lookup and listener is set up in onViewCreated.
        return inflater.inflate(R.layout.sa_archived_fragment, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            emptyLayout = view.findViewById(R.id.sa_isArchived);
            // The empty view stays hidden until updateList learns whether any rows came back.
            emptyLayout.setVisibility(View.GONE);
            selectAll = view.findViewById(R.id.sa_selectAll);

            refreshLayout = view.findViewById(R.id.sa_refresh);
            refreshLayout.setOnClickListener(this);

            shareLayout = view.findViewById(R.id.sa_share);
            shareLayout.setOnClickListener(this);

            deleteLayout = view.findViewById(R.id.sa_delete);
            deleteLayout.setOnClickListener(this);

            selectAll.setOnCheckedChangeListener(this);

            listView = view.findViewById(R.id.sa_applist);
            restoreButton = view.findViewById(R.id.sa_backup);
            // The shared backup button is relabelled here; its click goes to the sa_backup case of
            // onClick, which installs the checked files.
            restoreButton.setText("RESTORE");
            restoreButton.setOnClickListener(this);

            apps = new ArrayList<>();

            progressBar = view.findViewById(R.id.sa_progressBar);
            // The spinner stays up until onLoaded hides it after the list is filled.
            progressBar.setVisibility(View.VISIBLE);

            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);

            // The adapter is built over the apps list itself, and updateList refills that same
            // list instead of assigning a new one.
            adapter = new AppListAdapter(getActivity(), apps);
            listView.setAdapter(adapter);
            // The hosting activity must implement AppListHost, which is told through
            // refreshInstalled after deletes and installs.
            host = (AppListHost) getActivity();

            loadCallback = new LoadCallback() {
                @Override
                public void onLoaded(ArrayList<AppListItem> appList) {
                    // Rows are filled before the spinner is hidden, so the list or the empty view
                    // has already been chosen when it goes.
                    ArchivedAppsFragment.this.updateList(appList);
                    ArchivedAppsFragment.this.progressBar.setVisibility(View.GONE);
                }
            };
            // refreshList calls load on this same loader, which is created once with loadCallback.
            loader = new AppLoader(getActivity(), ArchivedAppsFragment.this.loadCallback);
            loader.load();


        } catch (Exception e) {
        }
    }



    /**
     * Stores someInt under the key someInt in the arguments; if building the fragment throws, null
     * is returned instead.
     */
    public static ArchivedAppsFragment newInstance(int someInt) {
        try {
            ArchivedAppsFragment myFragment = new ArchivedAppsFragment();
            Bundle args = new Bundle();
            args.putInt("someInt", someInt);
            myFragment.setArguments(args);

            return myFragment;
        }catch (Exception e){
            return null;
        }
    }



    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, so
     * reaching the next line means it is present; any other exception propagates.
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
     * Returns true only when delete() reports success and the file is then gone. If delete()
     * succeeded but the path still exists, the canonical file is deleted and the check repeats;
     * failing that, deleteFile removes a private file of the same name, but false is still
     * returned. A failed first delete() returns false at once.
     */
    public boolean deleteApkFile(File apkFile) {
        if (apkFile.delete()) {
            if (!apkFile.exists()) {
                return true;
            }
            try {
                apkFile.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!apkFile.exists()) {
                return true;
            }
            getActivity().deleteFile(apkFile.getName());
        }
        return false;
    }



    /**
     * Collects each checked row as a DeleteTarget of its APK path, package name and position, asks
     * for confirmation, then deletes each file in turn. For example, with four rows and marks on 1
     * and 3, two targets are built, and only files that delete cleanly lose their rows.
     */
    public final void deleteSelected() {
        final ArrayList<DeleteTarget> deleteList = new ArrayList<>();
        int selectedItems = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.checkedItems.get(i)) {
                    selectedItems++;
                    deleteList.add(new DeleteTarget(apps.get(i).packageInfo.applicationInfo.publicSourceDir, apps.get(i).packageName, i));

                }
            }
        }

        // With nothing checked the dialog is skipped and the toast at the end is shown instead.
        if (selectedItems > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Do you want to delete all selected archived?");
            builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    for (int i = 0; i < deleteList.size(); i++) {
                        try {
                            if (deleteApkFile(deleteList.get(i).file)) {
                                // Rows are matched by file path rather than by the stored
                                // index, because earlier removals in the same pass shift
                                // positions; another file of the same package keeps its row.
                                for (int j = 0; j < apps.size(); j++) {
                                    if (apps.get(j).packageInfo.applicationInfo.publicSourceDir.equals(deleteList.get(i).file.getPath())) {
                                        apps.remove(j);
                                    }
                                }
                                // The mark is dropped by the position recorded at selection time;
                                // all marks are cleared after the loop regardless.
                                adapter.checkedItems.delete(deleteList.get(i).index);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (IndexOutOfBoundsException  e) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // After the whole pass the marks are cleared, the host is told the list
                    // changed, select-all is unchecked, and the empty view appears once nothing
                    // is left.
                    adapter.checkedItems.clear();
                    adapter.notifyDataSetChanged();
                    host.refreshInstalled();
                    selectAll.setChecked(false);

                    if (apps.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        Toast.makeText(getActivity(), "No app selected", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the loaded items into the existing apps list and drops all marks, then shows the list
     * or the empty view depending on whether any row arrived; an empty input gives the empty view.
     */
    public void updateList(ArrayList<AppListItem> regularList) {
        apps.clear();
        for (int i = 0; i < regularList.size(); i++) {
            apps.add(regularList.get(i));
        }

        // The marks belong to the old rows. If select-all was checked, this also fires
        // onCheckedChanged.
        adapter.checkedItems.clear();
        selectAll.setChecked(false);
        adapter.notifyDataSetChanged();

        if (apps != null && apps.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends every checked file in one ACTION_SEND_MULTIPLE intent. From API level N each file is
     * offered through FileProvider under this app's package name plus .provider, for example
     * com.x.y.provider, and the read flag lets the receiver open those URIs; older levels use
     * plain file URIs.
     */
    public void shareSelected() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        sendIntent.setType("application/vnd.android.package-archive");
        ArrayList<Uri> files = new ArrayList<>();
        files.clear();
        if (adapter != null && adapter.getCount() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.checkedItems.get(i)) {
                    files.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            FileProvider.getUriForFile(getActivity(),
                                    getActivity().getApplicationContext().getPackageName() + ".provider",
                                    new File(apps.get(i).packageInfo.applicationInfo.publicSourceDir)) : Uri.fromFile(new File(apps.get(i).packageInfo.applicationInfo.publicSourceDir)));

                }
            }
        }
        // With no checked rows no intent is sent and a toast is shown.
        if (files.size() > 0) {
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sendIntent);
        } else {
            Toast.makeText(getActivity(), "No app selected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the interstitial held by Splash_Activity if it has loaded, then hides both the list
     * and the empty view behind the spinner while the loader runs again; updateList later decides
     * which one comes back.
     */
    public void refreshList() {
        if (Splash_Activity.interstitialAd != null) {
            if (Splash_Activity.interstitialAd.isAdLoaded()) {
                Splash_Activity.interstitialAd.show();
            }
        }


        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loader.load();
    }

    /**
     * Flips the row's mark and redraws; the list's own checked state is not consulted.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.checkedItems.put(position, !adapter.checkedItems.get(position));
        adapter.notifyDataSetChanged();
    }




    /**
     * Opens an action sheet for one app. Each listener reads apps.get(position) only when tapped,
     * so that row must still be at this position. Returning true consumes the long click, so it
     * does not also toggle the row's mark.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The sheet is a plain Dialog that is shown before its views are looked up; each entry
        // then gets its own listener below.
        Dialog dialog = new Dialog(getActivity());

        dialog.setContentView(R.layout.sa_archive_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        /* initializing the views from the dialog's layout */
        ImageView icon = dialog.findViewById(R.id.sa_logo_app_a);
        TextView title = dialog.findViewById(R.id.sa_title_app_a);
        LinearLayout storageInfo = dialog.findViewById(R.id.sa_storage_info);
        LinearLayout shareApp = dialog.findViewById(R.id.sa_send_app);
        LinearLayout deleteApp = dialog.findViewById(R.id.sa_app_delete);
        LinearLayout installApp = dialog.findViewById(R.id.sa_app_install);
        LinearLayout shareLink = dialog.findViewById(R.id.sa_share_link_a);
        LinearLayout playStore = dialog.findViewById(R.id.sa_play_store_a);

        /* setting the contents */

        icon.setImageDrawable(apps.get(position).icon);
        title.setText(apps.get(position).label);

        /* creating the gui listeners for all clickables */

        storageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*event occurs when 'Storage Info' has been clicked*/

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(apps.get(position).icon);
                builder.setTitle(apps.get(position).label);
                // The size is shown exactly as stored in AppListItem, without formatting.
                builder.setMessage("Path: "+apps.get(position).packageInfo.applicationInfo.publicSourceDir+"\n\nFile Size: "+ apps.get(position).size);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*event occurs when 'Share App' has been clicked*/

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                sendIntent.setType("application/vnd.android.package-archive");
                ArrayList<Uri> files = new ArrayList<>();
                files.clear();
                // Shares just this one APK through the same send-multiple intent as shareSelected,
                // with the same choice between a FileProvider URI and a file URI by API level.
                files.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                FileProvider.getUriForFile(getActivity(),
                                        getActivity().getApplicationContext().getPackageName() + ".provider",
                                        new File(apps.get(position).packageInfo.applicationInfo.publicSourceDir)) : Uri.fromFile(new File(apps.get(position).packageInfo.applicationInfo.publicSourceDir)));

                if (files.size() > 0) {
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    startActivity(sendIntent);
                } else {
                    Toast.makeText(getActivity(), "Select any app for sending", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Delete goes through DeleteListener, which asks for confirmation and removes only this
        // position.
        deleteApp.setOnClickListener(new DeleteListener(this, position));

        installApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first makes this single app the only one onResume checks after the
                // installer returns.
                pendingInstalls.clear();
                String sourcePath = apps.get(position).packageInfo.applicationInfo.publicSourceDir;

                pendingInstalls.add(apps.get(position));
                Intent intent;
                // Below API level N, a file URI with ACTION_VIEW is used instead of FileProvider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    Uri apkUri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getApplicationContext().getPackageName() + ".provider",
                            new File(sourcePath));
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(sourcePath)), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(intent);

                // Set after the installer starts, so the next onResume looks at pendingInstalls.
                state = "APP_INSTALL";
            }
        });

        /* share app link / play share */

        shareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share text is the store page link, built from the package name only.
                String text = "https://play.google.com/store/apps/details?id=" + apps.get(position).packageName;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, text);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });

        playStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same store page link in whatever handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + apps.get(position).packageName)));
            }
        });

        return true;
    }

    /**
     * Reads selectAll directly rather than the isChecked argument, and writes a mark for each
     * position from 0 to apps.size() - 1. With three rows, checking sets keys 0, 1 and 2 to true
     * and unchecking sets them to false. updateList and onResume uncheck the box, which runs this
     * too when it was checked.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (selectAll.isChecked()) {
            for (int i = 0; i < apps.size(); i++) {
                adapter.checkedItems.put(i, true);
            }
        } else {
            for (int i = 0; i < apps.size(); i++) {
                adapter.checkedItems.put(i, false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes the refresh, share, delete and restore buttons by view id; any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sa_refresh:
                refreshList();
                return;
            case R.id.sa_share:
                shareSelected();
                return;
            case R.id.sa_delete:
                deleteSelected();
                return;
            case R.id.sa_backup:
                // The restore case first shows the interstitial if it has loaded, then resets
                // pendingInstalls so only this batch is tracked.
                if (Splash_Activity.interstitialAd != null) {
                    if (Splash_Activity.interstitialAd.isAdLoaded()) {
                        Splash_Activity.interstitialAd.show();
                    }
                }

                pendingInstalls.clear();
                try {
                    // itemPosition counts the checked rows; zero falls through to the toast.
                    int itemPosition = 0;
                    if (adapter != null && adapter.getCount() > 0) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.checkedItems.get(i)) {
                                itemPosition++;
                            }
                        }
                    }

                    if (itemPosition > 0) {
                        // One installer activity is started per checked row, each for that row's
                        // APK, so two checked rows open two install requests.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.checkedItems.get(i)) {
                                String sourcePath = apps.get(i).packageInfo.applicationInfo.publicSourceDir;
                                pendingInstalls.add(apps.get(i));
                                Intent intent;
                                File file = new File(sourcePath);
                                // The file is made readable by all users before its URI is built.
                                file.setReadable(true, false);
                                // The FileProvider URI is built on every API level, though only
                                // the branch for N and above uses it.
                                Uri apkUri = FileProvider.getUriForFile(getActivity(),
                                        getActivity().getApplicationContext().getPackageName() + ".provider",
                                        file);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                startActivity(intent);

                                state = "APP_INSTALL";
                            }
                        }
                        return;
                    }

                    Toast.makeText(getActivity(), "No App selected", Toast.LENGTH_SHORT).show();
                    return;
                } catch (NullPointerException e) {
                    // A NullPointerException anywhere in the loop is printed and ends the click;
                    // installers already started stay open.
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Does nothing unless an install action has set state to APP_INSTALL.
     */
    public void onResume() {
        super.onResume();

        // after returning from the installer, mark the apps that are now installed
        switch (state) {
            case "APP_INSTALL":
                for (int i = 0; i < pendingInstalls.size(); i++) {
                    // Each pending app found installed gives the status Installed to every row
                    // with its package name, and apps still missing keep their status. With
                    // pending A and B where only A got installed, only A's rows change.
                    if (isPackageInstalled(pendingInstalls.get(i).packageName, getActivity())) {
                        for (int j = 0; j < apps.size(); j++) {
                            if (apps.get(j).packageName.equals(pendingInstalls.get(i).packageName)) {
                                apps.get(j).status = "Installed";
                            }
                        }
                    }
                }

                // Marks are reset position by position; then the host is told and state goes back
                // to NORMAL, so a later resume does not repeat this.
                for (int k = 0; k < apps.size(); k++) {
                    adapter.checkedItems.put(k, false);
                }
                adapter.notifyDataSetChanged();
                host.refreshInstalled();
                state="NORMAL";
                selectAll.setChecked(false);
                break;
            default:
            break;
        }
    }
}
