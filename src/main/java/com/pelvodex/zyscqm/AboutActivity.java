/*
 * Shows the installed app version and closes when the top back button is pressed.
 */
package com.pelvodex.zyscqm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.naming.AppState;

public class AboutActivity extends BaseActivity {

	public TextView versionText;
	public Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		versionText = findViewById(R.id.versionText);
		backButton = findViewById(R.id.btnTopBack);

		// getVersion returns an empty string when the package cannot be found, which leaves only
		// the label.
		versionText.setText("版本：" + AppState.getVersion(this));

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// currentActivity is the screen last resumed, which is this one while its button
				// can be pressed.
				AboutActivity.this.currentActivity.finish();
			}
		});
	}
}
