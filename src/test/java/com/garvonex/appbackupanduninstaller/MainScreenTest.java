/*
 * Tests the main screen's controls and what they lead to, each one starting from the AppTest
 * setup. The tests cover the settings screen with its switches and a folder pick that PickedTree
 * answers, and auto backup driven by package-added broadcasts. They also cover the theme toggle
 * and its restart, the hint dialog's don't-show-again box, the storage permission request and the
 * back button. prefs and isLight read back the state that the tests check.
 */
package com.garvonex.appbackupanduninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.DocumentsContract;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.SettingsFragment;
import unnamed.ThemePrefs;

/**
 * The main screen's own buttons, the settings screen, the hint dialog and the auto backup.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /** A document tree that keeps what the settings screen writes into it in a folder of its own. */
    public static class PickedTree extends ContentProvider {
        /**
         * Set by the test before the provider is registered, since call makes folders under it.
         */
        public static File root;

        /**
         * Answers document creation requests. A directory name becomes a real folder under root,
         * and every request, folder or not, gets back a document URI built from its display name.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            if (DocumentsContract.Document.MIME_TYPE_DIR.equals(extras.getString(DocumentsContract.Document.COLUMN_MIME_TYPE))) {
                new File(root, name).mkdirs();
            }
            Bundle out = new Bundle();
            // Uri.encode turns a space into %20, so a display name with a space matches the URI
            // that the test registers an output stream for.
            out.putParcelable(DocumentsContract.EXTRA_URI, Uri.parse("content://picked/document/" + Uri.encode(name)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // An empty cursor with only the id column, so every query finds no documents.
            return new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the platform the provider loaded; the other operations do
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The same store that ThemePrefs, PrefUtils and the settings screen use.
     */
    public SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    public static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        // With true, resolveAttribute follows references, and isLightTheme gives nonzero data only
        // under a light theme.
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void settingsOpenFromTheMainScreenKeepTheSwitchesAndHandleAFolderPick() throws Exception {
        SA_MainActivity main = startMain();
        main.settingsButton.performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // settings screen from it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SA_SettingsActivity.class.getName(), open.getComponent().getClassName());
        // Made again, as on a rotation, the screen holds one settings list, not two.
        SA_SettingsActivity settings = Robolectric.buildActivity(SA_SettingsActivity.class, open).setup().recreate().get();
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.sa_setting)).getChildCount());
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.sa_setting);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // At a phone's size the list below the header shows the three preferences.
        layOutAsPhone(settings);
        ListView preferences = fragment.getView().findViewById(android.R.id.list);
        assertTrue(preferences.getHeight() > 0 && preferences.getChildCount() == 3);
        // With fresh preferences the notification switch starts unchecked.
        assertFalse(((SwitchPreference) fragment.findPreference("autoBackupNotification")).isChecked());
        // Item 0 is the auto backup switch: the click stores autoBackup as true and leaves the
        // notification flag false.
        screen.onItemClick(null, null, 0, 0);
        assertTrue(prefs().getBoolean("autoBackup", false));
        assertFalse(prefs().getBoolean("autoBackupNotification", false));

        // Item 2 is the folder entry, whose click listener has the activity start
        // ACTION_OPEN_DOCUMENT_TREE for a result.
        screen.onItemClick(null, null, 2, 0);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // onActivityResult also makes a folder at the tree URI's own path: the document id leads
        // it into this test's folder.
        PickedTree.root = new File(app.getCacheDir(), "picked");
        Robolectric.setupContentProvider(PickedTree.class, "picked");
        Uri tree = DocumentsContract.buildTreeDocumentUri("picked", "../" + PickedTree.root.getPath());
        ByteArrayOutputStream novel = new ByteArrayOutputStream();
        // Anything written to this URI lands in novel, so the test can read the text back.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse("content://picked/document/My%20Novel"), novel);
        // Delivers RESULT_OK with the tree URI to the settings activity's onActivityResult, as the
        // system picker would.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertTrue(new File(PickedTree.root, "ABCDEF").isDirectory());
        assertTrue(new File(PickedTree.root, "App_Backup_Restore").isDirectory());
        assertEquals("A long time ago...", novel.toString());

        settings.backButton.performClick();
        assertTrue(settings.isFinishing());
    }

    /**
     * Sends the same package-added broadcast four times, each time after changing one thing: auto
     * backup off, auto backup on, notifications on, and a source APK that is missing.
     */
    @Test
    public void aNewInstallIsBackedUpOnlyWhileAutoBackupIsOn() throws Exception {
        // Radio gets the later first install time, and Radio_v5.apk is the backup that the test
        // expects.
        installApp("com.example.notes", "Notes", 3).firstInstallTime = 1_700_000_000_000L;
        PackageInfo radio = installApp("com.example.radio", "Radio", 5);
        radio.firstInstallTime = 1_800_000_000_000L;
        shadowOf(app.getPackageManager()).installPackage(radio);
        // Robolectric registers the manifest's receivers for their actions alone, without the data
        // scheme, so the broadcast goes without the package URI.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        File backup = new File(backupDir, "Radio_v5.apk");

        // With autoBackup unset nothing is copied; idle runs the queued receiver on the main
        // looper before the check.
        app.sendBroadcast(added);
        idle();
        assertFalse(backup.exists());

        // commit writes at once, so the flag is stored before the next broadcast reads it.
        prefs().edit().putBoolean("autoBackup", true).commit();
        app.sendBroadcast(added);
        idle();
        assertTrue(backup.exists());
        // Auto backup on with notifications off: the copy is made but no notification is posted.
        assertEquals(0, shadowOf(notifications).size());

        prefs().edit().putBoolean("autoBackupNotification", true).commit();
        app.sendBroadcast(added);
        idle();
        // Reads the notification posted with id 0, titled with the app's label and opening the
        // main screen when tapped.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Radio", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(SA_MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // A copy that fails is not told as a backup made.
        new File(radio.applicationInfo.publicSourceDir).delete();
        app.sendBroadcast(added);
        idle();
        // The notification with id 0 is posted again, and its text now reads Backup failed.
        assertEquals("Backup failed", shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void themeButtonFlipsTheStoredModeAndRestartsInTheOtherTheme() throws Exception {
        SA_MainActivity main = startMain();
        // The stored mode starts at 0, so the first start uses the light AppTheme.
        assertTrue(isLight(main));
        // One click stores mode 1, finishes this screen and starts a new main screen, which picks
        // up the theme when it is created.
        main.themeButton.performClick();
        assertEquals(1, ThemePrefs.getThemeMode(app));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SA_MainActivity.class.getName(), restart.getComponent().getClassName());
        SA_MainActivity dark = Robolectric.buildActivity(SA_MainActivity.class, restart).setup().get();
        assertFalse(isLight(dark));
        // The settings and details screens read the same stored mode, so they open dark too. The
        // details screen needs a package name extra, here this app's own.
        assertFalse(isLight(Robolectric.buildActivity(SA_SettingsActivity.class).setup().get()));
        assertFalse(isLight(Robolectric.buildActivity(SA_AppDetailsActivity.class,
                new Intent().putExtra("package_name", app.getPackageName())).setup().get()));
        dark.themeButton.performClick();
        assertEquals(0, ThemePrefs.getThemeMode(app));
    }

    @Test
    public void hintDialogShowsAtEachStartUntilDontShowAgainIsTicked() throws Exception {
        // Each startMain builds a new main screen, and the hint shows on each one while the
        // don't-show-again box has not been ticked.
        startMain();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.sa_btn_hint_okay).performClick();
        assertFalse(hint.isShowing());

        startMain();
        hint = ShadowDialog.getLatestDialog();
        ((CheckBox) hint.findViewById(R.id.sa_dont_show_again_check)).setChecked(true);
        hint.findViewById(R.id.sa_btn_hint_okay).performClick();

        // reset clears the latest dialog, so null after the third start means no hint was shown.
        ShadowDialog.reset();
        startMain();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void startAsksForStorageAndRebuildsThePagerWhenGranted() throws Exception {
        // With both storage permissions denied, the start asks for them with request code 100.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SA_MainActivity main = startMain();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        Object pager = main.pagerAdapter;
        // With one permission still denied, the pager adapter stays the same object.
        main.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(pager, main.pagerAdapter);
        // With both granted, the activity builds a new pager adapter in place of the old one.
        main.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotSame(pager, main.pagerAdapter);
    }

    @Test
    public void backButtonLeavesTheMainScreen() throws Exception {
        SA_MainActivity main = startMain();
        main.backButton.performClick();
        assertTrue(main.isFinishing());
    }
}
