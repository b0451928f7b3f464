/*
 * Drives the Archived tab of the main activity under Robolectric, with APK files written into the
 * backup folder before the activity starts. Each test starts the activity through the AppTest
 * helpers and gets the tab's fragment. It then works the fragment's list view, buttons and dialogs
 * directly. Finally it checks the fragment's apps list, the adapter's checked flags, started
 * intents, toasts and the files on disk. Where a specific file matters, tests find its row by
 * label instead of assuming an order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.garvonex.appbackupanduninstaller.AppTest;
import com.garvonex.appbackupanduninstaller.R;
import com.garvonex.appbackupanduninstaller.SA_MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Archived tab of the main screen, with real APK files in the backup folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchivedTabTest extends AppTest {

    /**
     * Backup files written by startWithChessAndNotes, kept so tests can check on disk whether a
     * delete removed them.
     */
    public File chess;
    public File notes;

    /**
     * Writes both backups before the activity starts, so its first load of the tab already lists
     * them; versions 2 and 3 appear in the expected names such as Chess_v2.apk.
     */
    public ArchivedAppsFragment startWithChessAndNotes() throws Exception {
        chess = backupApk("com.example.chess", "Chess", 2);
        notes = backupApk("com.example.notes", "Notes", 3);
        return archived(startMain());
    }

    /**
     * Sorts a copy of the shown labels, so comparisons do not depend on the order the tab lists
     * its files in.
     */
    public static List<String> labelsSorted(ArchivedAppsFragment tab) {
        List<String> labels = new ArrayList<>(labels(tab.listView));
        Collections.sort(labels);
        return labels;
    }

    /**
     * Position of the row showing label, or -1 if none does, as indexOf returns.
     */
    public static int row(ArchivedAppsFragment tab, String label) {
        return labels(tab.listView).indexOf(label);
    }

    /**
     * Taps each row once; since a tap toggles a row, this checks every row only when none was
     * checked before.
     */
    public static void checkAll(ArchivedAppsFragment tab) {
        for (int i = 0; i < tab.apps.size(); i++) {
            tab.listView.performItemClick(null, i, i);
        }
    }

    /**
     * Collects the EXTRA_STREAM URIs of a share intent as sorted strings, so the comparison does
     * not depend on row order.
     */
    public static List<String> streams(Intent share) {
        List<String> uris = new ArrayList<>();
        for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            uris.add(uri.toString());
        }
        Collections.sort(uris);
        return uris;
    }

    @Test
    public void listsEachApkFileWithIconLabelAndStatus() throws Exception {
        // Notes is installed and Chess is not, so the two rows must get different status texts.
        installApp("com.example.notes", "Notes", 3);
        backupDir.mkdirs();
        // A file with the .apk suffix but no APK content and a non-APK file sit next to the real
        // backups; the expected labels show that neither is listed.
        Files.write(new File(backupDir, "broken.apk").toPath(), "not an apk".getBytes());
        Files.write(new File(backupDir, "readme.txt").toPath(), "not an apk".getBytes());
        ArchivedAppsFragment tab = startWithChessAndNotes();
        assertEquals(Arrays.asList("Chess", "Notes"), labelsSorted(tab));
        AppListItem chessRow = tab.apps.get(row(tab, "Chess"));
        assertEquals("Not installed", chessRow.status);
        assertEquals("Installed", tab.apps.get(row(tab, "Notes")).status);
        // The row's package info points at the backup file itself.
        assertEquals(chess.getAbsolutePath(), chessRow.packageInfo.applicationInfo.publicSourceDir);
        assertNotNull(chessRow.icon);
        // Builds the row view through the adapter to check that the status text reaches the
        // screen, not only the model.
        View shown = tab.listView.getAdapter().getView(row(tab, "Chess"), null, tab.listView);
        assertEquals("Not installed", ((TextView) shown.findViewById(R.id.sa_row_status)).getText().toString());
        // After loading with two rows, both the progress bar and the empty layout are hidden.
        assertEquals(View.GONE, tab.progressBar.getVisibility());
        assertEquals(View.GONE, tab.emptyLayout.getVisibility());
    }

    @Test
    public void tapTogglesARowAndSelectAllChecksOrClearsEveryRow() throws Exception {
        ArchivedAppsFragment tab = startWithChessAndNotes();
        // This click checks row 0 alone; the next click on row 0 unchecks it.
        tab.listView.performItemClick(null, 0, 0);
        assertTrue(tab.adapter.checkedItems.get(0) && !tab.adapter.checkedItems.get(1));
        tab.listView.performItemClick(null, 0, 0);
        assertFalse(tab.adapter.checkedItems.get(0));
        // Checking select-all sets the flag on every row, and unchecking it clears them all.
        tab.selectAll.setChecked(true);
        assertTrue(tab.adapter.checkedItems.get(0) && tab.adapter.checkedItems.get(1));
        tab.selectAll.setChecked(false);
        assertFalse(tab.adapter.checkedItems.get(0) || tab.adapter.checkedItems.get(1));
    }

    @Test
    public void restoreStartsAnInstallPerCheckedApkAndMarksTheInstalledOnes() throws Exception {
        ArchivedAppsFragment tab = startWithChessAndNotes();
        SA_MainActivity main = mainController.get();
        // With nothing checked, restore starts no install and shows a toast instead.
        tab.restoreButton.performClick();
        assertEquals("No App selected", ShadowToast.getTextOfLatestToast());

        checkAll(tab);
        tab.restoreButton.performClick();
        List<String> installs = new ArrayList<>();
        // Drains every started activity; each must be an install request, and their data URIs are
        // sorted because the start order follows row order.
        for (Intent install; (install = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
            installs.add(install.getDataString());
        }
        Collections.sort(installs);
        // Each install points at a content URI for the backup file, named from label and version,
        // not at a file path.
        assertEquals(Arrays.asList("content://com.garvonex.appbackupanduninstaller.provider/backups/Chess_v2.apk",
                "content://com.garvonex.appbackupanduninstaller.provider/backups/Notes_v3.apk"), installs);

        // Only Chess is then installed, as if one install finished and the other did not; pausing
        // and resuming reloads the tabs, and the test waits on the activity before reading
        // statuses.
        installApp("com.example.chess", "Chess", 2);
        mainController.pause().resume();
        waitLoaded(main);
        ArchivedAppsFragment now = archived(main);
        assertEquals("Installed", now.apps.get(row(now, "Chess")).status);
        assertEquals("Not installed", now.apps.get(row(now, "Notes")).status);
        // The Installed tab lists the restored app after the same resume.
        assertTrue(labels(installed(main).listView).contains("Chess"));
    }

    @Test
    public void shareSendsAContentUriPerCheckedApk() throws Exception {
        ArchivedAppsFragment tab = startWithChessAndNotes();
        tab.shareLayout.performClick();
        assertEquals("No app selected", ShadowToast.getTextOfLatestToast());
        checkAll(tab);
        tab.shareLayout.performClick();
        // One SEND_MULTIPLE intent carries every checked file as a list of streams.
        Intent share = shadowOf(mainController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Arrays.asList("content://com.garvonex.appbackupanduninstaller.provider/backups/Chess_v2.apk",
                "content://com.garvonex.appbackupanduninstaller.provider/backups/Notes_v3.apk"), streams(share));
    }

    @Test
    public void deleteRemovesTheCheckedFilesAfterConfirming() throws Exception {
        ArchivedAppsFragment tab = startWithChessAndNotes();
        tab.deleteLayout.performClick();
        assertEquals("No app selected", ShadowToast.getTextOfLatestToast());

        // Checks only Chess, found by its label.
        tab.listView.performItemClick(null, row(tab, "Chess"), 0);
        tab.deleteLayout.performClick();
        // The negative button cancels: after the looper runs, Chess is still on disk.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(chess.exists());
        tab.deleteLayout.performClick();
        // Confirming deletes only the checked file; Notes stays on disk and in the list, so the
        // empty layout stays hidden.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(chess.exists());
        assertTrue(notes.exists());
        assertEquals(Collections.singletonList("Notes"), labels(tab.listView));
        assertEquals(View.GONE, tab.emptyLayout.getVisibility());

        // Deleting the last row leaves the adapter empty and shows the empty layout.
        tab.selectAll.setChecked(true);
        tab.deleteLayout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(notes.exists());
        assertEquals(0, tab.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.emptyLayout.getVisibility());
    }

    @Test
    public void refreshShowsAFileAddedSince() throws Exception {
        // The backup folder is empty at start, so the empty layout shows first.
        ArchivedAppsFragment tab = archived(startMain());
        assertEquals(View.VISIBLE, tab.emptyLayout.getVisibility());
        backupApk("com.example.chess", "Chess", 2);
        // Refresh shows the progress bar at once; the test polls until it hides before reading the
        // newly added file from the list.
        tab.refreshLayout.performClick();
        assertEquals(View.VISIBLE, tab.progressBar.getVisibility());
        waitFor(() -> tab.progressBar.getVisibility() == View.GONE);
        assertEquals(Collections.singletonList("Chess"), labels(tab.listView));
        assertEquals(View.GONE, tab.emptyLayout.getVisibility());
    }

    @Test
    public void longPressDialogActsOnThatFile() throws Exception {
        ArchivedAppsFragment tab = startWithChessAndNotes();
        SA_MainActivity main = mainController.get();
        // In name order, Chess is the row above Notes.
        tab.apps.sort((a, b) -> a.label.compareTo(b.label));
        int position = row(tab, "Chess");
        // Returning true consumes the long press; the dialog opened is for the row at position.
        assertTrue(tab.onItemLongClick(tab.listView, null, position, position));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Chess", ((TextView) dialog.findViewById(R.id.sa_title_app_a)).getText().toString());
        String uri = "content://com.garvonex.appbackupanduninstaller.provider/backups/Chess_v2.apk";

        // The storage info message joins the file's absolute path and the row's size text, which
        // ends in " MB".
        dialog.findViewById(R.id.sa_storage_info).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Path: " + chess.getAbsolutePath() + "\n\nFile Size: " + tab.apps.get(position).size,
                shadowOf(info).getMessage().toString());
        assertTrue(tab.apps.get(position).size.endsWith(" MB"));

        // Send shares only this file's content URI.
        dialog.findViewById(R.id.sa_send_app).performClick();
        assertEquals(Collections.singletonList(uri), streams(shadowOf(main).getNextStartedActivity()));

        // Install uses the same content URI as the bulk restore.
        dialog.findViewById(R.id.sa_app_install).performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(uri, install.getDataString());

        String link = "https://play.google.com/store/apps/details?id=com.example.chess";
        // Share link wraps a text intent carrying the store link in a chooser; the store button
        // opens that same link directly.
        dialog.findViewById(R.id.sa_share_link_a).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.sa_play_store_a).performClick();
        assertEquals(link, shadowOf(main).getNextStartedActivity().getDataString());

        // Checks Notes, at position 1 after the sort, before Chess is deleted from the dialog.
        tab.listView.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.sa_app_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation is titled with the file's label.
        assertEquals("Chess", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the long-pressed file is deleted; the check on Notes does not add it to the delete.
        assertFalse(chess.exists());
        assertEquals(Collections.singletonList("Notes"), labels(tab.listView));
        // The check on Notes moved up with its row.
        assertTrue(tab.adapter.checkedItems.get(0));
    }
}
