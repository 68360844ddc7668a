package com.example.yusan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.example.yusan.myUtils.PrefUtils;

public class SplashActivity extends Activity {
	RelativeLayout rl_root;

	// 闪屏界面的主线程
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// 新建子线程，停留2秒后再进行跳转
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// This runs on a background thread, so the two-second pause does not block the
					// main thread. If the sleep is interrupted, or back closed the splash, no jump happens.
					Thread.sleep(2000);
					if (!isFinishing()) jumpNextPage();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	// 根据sharedpreferences中的值决定跳转的页面
	private void jumpNextPage() {
		//检查sp中是否有值
		boolean is_guide = PrefUtils.getGuideBoolean(this, "user_guide", false);//是否进入过导航页
		boolean is_login = PrefUtils.getUserBoolean(this, "user_login", false);//是否登录过
		// Only these three branches are possible, so exactly one screen is started before
		// finish().
		if (is_guide && is_login) {// 如果已经进入过导航页面且已登录成功则直接进入主页
			Intent intent_main = new Intent(this, MainActivity.class);
			startActivity(intent_main);
		}else if (is_guide && !is_login) {//否则，如果已经进入过引导页，但是未登录成功，则进入登录页
			Intent intent_login = new Intent(this, LoginActivity.class);
			startActivity(intent_login);
		}else if(!is_guide) {
			Intent intent_guide = new Intent(this, GuideActivity.class);
			startActivity(intent_guide);
		}
		
		finish();
	}
}
