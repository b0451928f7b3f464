/*
 * Runs the launch path end to end. It installs two apps and puts one backup APK in place, builds
 * the splash screen and checks the intent that it starts. It then builds the main screen from that
 * intent and waits for both lists to load. Finally it prints each tab's rows, checks their labels,
 * and lays the window out at phone size to check that the list and the backup button fit.
 */
package com.garvonex.appbackupanduninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher opens the main screen, which shows both tabs with their lists. Run alone
 * (README), it prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void splashOpensTheMainScreenWithBothListsFilled() throws Exception {
        installApp("com.example.notes", "Notes", 3);
        installApp("com.example.camera", "Camera", 7);
        backupApk("com.example.chess", "Chess", 2);

        // setup runs onCreate, which starts the main screen and finishes at once, so the next
        // started activity and isFinishing can be read right after.
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SA_MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("isaddshow") && splash.isFinishing() && Splash_Activity.interstitialAd != null);

        // Built from the captured intent, so the main screen gets the isaddshow extra just as a
        // real launch would.
        SA_MainActivity main = Robolectric.buildActivity(SA_MainActivity.class, next).setup().get();
        waitStarted(main);
        System.out.println("Main screen tabs: " + main.tabLayout.getTabAt(0).getText() + " | " + main.tabLayout.getTabAt(1).getText());
        ListView[] lists = {installed(main).listView, archived(main).listView};
        for (int tab = 0; tab < 2; tab++) {
            System.out.println(main.tabLayout.getTabAt(tab).getText() + ":");
            for (int row = 0; row < lists[tab].getAdapter().getCount(); row++) {
                unnamed.AppListItem app = (unnamed.AppListItem) lists[tab].getAdapter().getItem(row);
                System.out.println("  " + app.label + " (" + app.packageName + ")" + (app.status == null ? "" : " - " + app.status));
            }
        }
        assertEquals("Installed", main.tabLayout.getTabAt(0).getText());
        assertEquals("Archived", main.tabLayout.getTabAt(1).getText());
        // The installed list is only checked for these two labels, while the archived list must
        // equal exactly the one backup put in place.
        assertTrue(labels(lists[0]).containsAll(Arrays.asList("Notes", "Camera")));
        List<String> archivedLabels = labels(lists[1]);
        assertEquals(Arrays.asList("Chess"), archivedLabels);

        // At a phone's size the installed list shows its rows, with the BACKUP button below them.
        layOutAsPhone(main);
        View backup = installed(main).backupButton;
        // A child count equal to the adapter's count means every row was laid out within the
        // phone's height.
        assertTrue(main.viewPager.getHeight() > 0 && lists[0].getHeight() > 0 && lists[0].getChildCount() == lists[0].getAdapter().getCount());
        assertTrue(backup.isShown() && backup.getHeight() > 0 && backup.getBottom() <= main.viewPager.getHeight());
    }
}
