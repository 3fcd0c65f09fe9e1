/*
 * Shows the about screen with a back button that closes it through BaseBackActivity, and the app
 * name plus the installed version name, or the name alone when the package lookup fails.
 */
package com.zenreren.instrumentpracticeteacher;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About the app: its name and version.
 */
public class AboutUsActivity extends BaseBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		((TextView) findViewById(R.id.title)).setText(R.string.about_us);
		findViewById(R.id.back).setOnClickListener(this);
		// The lookup reads the app's own package, so a version name of 2.1 shows as the app name
		// followed by " V2.1".
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version)).setText(getString(R.string.app_name) + " V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			((TextView) findViewById(R.id.version)).setText(R.string.app_name);
		}
	}
}
