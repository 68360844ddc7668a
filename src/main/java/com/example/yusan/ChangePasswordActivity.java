/*
 * Lets a signed-in user change their password. A tap on the finish button reads the stored phone
 * number and three password fields, and checks them on the UI thread. It then runs the account
 * check and the change on a worker thread. The worker never touches views: it posts a Message
 * whose what selects the outcome and whose obj carries the hint text, and mHandler shows that hint
 * on the main thread.
 */
package com.example.yusan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yusan.myUtils.HintUtils;
import com.example.yusan.myUtils.PrefUtils;
import com.example.yusan.myUtils.ServiceExceptionUtlis;
import com.example.yusan.myUtils.StringUtils;
import com.example.yusan.service.UserServiceBiz;

import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class ChangePasswordActivity extends Activity implements
		OnClickListener {

	private ImageView iv_change_password_goback;
	private TextView tv_change_password;
	private EditText et_change_password_password;
	private EditText et_change_new_password1;
	private EditText et_change_new_password2;
	private Button bt_change_password_finish;
	private UserServiceBiz userServiceBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_change_password);
		initView();
		// Created inside onCreate, before any click can be delivered, so the worker thread always
		// finds a non-null service.
		userServiceBiz = new UserServiceBiz();
	}

	private void initView() {
		this.iv_change_password_goback = (ImageView) findViewById(R.id.iv_change_password_goback);
		this.tv_change_password = (TextView) findViewById(R.id.tv_change_password);
		this.et_change_password_password = (EditText) findViewById(R.id.et_change_password_password);
		this.et_change_new_password1 = (EditText) findViewById(R.id.et_change_new_password1);
		this.et_change_new_password2 = (EditText) findViewById(R.id.et_change_new_password2);
		this.bt_change_password_finish = (Button) findViewById(R.id.bt_change_password_finish);

		this.iv_change_password_goback.setOnClickListener(this);
		this.bt_change_password_finish.setOnClickListener(this);

	}

	/**
	 * Built while the activity is created on the main thread, so its messages are handled where
	 * hints and finish() may be called. Code 1 means success and closes the screen. Code 2 covers
	 * every failure and only shows the hint, leaving the typed text in place for another try.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Every sender in this class puts a String in obj, so this cast holds for both codes.
			String result = (String) msg.obj;
			switch (msg.what) {
			case 1:
				HintUtils.showHint(ChangePasswordActivity.this, result);
				ChangePasswordActivity.this.finish();
				break;

			case 2:
				HintUtils.showHint(ChangePasswordActivity.this, result);
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_change_password_goback:
			this.finish();
			break;

		case R.id.bt_change_password_finish:
			// The number is read from preferences saved under "telephone". If nothing was saved it
			// is null and is passed on to checkPhone unchanged.
			final String telephone = PrefUtils.getString(
					ChangePasswordActivity.this, "telephone", null);
			System.out.println("==========change_password_telephone "
					+ telephone);
			final String change_password_password = et_change_password_password
					.getText().toString().trim();
			final String change_new_password1 = et_change_new_password1
					.getText().toString().trim();
			final String change_new_password2 = et_change_new_password2
					.getText().toString().trim();

			// All three fields must pass the same format check. The first failure shows one hint,
			// and break leaves the switch without starting a thread.
			if (!StringUtils.passwordMatche(change_password_password)
					|| !StringUtils.passwordMatche(change_new_password1)
					|| !StringUtils.passwordMatche(change_new_password2)) {
				HintUtils.showHint(this, "密码格式不正确！");
				break;
			}

			// Only the two new entries are compared. The old password goes to the service exactly
			// as typed.
			if (!change_new_password1.equals(change_new_password2)) {
				HintUtils.showHint(this, "请确认新密码一致！");
				break;
			}

			// Network calls run off the main thread. The values it uses are final locals captured
			// at tap time, so edits made afterwards do not change what is sent.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						// The phone is checked first so that a missing account gets its own hint
						// instead of a generic failure from changePasswordFinish.
						boolean isExsitTelephone = userServiceBiz
								.checkPhone(telephone);
						if (isExsitTelephone) {
							// 账号存在，修改密码
							boolean isChanged = userServiceBiz
									.changePasswordFinish(telephone,
											change_password_password,
											change_new_password1);
							if (isChanged) {
								// 修改密码成功
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "修改密码成功！";
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = "修改密码失败！";
								mHandler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = "账号不存在！";
							mHandler.sendMessage(msg);
						}
					} catch (ServiceExceptionUtlis e) {
						// A service error carries its own message, which is shown to the user as
						// is.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = e.getMessage();
						mHandler.sendMessage(msg);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "服务器连接超时！";
						mHandler.sendMessage(msg);
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "服务器响应超时！";
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						// Any other exception, including runtime ones, ends here as a general
						// network-error hint, so the worker never stops without the user seeing a
						// message.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "网络错误！";
						mHandler.sendMessage(msg);
					}

				}
			});
			thread.start();
			break;
		}
	}
}
