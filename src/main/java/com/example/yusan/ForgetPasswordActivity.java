/*
 * Resets a forgotten password in two steps. First a phone number is checked and, if the account
 * exists, a verification code is requested. Then the number, a new password and the code are
 * submitted together. Both steps call the service on worker threads and report back through
 * mHandler with a code: 1 starts the resend countdown, 2 only shows a hint, and 3 shows the hint
 * and closes the screen. The countdown relabels and disables the code button once a second, and it
 * is cancelled in onDestroy.
 */
package com.example.yusan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.yusan.myUtils.HintUtils;
import com.example.yusan.myUtils.ServiceExceptionUtlis;
import com.example.yusan.myUtils.StringUtils;
import com.example.yusan.service.UserServiceBiz;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ForgetPasswordActivity extends Activity implements OnClickListener {

	private ImageView iv_forget_password_goback;
	private EditText et_forget_password_telephone;
	private EditText et_forget_password_password;
	private EditText et_forget_password_authcode;
	private Button bt_forget_password_testgetcode;
	private Button bt_forget_password_finish;

	private UserServiceBiz userServiceBiz;
	private String forget_password_telephone;
	private String forget_password_password;
	private String forget_password_authcode;
	/** 倒数计时器 */
	private CountTime countTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_forget_password);
		initView();
		userServiceBiz = new UserServiceBiz();
		// 60000 ms in total with a tick every 1000 ms, so the code button is locked for about a
		// minute after a successful send.
		countTime = new CountTime(60000, 1000);
		
		// Listeners are attached only after countTime and userServiceBiz exist, so neither a
		// handler message nor a worker thread can find them null.
		this.iv_forget_password_goback.setOnClickListener(this);
		this.bt_forget_password_testgetcode.setOnClickListener(this);
		this.bt_forget_password_finish.setOnClickListener(this);

	}

	private void initView() {
		this.iv_forget_password_goback = (ImageView) findViewById(R.id.iv_forget_password_goback);
		this.et_forget_password_telephone = (EditText) findViewById(R.id.et_forget_password_telephone);
		this.et_forget_password_password = (EditText) findViewById(R.id.et_forget_password_password);
		this.et_forget_password_authcode = (EditText) findViewById(R.id.et_forget_password_authcode);
		this.bt_forget_password_testgetcode = (Button) findViewById(R.id.bt_forget_password_testgetcode);
		this.bt_forget_password_finish = (Button) findViewById(R.id.bt_forget_password_finish);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			switch (msg.what) {
			// Only a confirmed send starts the countdown. Failures leave the button usable for an
			// immediate retry.
			case 1:
				/** 开始计时 */
				countTime.start();
				HintUtils.showHint(ForgetPasswordActivity.this, result);
				break;
			case 2:
				HintUtils.showHint(ForgetPasswordActivity.this, result);
				break;
			case 3:
				HintUtils.showHint(ForgetPasswordActivity.this, result);
				ForgetPasswordActivity.this.finish();
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 退出找回密码页面
		case R.id.iv_forget_password_goback:
			this.finish();
			break;

		// 验证码获取
		case R.id.bt_forget_password_testgetcode:
			// Stored in a field, and copied for the worker thread so a later click cannot change
			// the number it checks.
			forget_password_telephone = et_forget_password_telephone.getText()
					.toString().trim();
			// A badly formatted number stops here before any network call is made.
			if (!StringUtils.telephoneMatche(forget_password_telephone)) {
				HintUtils.showHint(this, "手机格式不正确！");
				break;
			}

			final String telephone = forget_password_telephone;
			Thread thread1 = new Thread() {
				@Override
				public void run() {
					try {
						// The account must exist before a code is requested. An unknown number
						// gets its own hint, and no send is attempted.
						boolean isExsitTelephone = userServiceBiz
								.checkPhone(telephone);
						if (isExsitTelephone) {
							boolean isSendMessage = userServiceBiz
									.sendAuthCode(telephone,
											ForgetPasswordActivity.this);
							if (isSendMessage) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "验证码已发送！";
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = "验证码发送失败！";
								mHandler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = "账号不存在！";
							mHandler.sendMessage(msg);
						}
					} catch (ServiceExceptionUtlis e) {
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
						// Every other failure, including runtime exceptions, becomes a general
						// network-error hint so the user always gets a reply.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "网络错误！";
						mHandler.sendMessage(msg);
					}

				};
			};
			thread1.start();
			break;

		case R.id.bt_forget_password_finish:

			forget_password_telephone = et_forget_password_telephone.getText()
					.toString().trim();
			forget_password_password = et_forget_password_password.getText()
					.toString().trim();
			forget_password_authcode = et_forget_password_authcode.getText()
					.toString().trim();

			// Only the phone and password formats are checked here. The code is passed on exactly
			// as typed.
			if (!StringUtils.telephoneMatche(forget_password_telephone)) {
				HintUtils.showHint(this, "手机格式不正确！");
				break;
			}
			if (!StringUtils.passwordMatche(forget_password_password)) {
				HintUtils.showHint(this, "密码格式不正确！");
				break;
			}
			
			Thread thread2 = new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// Phone, new password and code go to the service in one call. True becomes
						// code 3, which closes the screen; false becomes code 2.
						boolean isChanged = userServiceBiz.forgetPasswordFinsh(
								forget_password_telephone,
								forget_password_password,
								forget_password_authcode,
								ForgetPasswordActivity.this);
						System.out.println("=====forgetPasswordFinsh    "
								+ isChanged);
						if (isChanged) {
							// 修改密码成功
							Message msg = new Message();
							msg.what = 3;
							msg.obj = "找回密码成功！";
							mHandler.sendMessage(msg);
						} else {
							// 修改密码失败
							Message msg = new Message();
							msg.what = 2;
							msg.obj = "找回密码失败！";
							mHandler.sendMessage(msg);
						}

					} catch (JSONException e) {
						// Malformed response data gets its own hint. Timeouts and protocol errors
						// are IOExceptions, so they fall to the general network hint below.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "网络数据错误！";
						mHandler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "网络错误！";
						mHandler.sendMessage(msg);
					} catch (ServiceExceptionUtlis e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = e.getMessage();
						mHandler.sendMessage(msg);
					}

				};
			};
			thread2.start();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further onTick and onFinish calls, which would otherwise keep updating the button
		// of a screen that is gone.
		countTime.cancel();
	}

	/** 验证码获取按钮的倒计时 */

	private class CountTime extends CountDownTimer {

		public CountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time, e.g. 42500 ms left shows 42.
			bt_forget_password_testgetcode.setText(millisUntilFinished / 1000
					+ "后重新发送");
			// Set on every tick and undone only in onFinish, so the button stays disabled for the
			// whole countdown.
			bt_forget_password_testgetcode.setClickable(false);
		}

		@Override
		public void onFinish() {
			// Restores the original label and makes the button clickable again once the full
			// minute has run out.
			bt_forget_password_testgetcode.setText("获取验证码");
			bt_forget_password_testgetcode.setClickable(true);
		}
	}

}
