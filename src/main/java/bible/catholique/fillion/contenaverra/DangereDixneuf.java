/*
 * Shows the settings fragment as the activity's whole content.
 */
package bible.catholique.fillion.contenaverra;

import android.os.Bundle;

import app.settings.SettingsFragment;
import bible.catholique.fillion.BaseActivity;

/**
 * The settings screen: hosts SettingsFragment.
 */
public class DangereDixneuf extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start; after a rebuild such as recreate() the fragment manager restores
        // the fragment itself, and replacing it would make a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
