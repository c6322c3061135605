/*
 * Shows the logged-in member's name and session end time from AppState and offers password change,
 * logout and exit. Logout asks for confirmation, clears the session fields in AppState and returns
 * to LoginActivity. Exit sets AppState.returnToHome before closing, while back closes without
 * setting it.
 */
package com.pelvodex.zyscqm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.naming.AppState;
import app.util.TextBuilder;

public class LoginedActivity extends BaseActivity {
    
	public TextView welcomeText;
	public TextView expireText;
	public Button changePwdButton;
	public Button logoutButton;
	public Button exitButton;
	public Button backButton;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logined);
        
        welcomeText = (TextView) findViewById(R.id.welcomeText);
        expireText = (TextView) findViewById(R.id.expireText);
        changePwdButton = (Button) findViewById(R.id.changePwdButton);
        logoutButton = (Button) findViewById(R.id.logoutButton);
        exitButton = (Button) findViewById(R.id.exitButton);
        backButton = (Button) findViewById(R.id.btnTopBack);
        
        welcomeText.setText(TextBuilder.newBuilder("欢迎您，")
        		.append(AppState.username).toString());
        // Shows the expiry set at login, which is the moment of login itself when the server's
        // date could not be parsed.
        expireText.setText(TextBuilder.newBuilder("至 ")
        		.append(DateFormat.format("yyyy-MM-dd kk:mm:ss", AppState.expireDate))
        		.append(" 结束").toString());
        
        backButton.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 				LoginedActivity.this.currentActivity.finish();
 			}
 		});
        
        // ChgActivity opens on top of this screen, which stays open for returning to.
        changePwdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginedActivity.this, ChgActivity.class);
				LoginedActivity.this.startActivity(intent);
			}
		});
        
        logoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退出登录确认  
	            AlertDialog.Builder builder = new AlertDialog.Builder(LoginedActivity.this);  
	            builder.setTitle("退出会员登录");  
	            builder.setMessage("是否确定要退出会员登录?");  
	            // Only the positive button clears the session; the negative button has no listener
	            // and just closes the dialog.
	            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int whichButton) {  
	                    // This resets the live session only, leaving savedUser, savedPwd and the
	                    // stored auto-login row untouched; validMinutes returns to the same 60
	                    // used by the login fallback.
	                    AppState.loggedIn = false;
	                    AppState.username = "";
	                    AppState.password = "";
	                    AppState.validMinutes = 60;
	                    AppState.counter1 = 0;
	                    AppState.counter2 = 0;
	                    AppState.counter3 = 0;
	                   
	                    Intent intent = new Intent();
	    				intent.setClass(LoginedActivity.this, LoginActivity.class);
	    				LoginedActivity.this.startActivity(intent);
	    				// This screen is finished so that back from the login screen does not
	    				// return to a logged-out member view.
	    				LoginedActivity.this.finish();
	                }  
	            });  
	            builder.setNegativeButton("不退出", null);  
	            builder.show();
			}
		});
        
        exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before finishing, which is the only difference from the back
				// button's handler.
				AppState.returnToHome = true;
				LoginedActivity.this.currentActivity.finish();
			}
		});
    }
}
