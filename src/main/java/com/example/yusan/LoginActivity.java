/*
 * Shows the login screen: onCreate animates the layout in, registers the click handlers and, when
 * SP holds a successful-login flag, prefills the phone number and password. A login tap checks
 * both fields locally, shows a progress dialog and calls UserServiceBiz on a worker thread. The
 * worker reports back through mHandler with what 1 for success, or what 2 with a message to show.
 * On success the handler stores the flag and phone number in SP, opens MainActivity and closes
 * this screen. The back key goes through clickExit, which closes the screen only on a second press
 * within two seconds.
 */
package com.example.yusan;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yusan.myUtils.HintUtils;
import com.example.yusan.myUtils.PrefUtils;
import com.example.yusan.myUtils.ServiceExceptionUtlis;
import com.example.yusan.myUtils.StringUtils;
import com.example.yusan.service.UserServiceBiz;
import com.igexin.sdk.PushManager;

import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;

/**
 * 一进入程序就显示的登入界面，进行登入验证之后将信息保存在SP，然后直接进入主界面-->不必再次登入
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText et_telephone;
	private EditText et_password;
	private TextView tv_login;
	/**重写OnkeyDown-->实现双击事件*/
	private volatile boolean isExit = false;
	private TextView tv_register;
	private TextView tv_forget_password;
	private LinearLayout ll_bg_white;
	private ImageView iv_logo;
	private ProgressDialog mProgressDialog;
	/**获取到后台传过来的数据*/
	private UserServiceBiz userServiceBiz;
	/**传到后台的参数*/
	private String telephone;
	private String password;
	/**
	 * 登入界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**去除标题栏*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);//自定义的布局文件
		PushManager.getInstance().initialize(this.getApplicationContext());
		userServiceBiz = new UserServiceBiz();
		
		initView();
		/**获取屏幕高度，动画高度实现从下面到上面*/
		/**屏幕适配：获取屏幕的高宽*/
		DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        int width = metric.widthPixels;     // 屏幕宽度（像素）  
        int height = metric.heightPixels;   // 屏幕高度（像素）  
        float density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）  
		//通过动画处理实现显示界面
		ObjectAnimator oba = ObjectAnimator.ofFloat(ll_bg_white, "TranslationY", 450*density );
                //参数 1.要执行的view 2.Translation:执行动画的效果 3.改变的最终值
		oba.setDuration(3000);//设置动画时间
		oba.start();
		//移动光盘logo动画
		Animation iv_logo_Translate = new TranslateAnimation(0,0,0,-100*density);
		iv_logo_Translate.setDuration(2800);//设置动画时间
		iv_logo_Translate.setFillAfter(true);//最终停留在平移之后的位置
		iv_logo.setAnimation(iv_logo_Translate);
		//设置对应的监听
		tv_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		/**如果用户假如验证失败这里将获得false，即不会将SP里边的有效的用户名给填入；密码不存入SP*/
		boolean user_login = PrefUtils.getUserBoolean(this, "user_login", false);
		String telephone = PrefUtils.getString(this, "telephone", null);//有效的手机号
	    String password = PrefUtils.getString(this, "password", null);
		// With no flag saved, as after ManageActivity clears SP, the inputs are left empty.
		if(user_login){//如果成功登入,则需要将SP中的用户名密码填入
			et_telephone.setText(telephone);
			et_password.setText(password);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			
			/**定义登入按钮事件：1.先通过正则表达式判断格式是否正确
			 * 2.提交到服务器：判断长度密码控制在6-12位，提交到服务器，进行校对，如果验证失败则显示失败，返回false
			 * 3.如果通过后台的判断登入成功，即返回true.这时信息会加载到我们的SP中*/
			telephone = et_telephone.getText().toString().trim();
			password = et_password.getText().toString().trim();
			// Each check returns early with a hint, so the dialog and the thread start only when
			// both formats pass.
			if(!StringUtils.telephoneMatche(telephone)){
				HintUtils.showHint(LoginActivity.this, "手机格式不正确！");
				return;
			}
			if(!StringUtils.passwordMatche(password)){
				HintUtils.showHint(LoginActivity.this, "密码格式不正确！（6~12位）");
				return;
			}else{//登入的过程，向后台发送密码，手机号，进行对比验证
				// 显示一个进度对话框
				if (mProgressDialog == null) {
	                mProgressDialog = new ProgressDialog(this);// 创建一个 ProgressDialog　实例
	                mProgressDialog.setMessage("logoing....");// 设置进度条的提示消息
	                mProgressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
	            }
	            mProgressDialog.show();// 让ProgressDialog显示
				// The network call runs off the main thread. Results come back only as Messages,
				// because views must be touched on the main thread.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							boolean userLogin = userServiceBiz.UserLogin(telephone, password,LoginActivity.this);
							if(userLogin){//登入成功
								Message msg = new Message();
								msg.obj = "登入成功！";
								msg.what = 1;
								mHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = 2;
								msg.obj = "账号密码错误！";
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
						}catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 2;
							msg.obj = "网络错误！";
							mHandler.sendMessage(msg);
						}
					}
				});
				thread.start();
			}
			break;
		case R.id.tv_register:
			//跳到注册界面
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
			
		case R.id.tv_forget_password:
			//跳到忘记密码界面
			Intent it = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
			startActivity(it);
			break;

		default:
			break;
		}
		
	}
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and can
	 * touch the dialog and start activities.
	 */
	private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed first for every message, whether it reports success or
				// failure.
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				String s = (String) msg.obj;
				switch (msg.what) {
				case 1://登入成功
					System.out.println("1111=============="+telephone);
					// Writes only the flag and the phone number, taking telephone as set by the
					// most recent login tap.
					PrefUtils.setUserBoolean(LoginActivity.this, "user_login", true);
					PrefUtils.setString(LoginActivity.this, "telephone", telephone);
					//显示登入成功
					HintUtils.showHint(LoginActivity.this, s);
					Intent it = new Intent(LoginActivity.this,MainActivity.class);
					startActivity(it);
					// Finishing removes the login screen from the back stack, so back from
					// MainActivity does not return here.
					finish();
					break;
				case 2:
					HintUtils.showHint(LoginActivity.this, s);
				default:
					break;
				}
			}
	};
	
	
	/**
	 * 初始化
	 */
	private void initView() {
		ll_bg_white = (LinearLayout) findViewById(R.id.ll_bg_white);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
	}
	
	/**
	 * 登入界面双击退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//1.. 开启定时器 把状态改为可执行的 2.. 在按返回键的时候判断：是否可以执行
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickExit();
		} 
		return false;
	}
	/**
	 * The first press sets isExit and schedules a reset after 2000 ms; a second press before the
	 * reset finishes the activity. Presses at 0 ms and 1500 ms close the screen, while presses at
	 * 0 ms and 2500 ms only show the hint again.
	 */
	private void clickExit(){
		if(isExit == false){
			isExit = true;
			HintUtils.showHint(LoginActivity.this, "再按一次推出程序！");//自定义的提示方法
			// Each Timer is cancelled from inside its own task after it fires, which ends the
			// timer's thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					timer.cancel();
				}
			}, 2000);
		}else{
			finish();//如果连续双击的话就结束这个程序
		}
	}
}
