/*
 * Hosts the two-tab main screen, with Installed and Archived app lists in a ViewPager. It also has
 * a banner ad, back, settings and theme buttons, a hint dialog and a storage permission request.
 * setupPager builds the pager adapter; it runs after every resume and again once permissions are
 * granted, so pagerAdapter is replaced each time. The adapter records each fragment's tag as it is
 * instantiated, which lets the AppListHost refresh calls find the live fragments in the
 * FragmentManager. Changing the theme stores the new mode and restarts the activity so that
 * onCreate applies it.
 */
package com.garvonex.appbackupanduninstaller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import unnamed.AppListHost;
import unnamed.ArchivedAppsFragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.InstalledAppsFragment;
import unnamed.PrefUtils;
import unnamed.ThemePrefs;

public class SA_MainActivity extends AppCompatActivity
        implements TabLayout.OnTabSelectedListener, AppListHost {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SectionsPagerAdapter pagerAdapter;
    public int requestCode = 345;
    public LinearLayout settingsButton;
    public LinearLayout backButton;
    public LinearLayout themeButton;
    public AdView adView;

    /**
     * Static hook used by the theme button's listener; it only forwards to toggleTheme.
     */
    public static void onThemeButtonClicked(SA_MainActivity mainActivity) {
        mainActivity.toggleTheme();
    }

    /**
     * OK stores the checkbox state under "dont_show_hint_dialog", which onCreate reads with a
     * default of false, so the dialog returns on each start until it is closed with the box
     * ticked.
     */
    public final void showHintDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.sa_dont_show_checkbox,
                null);
        dialog.setView(dialogView);
        Button button = dialogView.findViewById(R.id.sa_btn_hint_okay);
        final AppCompatCheckBox checkBox = dialogView.findViewById(R.id.sa_dont_show_again_check);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefUtils.putBoolean(getApplicationContext(), checkBox.isChecked(), "dont_show_hint_dialog");
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    /**
     * Each call attaches a new adapter built on the support fragment manager and registers this
     * activity as a tab listener.
     */
    public final void setupPager() {
        viewPager.setVisibility(View.VISIBLE);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.addOnTabSelectedListener(this);
    }


    /**
     * Expects the Installed page to have been instantiated, because getFragmentAt returns null
     * until a tag is recorded for position 0.
     */
    @Override
    public void refreshInstalled() {
        ((InstalledAppsFragment) pagerAdapter.getFragmentAt(0)).refresh();
    }

    /**
     * Same lookup for the Archived page at position 1, which is refreshed with refreshList.
     */
    @Override
    public void refreshArchived() {
        ((ArchivedAppsFragment) pagerAdapter.getFragmentAt(1)).refreshList();
    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab != null) {
            switch (tab.getPosition()) {
                case 0:
                    pagerAdapter.getFragmentAt(0);
                    break;
                case 1:
                    pagerAdapter.getFragmentAt(1);
                    break;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemePrefs.getThemeMode(this) == 0)
            setTheme(R.style.AppTheme);
        else
            setTheme(R.style.darkTheme);
        setContentView(R.layout.sa_activity_main);

        // The interstitial loaded by Splash_Activity is shown only when the starting intent
        // carries "isaddshow", the static ad exists and it has finished loading.
        if (getIntent().hasExtra("isaddshow"))
            if (Splash_Activity.interstitialAd != null)
                if (Splash_Activity.interstitialAd.isAdLoaded())
                    Splash_Activity.interstitialAd.show();

        if (!PrefUtils.getBoolean(this, "dont_show_hint_dialog", false))
            showHintDialog();
        LinearLayout linearLayout = findViewById(R.id.fb_banner_main);
        // The banner is created in code with the fb_banner placement string and added to the
        // fb_banner_main container before it loads.
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
        linearLayout.addView(adView);
        adView.loadAd();
        backButton = findViewById(R.id.sa_back_main);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        settingsButton = findViewById(R.id.sa_setting_);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SA_MainActivity.this, SA_SettingsActivity.class);
                // Marks the launch so that the settings screen applies the same interstitial rule.
                i.putExtra("isaddshow", "isaddshow");
                startActivity(i);

            }
        });
        themeButton = findViewById(R.id.sa_theme);
        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SA_MainActivity.onThemeButtonClicked(SA_MainActivity.this);
            }
        });
        viewPager = findViewById(R.id.sa_viewPager);
        tabLayout = findViewById(R.id.sa_tabLayout);
        // Tabs take their titles from getPageTitle of the adapter that setupPager attaches later.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        // The indicator height is in pixels; the selected tab's text is white and the others use
        // tab_text.
        tabLayout.setSelectedTabIndicatorHeight(8);
        tabLayout.setTabTextColors(getResources().getColor(R.color.tab_text),
                getResources().getColor(R.color.white));
        // The backup folder is on external storage; a grant answers in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    /**
     * Runs on every resume, so each return to the screen rebuilds the pager adapter.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        setupPager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 100 from onCreate is handled. The result is true only if the array is
        // non-empty and every entry is granted: {GRANTED, DENIED} stops at the second entry with
        // false, and an empty array leaves false.
        if (requestCode == 100) {
            boolean result = false;
            for (int grantResult : grantResults) {
                result = grantResult == PackageManager.PERMISSION_GRANTED;
                if (!result) break;
            }
            if (result) setupPager();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Starts a new SA_MainActivity and finishes this one, so the new instance runs onCreate with
     * the theme stored at that moment.
     */
    public final void restartActivity() {
        Intent mIntent = new Intent(getApplicationContext(), SA_MainActivity.class);
        startActivity(mIntent);
        finish();
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    public final void toggleTheme() {
        // Mode 0 becomes 1 and any other value becomes 0, matching the light/dark choice in
        // onCreate.
        ThemePrefs.setThemeMode(this, ThemePrefs.getThemeMode(this) == 0 ? 1 : 0);
        restartActivity();
    }


    /**
     * Fixed two-page adapter: position 0 is InstalledAppsFragment titled Installed, and position 1
     * is ArchivedAppsFragment titled Archived. It keeps the FragmentManager and a map from
     * position to tag so that pages can be looked up later.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public HashMap<Integer, String> fragmentTags = new HashMap<>();
        public FragmentManager fragmentManager;

        public SectionsPagerAdapter(FragmentManager fm, Context ctx) {

            super(fm);
            this.fragmentManager = fm;
        }


        @Override
        public int getCount() {
            return 2;
        }

        /**
         * The superclass returns either the fragment the manager already holds or one made by
         * getItem; either way its tag is stored for this position, overwriting any earlier one.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object o = super.instantiateItem(container, position);
            if (o instanceof Fragment) {
                fragmentTags.put(position, ((Fragment) o).getTag());
            }
            return o;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return InstalledAppsFragment.newInstance(1);

                case 1:
                    return ArchivedAppsFragment.newInstance(2);

                // Not reached through the pager, since getCount is 2.
                default:
                    return null;
            }
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Installed";
                case 1:
                    return "Archived";
            }
            return null;
        }

        /**
         * Returns null for a position never seen by instantiateItem; otherwise it asks the
         * fragment manager by the stored tag, which also gives null if no fragment has that tag.
         */
        public Fragment getFragmentAt(int position) {
            String tag = this.fragmentTags.get(position);
            if (tag == null) {
                return null;
            } else {
                return this.fragmentManager.findFragmentByTag(tag);
            }
        }
    }


}
