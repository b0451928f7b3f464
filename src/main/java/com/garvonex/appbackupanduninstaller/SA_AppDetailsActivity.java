/*
 * Shows details for one installed package, named by the "package_name" extra. The screen has a
 * header with the package's icon, its label as the toolbar title, a divided list of rows built
 * from AppInfo.getAllInfo(), and a button that launches the app. The saved theme is applied before
 * the layout is inflated. Leaving by the back key or the up arrow plays the same fade transition.
 */
package com.garvonex.appbackupanduninstaller;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import unnamed.AppDetailsAdapter;
import unnamed.AppInfo;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import unnamed.ThemePrefs;

public class SA_AppDetailsActivity extends AppCompatActivity {

    public String packageName;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the fade replaces the default exit animation of the finishing
        // activity.
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme must run before setContentView; mode 0 selects the light AppTheme and any other
        // value selects the dark theme.
        if (ThemePrefs.getThemeMode(this) == 0)
            setTheme(R.style.AppTheme);
        else
            setTheme(R.style.darkTheme);
        setContentView(R.layout.sa_activity_app_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getStringExtra yields null when the extra is absent; every lookup below uses this value.
        packageName = getIntent().getStringExtra("package_name");
        final PackageManager pm = getPackageManager();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        ImageView headerImage = findViewById(R.id.image_view_header);
        FloatingActionButton fab = findViewById(R.id.fab);
        RecyclerView rvInfo = findViewById(R.id.sa_rv_app_detail);
        rvInfo.setLayoutManager(new LinearLayoutManager(this));
        rvInfo.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        AppInfo appInfo = new AppInfo(this, packageName);
        // The rows come from AppInfo, separately from the PackageManager lookups below, so the
        // list is filled even when those lookups fail.
        rvInfo.setAdapter(new AppDetailsAdapter(appInfo.getAllInfo()));

        // If the package is not found, the exception is only logged and the remaining header steps
        // are skipped, so the title can stay unchanged.
        try {
            Drawable appIcon = pm.getApplicationIcon(packageName);
            headerImage.setImageDrawable(appIcon);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)));
            }


        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a fresh AppInfo with the application context from the current
                // packageName field.
                new AppInfo(getApplicationContext(), packageName).launchApp(getApplicationContext());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow finishes the screen with the same fade as the back key; any
            // other item goes to the superclass.
            case android.R.id.home:
                // finish
                finish();
                overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
                return true;


        }
        return super.onOptionsItemSelected(item);
    }
}
