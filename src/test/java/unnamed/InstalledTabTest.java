/*
 * Drives the Installed tab of the main activity, and the app details screen, under Robolectric,
 * with packages added to the shadow package manager. The app under test is first made a system
 * app, so the tab lists only the user apps each test installs. Tests work the fragment's list
 * view, select-all box, buttons and long-press dialog. They then check the rows, the adapter's
 * checked flags, started intents and results, toasts and the files written to the backup folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvonex.appbackupanduninstaller.AppTest;
import com.garvonex.appbackupanduninstaller.R;
import com.garvonex.appbackupanduninstaller.SA_AppDetailsActivity;
import com.garvonex.appbackupanduninstaller.SA_MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The Installed tab of the main screen, as a user works it.
 */
@RunWith(RobolectricTestRunner.class)
public class InstalledTabTest extends AppTest {

    /** Makes an installed package a system app, which the tab leaves out; it keeps its file provider. */
    public void makeSystem(String packageName) throws Exception {
        // Fetching with GET_PROVIDERS and GET_META_DATA makes the info installed again below carry
        // those parts as well.
        PackageInfo info = app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // Installing the changed info again replaces the package, so the system flag takes effect.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Gives the package a launcher activity, named Main. */
    public void addLauncher(String packageName) {
        // Registers a result only for a MAIN/LAUNCHER intent limited to this package; a package
        // without one has nothing to open, as the Notes case in longPressDialogActsOnThatApp
        // shows.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    /**
     * Hides the app under test as a system app, then installs Notes at version 3 and Maps at
     * version 12; the versions appear in backup names such as Maps_v12.apk.
     */
    public SA_MainActivity startWithNotesAndMaps() throws Exception {
        makeSystem(app.getPackageName());
        installApp("com.example.notes", "Notes", 3);
        installApp("com.example.maps", "Maps", 12);
        return startMain();
    }

    /**
     * Toggles the row at position, as a user tap does.
     */
    public static void tap(InstalledAppsFragment tab, int position) {
        tab.listView.performItemClick(null, position, position);
    }

    @Test
    public void listsTheUserAppsWithIconAndLabelOrTheEmptyView() throws Exception {
        // Phone is a system app and must not be listed.
        installApp("com.android.phone", "Phone", 1).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        makeSystem("com.android.phone");
        InstalledAppsFragment tab = installed(startWithNotesAndMaps());
        // The expected order is Notes then Maps, which is not label order.
        assertEquals(Arrays.asList("Notes", "Maps"), labels(tab.listView));
        assertNotNull(tab.apps.get(0).icon);
        View row = tab.listView.getAdapter().getView(0, null, tab.listView);
        // Installed rows hide the status text that archived rows show.
        assertEquals(View.GONE, row.findViewById(R.id.sa_row_status).getVisibility());
        assertEquals(View.VISIBLE, tab.listView.getVisibility());
        assertEquals(View.GONE, tab.emptyView.getVisibility());

        // Once both user apps are system apps too, a refresh leaves no rows, so the list hides and
        // the empty view shows.
        makeSystem("com.example.notes");
        makeSystem("com.example.maps");
        tab.refreshHolder.performClick();
        waitFor(() -> tab.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, tab.emptyView.getVisibility());
        assertEquals(View.GONE, tab.listView.getVisibility());
    }

    @Test
    public void tapTogglesARowAndSelectAllChecksOrClearsEveryRow() throws Exception {
        InstalledAppsFragment tab = installed(startWithNotesAndMaps());
        // Tapping row 1 checks only row 1, and a row view built from the adapter shows its
        // checkbox checked.
        tap(tab, 1);
        assertTrue(tab.adapter.checkedItems.get(1));
        assertFalse(tab.adapter.checkedItems.get(0));
        CheckBox check = tab.listView.getAdapter().getView(1, null, tab.listView).findViewById(R.id.sa_row_check);
        assertTrue(check.isChecked());
        tap(tab, 1);
        assertFalse(tab.adapter.checkedItems.get(1));

        // Select-all checks every row when set and clears every row when unset.
        tab.selectAllBox.setChecked(true);
        assertTrue(tab.adapter.checkedItems.get(0) && tab.adapter.checkedItems.get(1));
        tab.selectAllBox.setChecked(false);
        assertFalse(tab.adapter.checkedItems.get(0) || tab.adapter.checkedItems.get(1));
    }

    @Test
    public void backupCopiesTheCheckedApksAndTheArchivedTabListsThem() throws Exception {
        // An app whose APK file is gone cannot be copied; the others still are.
        new File(installApp("com.example.ghost", "Ghost", 1).applicationInfo.publicSourceDir).delete();
        // Ghost's APK file was deleted, so three apps are listed but only two can be copied.
        SA_MainActivity main = startWithNotesAndMaps();
        InstalledAppsFragment tab = installed(main);
        // With nothing checked, backup shows a toast and writes nothing into the backup folder.
        tab.backupButton.performClick();
        assertEquals("No App selected", ShadowToast.getTextOfLatestToast());
        assertFalse(backupDir.exists() && backupDir.list().length > 0);

        tab.selectAllBox.setChecked(true);
        tab.backupButton.performClick();
        File notes = new File(backupDir, "Notes_v3.apk");
        File maps = new File(backupDir, "Maps_v12.apk");
        // Backup runs after the click returns; the test polls until both files exist and loading
        // has ended, then until the Archived tab lists both copies.
        waitFor(() -> notes.exists() && maps.exists() && !loading(main));
        waitFor(() -> archived(main).apps.size() == 2);
        // Compares the backup's bytes with makeApk's output for the same package, label and
        // version.
        assertTrue(Arrays.equals(Files.readAllBytes(makeApk("com.example.notes", "Notes", 3).toPath()), Files.readAllBytes(notes.toPath())));
        assertFalse(new File(backupDir, "Ghost_v1.apk").exists());
        // The toast counts successes against the checked total: Notes and Maps copied, Ghost not,
        // so 2 of 3.
        assertEquals("2 of 3 apps backed up", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsOneStreamPerCheckedApp() throws Exception {
        SA_MainActivity main = startWithNotesAndMaps();
        InstalledAppsFragment tab = installed(main);
        // With nothing checked, share shows a toast and starts no activity.
        tab.shareHolder.performClick();
        assertEquals("No App selected", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        tap(tab, 0);
        tap(tab, 1);
        tab.shareHolder.performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Both checked apps go in one SEND_MULTIPLE intent, one stream each.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        Uri notes = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The first stream is Notes' content URI, ending in the package name plus .apk; reading it
        // yields as many bytes as the installed APK file holds.
        assertTrue(notes.toString().startsWith("content://") && notes.toString().endsWith("com.example.notes.apk"));
        assertEquals(new File(tab.apps.get(0).packageInfo.applicationInfo.publicSourceDir).length(),
                app.getContentResolver().openInputStream(notes).readAllBytes().length);
    }

    @Test
    public void uninstallAsksForEachCheckedAppAndDropsTheOnesThatWentAway() throws Exception {
        SA_MainActivity main = startWithNotesAndMaps();
        InstalledAppsFragment tab = installed(main);
        tab.deleteButtonHolder.performClick();
        assertEquals("No App selected", ShadowToast.getTextOfLatestToast());

        tap(tab, 0);
        tap(tab, 1);
        tab.deleteButtonHolder.performClick();
        // One uninstall request is started for result per checked app; both are taken before any
        // result is sent back.
        ShadowActivity.IntentForResult first = shadowOf(main).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult second = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, first.intent.getAction());
        // Compared as sets, since the test does not fix which request comes first.
        assertEquals(new HashSet<>(Arrays.asList("package:com.example.notes", "package:com.example.maps")),
                new HashSet<>(Arrays.asList(first.intent.getDataString(), second.intent.getDataString())));

        // Only Notes is removed before a result comes back; the tab then lists only Maps,
        // whichever request the result belongs to.
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        shadowOf(main).receiveResult(first.intent, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("Maps"), labels(tab.listView));
        // Row 0, now Maps, is unchecked although Maps was checked, so the flags do not carry over
        // after the removal.
        assertFalse(tab.adapter.checkedItems.get(0));
    }

    @Test
    public void refreshShowsAnAppInstalledSince() throws Exception {
        InstalledAppsFragment tab = installed(startWithNotesAndMaps());
        // Radio is installed after the tab's first load.
        installApp("com.example.radio", "Radio", 1);
        // During the refresh the progress bar shows and the list hides; the test polls until the
        // bar hides.
        tab.refreshHolder.performClick();
        assertEquals(View.VISIBLE, tab.progressBar.getVisibility());
        assertEquals(View.GONE, tab.listView.getVisibility());
        waitFor(() -> tab.progressBar.getVisibility() == View.GONE);
        assertTrue(labels(tab.listView).contains("Radio"));
    }

    @Test
    public void longPressDialogActsOnThatApp() throws Exception {
        // Only Maps gets a launcher activity, so opening Maps works while opening Notes shows a
        // toast.
        addLauncher("com.example.maps");
        SA_MainActivity main = startWithNotesAndMaps();
        InstalledAppsFragment tab = installed(main);
        // The long press is used up, so no tap toggles the row too.
        assertTrue(tab.onItemLongClick(tab.listView, null, 1, 1));
        // The dialog's title is the pressed row's label.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maps", ((TextView) dialog.findViewById(R.id.sa_title_app)).getText().toString());

        // App info starts the details activity with the package in the package_name extra.
        dialog.findViewById(R.id.sa_app_info).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(SA_AppDetailsActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("com.example.maps", info.getStringExtra("package_name"));

        // Backup from the dialog copies only this app, and once done the Archived tab lists it.
        dialog.findViewById(R.id.sa_app_backup).performClick();
        File maps = new File(backupDir, "Maps_v12.apk");
        waitFor(() -> maps.exists() && !loading(main));
        assertEquals(Collections.singletonList("Maps"), labels(archived(main).listView));

        // Uninstall starts a request for result for this package only.
        dialog.findViewById(R.id.sa_app_uninstall).performClick();
        assertEquals("package:com.example.maps", shadowOf(main).getNextStartedActivityForResult().intent.getDataString());

        // Open starts the activity registered by addLauncher.
        dialog.findViewById(R.id.sa_app_open).performClick();
        assertEquals("com.example.maps.Main", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Notes has no launcher activity: it is not started.
        tab.onItemLongClick(tab.listView, null, 0, 0);
        // The new dialog, for Notes, is taken from ShadowDialog; the dialog variable still refers
        // to the dialog for Maps.
        ShadowDialog.getLatestDialog().findViewById(R.id.sa_app_open).performClick();
        assertEquals("unable to open this application", ShadowToast.getTextOfLatestToast());

        String link = "https://play.google.com/store/apps/details?id=com.example.maps";
        // These buttons act on Maps, through the first dialog.
        dialog.findViewById(R.id.sa_share_link).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Share link starts a chooser around a text intent whose EXTRA_TEXT is the store link; the
        // store button views that same link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        dialog.findViewById(R.id.sa_play_store).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(link, store.getDataString());
    }

    @Test
    public void detailsScreenShowsTheAppAndStartsIt() throws Exception {
        // A styled label, as some apps have, is the title as it is.
        PackageInfo maps = installApp("com.example.maps", "Maps", 12);
        // The title is compared with toString, so only its characters matter.
        maps.applicationInfo.nonLocalizedLabel = new SpannableString("Maps");
        shadowOf(app.getPackageManager()).installPackage(maps);
        addLauncher("com.example.maps");
        // The package reaches the details screen through the package_name extra, as the app info
        // button sends it.
        SA_AppDetailsActivity details = Robolectric.buildActivity(SA_AppDetailsActivity.class,
                new Intent().putExtra("package_name", "com.example.maps")).setup().get();
        assertEquals("Maps", details.getSupportActionBar().getTitle().toString());
        assertNotNull(((ImageView) details.findViewById(R.id.image_view_header)).getDrawable());
        RecyclerView rows = details.findViewById(R.id.sa_rv_app_detail);
        // Rows come from the adapter's items list: position 1 holds the version code and position
        // 4 the package name.
        List<InfoItem> items = ((AppDetailsAdapter) rows.getAdapter()).items;
        assertEquals("version code", items.get(1).key);
        assertEquals("12", items.get(1).value);
        assertEquals("com.example.maps", items.get(4).value);
        // Measuring and laying out the RecyclerView creates its view holders; without this,
        // findViewHolderForAdapterPosition finds none.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // The holder at position 4 shows that item's key text.
        AppDetailsAdapter.Holder first = (AppDetailsAdapter.Holder) rows.findViewHolderForAdapterPosition(4);
        assertEquals("package name", first.key.getText().toString());

        // The floating button starts the shown package's launcher activity.
        details.findViewById(R.id.fab).performClick();
        assertEquals("com.example.maps.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The home button finishes the screen.
        details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(details.isFinishing());

        // A package that is not installed still opens the screen, with its values shown as
        // [unavailable].
        SA_AppDetailsActivity missing = Robolectric.buildActivity(SA_AppDetailsActivity.class,
                new Intent().putExtra("package_name", "com.example.gone")).setup().get();
        List<InfoItem> unavailable = ((AppDetailsAdapter) ((RecyclerView) missing.findViewById(R.id.sa_rv_app_detail)).getAdapter()).items;
        assertEquals("[unavailable]", unavailable.get(0).value);
        assertEquals("[unavailable]", unavailable.get(5).value);
        // Back finishes the screen as well.
        missing.onBackPressed();
        assertTrue(missing.isFinishing());
    }
}
