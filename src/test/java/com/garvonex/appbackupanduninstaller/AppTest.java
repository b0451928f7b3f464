package com.garvonex.appbackupanduninstaller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ArchivedAppsFragment;
import unnamed.InstalledAppsFragment;

/**
 * What the screen tests share: apps installed into Robolectric's package manager, real APK files
 * made by aapt in the backup folder, and waits for the lists that load off the main thread.
 */
public abstract class AppTest {
    public Application app;
    public File backupDir;
    public ActivityController<SA_MainActivity> mainController;

    @Before
    public void grantStorage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backupDir = new File(Environment.getExternalStorageDirectory(), "App_Backup_Restore");
        // FileProvider caches the folders that it resolved, and each test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a user app whose APK file is a real one, made by aapt. */
    public PackageInfo installApp(String packageName, String label, int versionCode) throws Exception {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        Files.copy(makeApk(packageName, label, versionCode).toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        return info;
    }

    /** A real APK of the package, made by aapt from a manifest, once per build. */
    public static File makeApk(String packageName, String label, int versionCode) throws Exception {
        File made = new File("target/test-apks/" + packageName + "_" + label + "_" + versionCode + ".apk");
        if (!made.exists()) {
            File manifest = new File(made.getPath() + ".d", "AndroidManifest.xml");
            manifest.getParentFile().mkdirs();
            try (FileWriter w = new FileWriter(manifest)) {
                w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                        + packageName + "\" android:versionCode=\"" + versionCode + "\"><application android:label=\""
                        + label + "\"/></manifest>");
            }
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                    "/usr/share/android-framework-res/framework-res.apk", "-F", made.getPath()).inheritIO().start();
            assertTrue("aapt made " + made, aapt.waitFor() == 0);
        }
        return made;
    }

    /** Puts a real APK of the package into the backup folder, named as a backup names it. */
    public File backupApk(String packageName, String label, int versionCode) throws Exception {
        backupDir.mkdirs();
        File apk = new File(backupDir, label + "_v" + versionCode + ".apk");
        Files.copy(makeApk(packageName, label, versionCode).toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return apk;
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public SA_MainActivity startMain() throws InterruptedException {
        mainController = Robolectric.buildActivity(SA_MainActivity.class).setup();
        waitStarted(mainController.get());
        return mainController.get();
    }

    /** Waits until both tabs are made and their lists have loaded. */
    public static void waitStarted(SA_MainActivity main) throws InterruptedException {
        waitFor(() -> main.pagerAdapter.getFragmentAt(1) != null && installed(main).adapter != null
                && archived(main).adapter != null && !loading(main));
    }

    public static boolean loading(SA_MainActivity main) {
        return installed(main).progressBar.getVisibility() == View.VISIBLE
                || archived(main).progressBar.getVisibility() == View.VISIBLE;
    }

    /** Waits until both lists have loaded again after a reload started. */
    public static void waitLoaded(SA_MainActivity main) throws InterruptedException {
        waitFor(() -> !loading(main));
    }

    public static InstalledAppsFragment installed(SA_MainActivity main) {
        return (InstalledAppsFragment) main.pagerAdapter.getFragmentAt(0);
    }

    public static ArchivedAppsFragment archived(SA_MainActivity main) {
        return (ArchivedAppsFragment) main.pagerAdapter.getFragmentAt(1);
    }

    /** Lays the activity's window out at a phone's size, 320 x 470 dp. */
    public static void layOutAsPhone(Activity activity) {
        idle();
        View root = activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        root.measure(View.MeasureSpec.makeMeasureSpec(Math.round(320 * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.round(470 * density), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /** The labels that a list's rows show. */
    public static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.sa_row_label)).getText().toString());
        }
        return labels;
    }
}
