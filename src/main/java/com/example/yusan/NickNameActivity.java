/*
 * Lets the user change the nickname. The finish button reads the trimmed text and calls
 * UserServiceBiz.changeNickName on a worker thread. The worker sends mHandler what 1 on success,
 * or what 2 with a message. On success the handler saves the nickname to SP, where
 * ManageActivity's onResume reads it, then shows a hint and closes. On failure it only shows the
 * hint and keeps the screen open for another try.
 */
package com.example.yusan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.yusan.myUtils.HintUtils;
import com.example.yusan.myUtils.PrefUtils;
import com.example.yusan.myUtils.ServiceExceptionUtlis;
import com.example.yusan.service.UserServiceBiz;

import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

/**该页面用于修改用户的昵称*/
public class NickNameActivity extends Activity implements View.OnClickListener{

	private ImageView iv_nickname_goback;
	private EditText et_nickname;
	private UserServiceBiz userServiceBiz;
	/**
	 * Set on each finish tap, then read by the worker thread for the request and by mHandler when
	 * saving to SP.
	 */
	private String nickname;
	private Button bt_nickname_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nick_name);
		initView();
		
		userServiceBiz = new UserServiceBiz();
	}

	private void initView() {
		iv_nickname_goback = (ImageView) findViewById(R.id.iv_nickname_goback);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		bt_nickname_finish = (Button) findViewById(R.id.bt_nickname_finish);
		iv_nickname_goback.setOnClickListener(this);
		bt_nickname_finish.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_nickname_goback:
			finish();
			break;
			
		case R.id.bt_nickname_finish:
			// The trimmed text goes out with no further check, so an empty string is sent as is.
			nickname = et_nickname.getText().toString().trim();
			Thread thread = new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						boolean changeNickName = userServiceBiz.changeNickName(nickname, NickNameActivity.this);
						if(changeNickName){
							//提示修改成功
							Message msg = new Message();
							msg.obj = "修改成功！";
							msg.what = 1;//请求码
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.obj = "修改失败！";
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					} catch (ServiceExceptionUtlis e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = e.getMessage();
						mHandler.sendMessage(msg);
					}catch(ClientProtocolException e1){
						e1.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "服务器连接超时！";
						mHandler.sendMessage(msg);
					}catch(SocketTimeoutException e2){
						e2.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "服务器响应超时！";
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "网络错误！";
						mHandler.sendMessage(msg);
					}
				}
			};
			thread.start();
			break;

		default:
			break;
		}
	}
	/**
	 * Created on the main thread with the no-argument constructor, so handleMessage runs on the
	 * main thread and can show hints and finish the activity.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			String s = (String) msg.obj;
			switch (msg.what) {
			case 1:
				// The nickname is saved only after the service reports success, keeping the local
				// copy in step with what the service accepted.
				PrefUtils.setString(NickNameActivity.this, "nickname", nickname);
				HintUtils.showHint(NickNameActivity.this, s);
				finish();
				break;
			case 2:
				HintUtils.showHint(NickNameActivity.this, s);
				break;
			default:
				break;
			}
		};
	};

}
