/*
 * Settings screen that shows the saved nickname and phone number and links to the nickname and
 * password change screens. onResume rereads both values from SP each time the screen comes to the
 * front, so a nickname saved by NickNameActivity appears on return. The exit icon clears SP, opens
 * LoginActivity, and finishes both MainActivity and this activity.
 */
package com.example.yusan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yusan.myUtils.PrefUtils;

/**该页面用于使用者的一些设置等操作*/
public class ManageActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_manage_user;
	private TextView tv_manage_user;
	private ImageView iv_manage_goback;
	private ImageView iv_exit_manage;
	private LinearLayout ll_change_password;
	
	/**显示用户的手机号*/
	private TextView manage_ll_tv_telephone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manage);
		initView();
		
	}

	/**
	 * Reading here rather than in onCreate refreshes the labels after a child screen finishes. A
	 * missing key gives null, and the label then shows empty text.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String nickname = PrefUtils.getString(ManageActivity.this, "nickname", null);
		String telephone = PrefUtils.getString(ManageActivity.this, "telephone", null);
		tv_manage_user.setText(nickname);
		manage_ll_tv_telephone.setText(telephone);
	}

	private void initView() {
		tv_manage_user = (TextView) findViewById(R.id.tv_manage_user);
		iv_manage_goback = (ImageView) findViewById(R.id.iv_manage_goback);
		iv_exit_manage = (ImageView) findViewById(R.id.iv_exit_manage);
		ll_manage_user = (LinearLayout) findViewById(R.id.ll_manage_user);
		ll_change_password = (LinearLayout) findViewById(R.id.ll_change_password);
		manage_ll_tv_telephone = (TextView) findViewById(R.id.manage_ll_tv_telephone);
		tv_manage_user.setOnClickListener(this);
		iv_manage_goback.setOnClickListener(this);
		iv_exit_manage.setOnClickListener(this);
		ll_manage_user.setOnClickListener(this);
		ll_change_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_manage_goback:
			finish();
			break;
		case R.id.ll_manage_user:
			//跳到昵称修改界面
			intent = new Intent(ManageActivity.this, NickNameActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_change_password:
			//跳到密码修改界面
			Intent i = new Intent(ManageActivity.this,ChangePasswordActivity.class);
			startActivity(i);
			break;

		case R.id.iv_exit_manage:
			// Clearing all of SP also removes the user_login flag, so LoginActivity will not
			// prefill its inputs.
			PrefUtils.clear(ManageActivity.this);//干脆用删除SP的方法
			//跳回到登入界面
			intent = new Intent(ManageActivity.this, LoginActivity.class);
			startActivity(intent);
			//销毁掉首页
			MainActivity.instance.finish();
			finish();
			break;
		default:
			break;
		}
	}
}
