/*
 * Hosts the nickname generator fragment in xiaoFrame, with a back button that finishes the screen.
 * The fragment is added only on first creation; after recreation the restored one is looked up
 * instead. On destroy, its state and isRuning fields are zeroed.
 */
package com.pelvodex.zyscqm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.naming.NameGeneratorFragment;

public class XiaoActivity extends BaseActivity {

	public NameGeneratorFragment generatorFragment;
	public Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiao);

		backButton = findViewById(R.id.btnTopBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XiaoActivity.this.currentActivity.finish();
			}
		});

		// A saved state means the fragment manager restores the fragment itself, and adding it
		// again would stack a second one.
		if (savedInstanceState == null) {
			generatorFragment = new NameGeneratorFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.xiaoFrame, generatorFragment).commit();
		} else {
			generatorFragment = (NameGeneratorFragment) getSupportFragmentManager()
					.findFragmentById(R.id.xiaoFrame);
		}
	}

	@Override
	public void onDestroy() {
		// 离开时停止生成小名的线程
		if (generatorFragment != null) {
			generatorFragment.state = 0;
			generatorFragment.isRuning = 0;
		}
		super.onDestroy();
	}
}
