package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.garvonex.appbackupanduninstaller.R;

/**
 * The preferences of the settings screen, kept in the default shared preferences where
 * SA_AutoBackupReceiver reads them. The folder entry asks for a folder through the activity, whose
 * onActivityResult handles the pick.
 */
public class SettingsFragment extends PreferenceFragment {
    public static final int PICK_FOLDER = 42;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        findPreference("backupFolder").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getActivity().startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PICK_FOLDER);
                return true;
            }
        });
    }
}
