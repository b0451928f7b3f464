/*
 * Settings screen that applies the saved theme, may show the splash interstitial, loads a banner
 * ad and places SettingsFragment in the sa_setting container. onActivityResult handles a directory
 * chosen in a system picker. It reports the path in toasts, lists the directory's files to the
 * log, and creates a folder and a text file inside it through DocumentFile. The back button and
 * the up arrow both leave the screen.
 */
package com.garvonex.appbackupanduninstaller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import unnamed.SettingsFragment;
import unnamed.ThemePrefs;

public class SA_SettingsActivity extends AppCompatActivity {


    public AdView adView;
    public LinearLayout backButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // Only resultCode is checked, not requestCode, so any result that comes back with
        // RESULT_OK runs this code.
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, "Path setting is done ", Toast.LENGTH_SHORT).show();
            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri uri = resultData.getData();

            String u = resultData.getData().getPath();
            File f = new File(u + "/ABCDEF");
            if (!f.exists()) f.mkdirs();
            Toast.makeText(this, "Absolute path " + f.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            Toast.makeText(this, u + "", Toast.LENGTH_SHORT).show();
            // perform operations on the document using its URI.
            DocumentFile pickedDir = DocumentFile.fromTreeUri(this, uri);
            Toast.makeText(this, pickedDir + "", Toast.LENGTH_SHORT).show();
            // listFiles enumerates the picked tree, and each child's name and length go to the
            // debug log with an empty tag.
            DocumentFile[] list = pickedDir.listFiles();
            for (DocumentFile file : list) {
                Log.d("", "Found file " + file.getName() +
                        " with size " + file.length());
            }
            // Both creations go through the tree's DocumentFile. The try-with-resources closes the
            // stream, and failures to open or write are only logged.
            pickedDir.createDirectory("App_Backup_Restore");
            try (OutputStream os = getContentResolver().openOutputStream(pickedDir.createFile("text/plain", "My Novel").getUri())) {
                os.write("A long time ago...".getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemePrefs.getThemeMode(this) == 0)
            setTheme(R.style.AppTheme);
        else
            setTheme(R.style.darkTheme);
        setContentView(R.layout.sa_activity_settings);
        // Same interstitial rule as the main screen: the "isaddshow" extra, a non-null static ad,
        // and an ad that has loaded.
        if (getIntent().hasExtra("isaddshow"))
            if (Splash_Activity.interstitialAd != null)
                if (Splash_Activity.interstitialAd.isAdLoaded())
                    Splash_Activity.interstitialAd.show();


        LinearLayout linearLayout = findViewById(R.id.fb_banner_setting);
        // Built in code like the main screen's banner, here inside fb_banner_setting.
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
        linearLayout.addView(adView);
        adView.loadAd();

        // The platform fragment manager is used here, so SettingsFragment must be a framework
        // fragment. It is added on the first onCreate; a recreated screen gets it back restored.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.sa_setting, new SettingsFragment()).commit();
        backButton = findViewById(R.id.sa_back_setting);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The up arrow finishes the screen, and the item is still passed to the superclass, whose
        // result is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
