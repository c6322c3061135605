/*
 * Shows a full-width pop-up menu at the bottom of a BaseActivity, where each button dismisses the
 * pop-up and then starts another activity. The constructor inflates the layout, wires key handling
 * and all eight click listeners, and takes the activity's first content child as the anchor.
 * showAtBottom then places the window above any on-screen navigation bar. All listeners share the
 * stored activity reference, and the account button picks its target from AppState.loggedIn at
 * click time.
 */
package app.naming;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelvodex.zyscqm.AboutActivity;
import com.pelvodex.zyscqm.BaseActivity;
import com.pelvodex.zyscqm.HelpActivity;
import com.pelvodex.zyscqm.LoginActivity;
import com.pelvodex.zyscqm.LoginedActivity;
import com.pelvodex.zyscqm.PingActivity;
import com.pelvodex.zyscqm.R;
import com.pelvodex.zyscqm.RegActivity;
import com.pelvodex.zyscqm.RegSmActivity;
import com.pelvodex.zyscqm.SetupActivity;
import com.pelvodex.zyscqm.XiaoActivity;

public class MenuPopup extends PopupWindow {
	
    public MenuPopup(BaseActivity activity) {
        super(activity);
        this.activity=activity;
        // The activity's content view must already be set; with no child, getChildAt(0) gives null
        // and showAtBottom has no anchor.
        anchorView=((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        
        View contentView=LayoutInflater.from(activity).inflate(R.layout.popup_menu,null);
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable window is needed for key events to reach the content view's listener below.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view itself must take focus, or its OnKeyListener never sees BACK or MENU.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v,int keyCode,KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_MENU||keyCode==KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                // Returning false leaves the event unconsumed, so other handlers still receive it
                // after the dismiss.
                return false;
            }
        });
        setAnimationStyle(R.style.PopupAnimationBottom);
        update();
        // Each id in popup_menu must be a Button, since the result is assigned to a Button field.
        btnShou=contentView.findViewById(R.id.btnShou);
        btnReg=contentView.findViewById(R.id.btnReg);
        btnHelp=contentView.findViewById(R.id.btnHelp);
        btnSettings=contentView.findViewById(R.id.btnSettings);
        btnAbout=contentView.findViewById(R.id.btnAbout);
        btnAccount=contentView.findViewById(R.id.btnAccount);
        btnXiao=contentView.findViewById(R.id.btnXiao);
        btnPing=contentView.findViewById(R.id.btnPing);
        btnShou.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The pop-up is closed before the next activity starts, and every listener
                    // here follows the same order.
                    dismiss();
                    Intent in=new Intent();
                    in.setClass(MenuPopup.this.activity,RegSmActivity.class);
                    MenuPopup.this.activity.startActivity(in);
                }
            });
        btnReg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    Intent in=new Intent();
                    in.setClass(MenuPopup.this.activity,RegActivity.class);
                    MenuPopup.this.activity.startActivity(in);
                }
            });
        btnHelp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    Intent in=new Intent();
                    in.setClass(MenuPopup.this.activity,HelpActivity.class);
                    MenuPopup.this.activity.startActivity(in);
                }
            });
		btnSettings.setOnClickListener(new View.OnClickListener(){public void onClick(View p1){dismiss();Intent in=new Intent();in.setClass(activity,SetupActivity.class);
		activity.startActivity(in);}});
		
        btnAbout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    Intent in=new Intent();
                    in.setClass(MenuPopup.this.activity,AboutActivity.class);
                    MenuPopup.this.activity.startActivity(in);
                }
            });
		// loggedIn is read at each click, so a login made after the menu was built is honoured.
		btnAccount.setOnClickListener(new View.OnClickListener(){public void onClick(View p1){dismiss();if(AppState.loggedIn){Intent in=new Intent();
		in.setClass(activity,LoginedActivity.class);activity.startActivity(in);}else{Intent in=new Intent();in.setClass(activity,LoginActivity.class);
		activity.startActivity(in);}}});
        btnPing.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    Intent in=new Intent();
                    in.setClass(MenuPopup.this.activity,PingActivity.class);
                    MenuPopup.this.activity.startActivity(in);
                }
            });
		
		btnXiao.setOnClickListener(new View.OnClickListener(){public void onClick(View p1){dismiss();Intent in=new Intent();in.setClass(activity,
		XiaoActivity.class);activity.startActivity(in);}});
	}
    public BaseActivity activity;
    public View anchorView;
    public Button btnShou,btnReg,btnHelp,btnSettings,btnAbout,btnAccount,btnXiao,btnPing;
    public void showAtBottom() {
        // An early return keeps a second call from showing the window again while it is up.
        if(isShowing()) {
            return;
        }
        int inset=0;
        boolean hasMenuKey=false;
        // If the method is missing at runtime, the flag stays false, which leans toward adding the
        // bar inset.
        try {
            hasMenuKey=ViewConfiguration.get(activity).hasPermanentMenuKey();
        } catch(NoSuchMethodError ignored) {}
        boolean hasBackKey=false;
        try {
            hasBackKey=KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        } catch(NoSuchMethodError ignored) {}
        // no hardware keys means an on-screen navigation bar to keep clear of
        boolean needNav=!hasMenuKey&&!hasBackKey;
        if(needNav) {
            Resources res=activity.getResources();
            // The bar height is looked up from the platform's own dimension resources by name.
            int resourceId=res.getIdentifier("navigation_bar_height","dimen","android");
            inset=res.getDimensionPixelSize(resourceId);
        }
        int paddingDp=60;
        // Converts 60 dp to pixels rounded to nearest, e.g. density 2.0 gives 120.5, which
        // truncates to 120.
        int dy=(int)(paddingDp*this.activity.getResources().getDisplayMetrics().density+0.5f);
        // With Gravity.BOTTOM the y value lifts the window off the screen bottom, e.g. a 96 px bar
        // plus 120 gives 216 px.
        showAtLocation(anchorView,Gravity.BOTTOM,0,inset+dy);
    }
	
}
