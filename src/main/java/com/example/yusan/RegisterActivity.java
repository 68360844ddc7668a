/*
 * Runs the sign-up screen. Tapping the get-code button checks the phone format, then on a worker
 * thread checks that the number is unused and asks for a verification code. Tapping finish checks
 * the phone and password formats, then on a worker thread checks the code and registers. Worker
 * threads never touch views. They post a Message to mHandler instead: what 1 shows a hint, 2
 * starts the resend countdown and shows a hint, and 3 shows a hint, opens the login screen and
 * closes this one.
 */
package com.example.yusan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.example.yusan.myUtils.HintUtils;
import com.example.yusan.myUtils.ServiceExceptionUtlis;
import com.example.yusan.myUtils.StringUtils;
import com.example.yusan.service.UserServiceBiz;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private ImageButton ib_goback;
	private Button bt_register_testgetcode;
	private Button bt_finish;
	private EditText et_register_telephone;
	private EditText et_register_password;
	private EditText et_authcode;
	/**
	 * Created in onCreate, started only when a what-2 message arrives, and cancelled in onDestroy.
	 */
	private CountTime countTime;
	private UserServiceBiz userServiceBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		userServiceBiz = new UserServiceBiz();
		// Runs for 60000 ms in total and ticks every 1000 ms; onTick divides by 1000 with integer
		// division, so 42500 ms left shows 42.
		countTime = new CountTime(60000,1000);
		// Must run before the listeners are attached, because the view fields stay null until
		// initView assigns them.
		initView();
		ib_goback.setOnClickListener(this);
		bt_register_testgetcode.setOnClickListener(this);
		bt_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_goback:
			finish();
			break;
		case R.id.bt_register_testgetcode:
			// Read on the UI thread and captured as final, so the worker thread uses this snapshot
			// and not the live EditText.
			final String telephone1= et_register_telephone.getText().toString().trim();
			if (StringUtils.telephoneMatche(telephone1)) {
				// Runs the blocking service calls off the main thread; every outcome, success or
				// failure, becomes a Message for mHandler.
				Thread thread1 = new Thread(){
					public void run() {
						try {
							// A code is requested only when checkPhone returns false, meaning the
							// number is not yet taken.
							boolean isExits = userServiceBiz.checkPhone(telephone1);
							if (!isExits) {
								Message msg1 = new Message();
								msg1.what = 1;
								msg1.obj = "此手机号可用！";
								// Posted before the send attempt, so a successful request shows
								// two hints in a row.
								mHandler.sendMessage(msg1);
								boolean result = userServiceBiz.sendAuthCode(telephone1, RegisterActivity.this);
								if (result) {
									//验证码发送成功，发送到指定手机
									Message msg = new Message();
									// what 2 is the only code that starts the countdown, so the
									// button is locked only after a code was actually sent.
									msg.what = 2;
									msg.obj = "验证码已发送！";
									mHandler.sendMessage(msg);
								}else {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = "验证码发送失败！";
									mHandler.sendMessage(msg);
								}
							}else {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "用户已存在！";
								mHandler.sendMessage(msg);
							}
						} catch (ServiceExceptionUtlis e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = e.getMessage();
							mHandler.sendMessage(msg);
						}catch (ClientProtocolException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = "服务器连接超时！";
							mHandler.sendMessage(msg);
						}
						catch (SocketTimeoutException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = "服务器响应超时！";
							mHandler.sendMessage(msg);
						}
						catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = "网络错误！";
							mHandler.sendMessage(msg);
						}
					}
				};
				thread1.start();
				
			}else {
				HintUtils.showHint(this, "手机格式不正确！");
			}
			break;
		case R.id.bt_finish:
			final String telephone = et_register_telephone.getText().toString().trim();
			final String password = et_register_password.getText().toString().trim();
			final String authcode = et_authcode.getText().toString().trim();
			// The phone is checked first and only the first failure is hinted; the code itself is
			// not format-checked here.
			if (!StringUtils.telephoneMatche(telephone)) {
				HintUtils.showHint(this, "手机格式不正确！");
			}else if (!StringUtils.passwordMatche(password)) {
				HintUtils.showHint(this, "密码格式不正确！");
			}else {
				Thread thread = new Thread(){
					public void run() {
						super.run();
						try {
							boolean isValid = userServiceBiz.checkAuthcode(authcode, RegisterActivity.this);
							if (isValid) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "验证码有效！";
								mHandler.sendMessage(msg);
								// Registration is attempted only after checkAuthcode returned
								// true, and the same code is sent again with it.
								boolean result = userServiceBiz.RegisterFinsh(telephone, password, authcode);
								if (result) {
									//注册成功
									Message msg1 = new Message();
									// what 3 is the only code that leaves for the login screen.
									msg1.what = 3;
									msg1.obj = "注册成功！";
									mHandler.sendMessage(msg1);
								}else {
									Message msg1 = new Message();
									msg1.what = 1;
									msg1.obj = "注册失败！";
									mHandler.sendMessage(msg1);
								}
							}else {
								//验证码无效
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "验证码无效！";
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg1 = new Message();
							msg1.what = 1;
							msg1.obj = "网络数据错误！";
							mHandler.sendMessage(msg1);
						}
						catch (IOException e) {
							e.printStackTrace();
							Message msg1 = new Message();
							msg1.what = 1;
							msg1.obj = "网络错误！";
							mHandler.sendMessage(msg1);
						}catch (ServiceExceptionUtlis e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = e.getMessage();
							mHandler.sendMessage(msg);
						}
					}
				};
				thread.start();
			}
			break;
		}
		
	}

	private void initView() {
		ib_goback = (ImageButton) findViewById(R.id.ib_goback);
		bt_register_testgetcode = (Button) findViewById(R.id.bt_register_testgetcode);
		et_register_telephone = (EditText) findViewById(R.id.et_register_telephone);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		et_authcode = (EditText) findViewById(R.id.et_authcode);
		bt_finish = (Button) findViewById(R.id.bt_finish);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage may touch views. Every sender in this file puts a String in obj.
	 */
	@SuppressLint("HandlerLeak")
	private  Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			case 1:
				HintUtils.showHint(RegisterActivity.this, result);
				break;
			case 2:
				countTime.start();
				HintUtils.showHint(RegisterActivity.this, result);
				break;
			case 3:
				HintUtils.showHint(RegisterActivity.this, result);
				startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
				finish();
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick no longer updates the button once the activity is gone.
		countTime.cancel();
	}
	
	private class CountTime extends CountDownTimer{
		public CountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is set to false on every tick; onFinish restores the label and makes
			// the button clickable again.
			bt_register_testgetcode.setText(millisUntilFinished/1000+"后重新发送");
			bt_register_testgetcode.setClickable(false);
		}

		@Override
		public void onFinish() {
			bt_register_testgetcode.setText("获取验证码");
			bt_register_testgetcode.setClickable(true);
		}
		
	}

}
