/*
 * Shows the help layout and closes the screen when its top back button is pressed.
 */
package com.pelvodex.zyscqm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class HelpActivity extends BaseActivity {
    
	
	public Button backButton;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        
        backButton = (Button) HelpActivity.this.findViewById(R.id.btnTopBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen through the currentActivity reference inherited from
				// BaseActivity, not through this directly.
				HelpActivity.this.currentActivity.finish();
			}
		});
    }
}
