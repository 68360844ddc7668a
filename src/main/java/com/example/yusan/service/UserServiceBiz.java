/*
 * Client for a user account server: each public method builds a URL under the base address, sends
 * one request through doGet, doPost or doPut (or, for the head image, Apache HttpClient and a
 * plain connection), and reads the JSON reply, where a "code" of 0 means success. State shared
 * between calls lives in PrefUtils preferences. UserLogin stores user_id, app_key and nickname,
 * which uploadIcon, downloadIcon and changeNickName read back. sendAuthCode stores "key", which
 * checkAuthcode and forgetPasswordFinsh put into their URLs. So login must come before the icon
 * and nickname calls, and sending a code must come before checking it. A reply other than HTTP 200
 * raises an exception, while a 200 reply with a nonzero code gives false.
 */
package com.example.yusan.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.yusan.myUtils.EncryptionUtils;
import com.example.yusan.myUtils.PrefUtils;
import com.example.yusan.myUtils.ServiceExceptionUtlis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the base URL, so every call opens and finishes its own connection, and separate
 * instances share state only through the preferences.
 */
public class UserServiceBiz {

	/**
	 * Relative paths such as "user/" are appended directly, so the base must end with a slash. The
	 * system property "yusan.server" replaces the default and is read once per instance.
	 */
	private String url = System.getProperty("yusan.server", "http://203.0.113.10:8080/umbrella/v1/");

	public void uploadIcon(String path, byte[] data, Context context)
			throws ClientProtocolException, IOException {

		// If no login was stored, user_id is null and string concatenation puts the text "null"
		// into the path.
		String user_id = PrefUtils.getString(context, "user_id", null);
		String app_key = PrefUtils.getString(context, "app_key", null);
		String iconURL = url + "user/" + user_id + "/head";

		// 包装HttpPost对象
		HttpPost httppost = new HttpPost(iconURL);
		// 在请求头设置app_key
		httppost.setHeader("app_key", app_key);
		// path only names the uploaded part; the bytes come from data, sent as the "attachment"
		// field of a multipart body.
		ByteArrayBody arrayBody = new ByteArrayBody(data, path);
		MultipartEntity multipartEntity = new MultipartEntity();
		multipartEntity.addPart("attachment", arrayBody);
		// 将请求体put到post请求中
		httppost.setEntity(multipartEntity);

		// 执行请求
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The status is read first and the client shut down before it is checked, so the
		// connection manager is released on both the 200 and the error path.
		int status = httpClient.execute(httppost).getStatusLine().getStatusCode();
		httpClient.getConnectionManager().shutdown();
		if (status != 200) {
			throw new ClientProtocolException("请求服务器错误！");
		}

	}

	/**
	 * telephone only names the cached file; the stored user_id picks which image the server
	 * returns. Any exception is printed and swallowed, so the caller gets null on failure.
	 */
	public Bitmap downloadIcon(String telephone, Context context) {

		String user_id = PrefUtils.getString(context, "user_id", null);
		System.out.println("user_id==============" + user_id);
		String iconURL = url + "user/" + user_id + "/head";
		Bitmap bitmap = null;

		try {
			URL url = new URL(iconURL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 设置允许输入
			con.setDoInput(true);
			// 连接
			con.connect();
			// 获取输入流
			InputStream is = con.getInputStream();
			// 定义file文件
			File file = new File("/sdcard/myImage2/", telephone+".jpg");
			// 定义输出流
			FileOutputStream fos = new FileOutputStream(file);
			// 定义缓冲区
			byte[] b = new byte[1024];
			// 定义从输入流读到数组内的长度
			int len = 0;
			// 判断从输入流读到数组内的长度是否为-1
			while ((len = is.read(b)) != -1) {
				// Only len bytes are written because the last read may fill part of the buffer; a
				// 2500-byte image arrives as 1024, 1024 and 452.
				fos.write(b, 0, len);
			}
			// Decoding happens before close, which works because FileOutputStream has no buffer of
			// its own, so each write is already in the file.
			bitmap = BitmapFactory.decodeFile("/sdcard/myImage2/"+telephone+".jpg");
			
			fos.flush();
			
			fos.close();

			is.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

		return bitmap;

	}

	// 实现登陆
	public boolean UserLogin(String telephone, String password, Context context)
			throws Exception {

		// 定义应用名和应用密钥
		String app_name = "um_app";
		// auth_key is the 16-length MD5 of telephone, hashed password, app name and this secret
		// joined in that order; RegisterFinsh uses the same recipe.
		String app_secret = "YOUR_APP_SECRET";

		// 密码加密
		String password_md5 = EncryptionUtils.MD5(password, 16);
		// 生成授权密钥
		String auth_key = EncryptionUtils.MD5(telephone + password_md5
				+ app_name + app_secret, 16);

		// 拼接get请求的URL
		String ip = url + "user/account?" + "telephone=" + telephone
				+ "&password_md5=" + password_md5 + "&app_name=" + app_name
				+ "&auth_key=" + auth_key;

		// 获取请求的结果
		String result = doGet(ip);

		// doGet gives back only the last line of the body, so the reply is parsed as one line of
		// JSON.
		JSONObject jsonObject = new JSONObject(result);

		int code = jsonObject.getInt("code");

		// On a nonzero code nothing is written to preferences, so values from an earlier login
		// stay in place.
		if (code == 0) {
			// 登陆成功，记录nickname，user_id，app_key
			String nickname = jsonObject.getString("nickname");
			String user_id = jsonObject.getString("user_id");
			String app_key = jsonObject.getString("app_key");
			System.out.println("========user_id " + user_id);

			// These three keys are the ones the icon and nickname methods read.
			PrefUtils.setString(context, "nickname", nickname);
			PrefUtils.setString(context, "user_id", user_id);
			PrefUtils.setString(context, "app_key", app_key);
			return true;
		} else {
			return false;
		}

	}

	// 检查手机号是否注册
	public boolean checkPhone(String telephone) throws Exception {

		boolean flag = false;

		// The number goes both in the path and in the JSON body. A non-200 reply throws inside
		// doPost, so a false return means the server answered but is_exist was false or the body
		// was empty.
		String checkPhoneIP = url + "user/account/exist/" + telephone;

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("telephone", telephone);

		String result = doPost(checkPhoneIP, jsonObject.toString(), null);

		if (result != null) {
			JSONObject result_code = new JSONObject(result);
			boolean is_exist = result_code.getBoolean("is_exist");
			if (is_exist == true) {
				flag = true;
			}
		}

		return flag;
	}

	// 发送验证码
	public boolean sendAuthCode(String telephone, Context context)
			throws JSONException, IOException, ServiceExceptionUtlis {

		boolean flag = false;

		String sendAuthCodeIP = url + "user/sms/send/" + telephone;

		JSONObject jsonObject = new JSONObject();
		// The country code is fixed at 86 for every number.
		jsonObject.put("country_code", "86");

		String result = doPost(sendAuthCodeIP, jsonObject.toString(), null);
		if (result != null) {
			JSONObject result_code = new JSONObject(result);
			int code = result_code.getInt("code");
			System.out.println("code========" + code);
			if (code == 0) {
				String key = result_code.getString("key");
				// Each successful send overwrites the stored key, so only the most recent code can
				// be validated.
				PrefUtils.setString(context, "key", key);
				System.out.println("========key " + key);
				flag = true;
			}

		}

		return flag;
	}

	// 检查验证码
	public boolean checkAuthcode(String authcode, Context context)
			throws JSONException, IOException, ServiceExceptionUtlis {

		boolean flag = false;

		String key = PrefUtils.getString(context, "key", null);
		// The key from the last sendAuthCode comes before the code in the path; the code is also
		// sent in the body.
		String checkAuthCode = url + "user/sms/validate/" + key + "/" + authcode;

		System.out.println("========== key 222222222222" + key);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("authcode", authcode);

		String result = doPost(checkAuthCode, jsonObject.toString(), null);

		if (result != null) {
			JSONObject result_code = new JSONObject(result);
			int code = result_code.getInt("code");
			if (code == 0) {
				flag = true;
			}
		}

		return flag;
	}

	// 注册完成
	public boolean RegisterFinsh(String telephone, String password,
			String authcode) throws JSONException, IOException,
			ServiceExceptionUtlis {

		boolean flag = false;

		// The trailing "?" carries no query, and all fields travel in the JSON body.
		String finsh = url + "user/account?";

		String app_name = "um_app";
		String app_secret = "YOUR_APP_SECRET";

		String password_md5 = EncryptionUtils.MD5(password, 16);
		String auth_key = EncryptionUtils.MD5(telephone + password_md5
				+ app_name + app_secret, 16);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("telephone", telephone);
		jsonObject.put("password_md5", password_md5);
		jsonObject.put("app_name", app_name);
		// The nickname starts out as the telephone number; changeNickName can replace it later.
		jsonObject.put("nickname", telephone);
		jsonObject.put("auth_key", auth_key);
		String result = doPost(finsh, jsonObject.toString(), null);

		if (result != null) {
			JSONObject result_code = new JSONObject(result);
			int code = result_code.getInt("code");
			System.out.println("code===========" + code);
			if (code == 0) {
				flag = true;
			}

		} else {
			flag = false;
		}

		return flag;

	}

	// 忘记密码完成
	public boolean forgetPasswordFinsh(String telephone, String password,
			String authcode, Context context) throws IOException, JSONException,
			ServiceExceptionUtlis {

		boolean flag = false;
		
		String key = PrefUtils.getString(context, "key", null);
		String password_md5 = EncryptionUtils.MD5(password, 16);
		// All four values go in the path: key, code, telephone and the hashed password. doPut gets
		// a null body, so it writes no request body.
		String forgetPasswordFinsh = url + "user/" + key + "/" + authcode + "/"
				+ telephone + "/" + password_md5;
		String result = doPut(forgetPasswordFinsh, null);
		System.out.println("=======result  " + result);
		if (result != null) {
			JSONObject result_code = new JSONObject(result);
			int code = result_code.getInt("code");
			if( code == 0){
				flag = true;
			}
		}

		return flag;
	}

	// 修改密码完成
	public boolean changePasswordFinish(String telephone, String oldPassword,
			String password) throws JSONException, IOException,
			ServiceExceptionUtlis {

		boolean flag = false;

		// The path is "account" directly under the base, and no app_key header is sent.
		String changePasswordFinish = url + "account";

		// Both passwords are hashed the same way as at login, so the server compares hashes, never
		// plain text.
		String old_password_md5 = EncryptionUtils.MD5(oldPassword, 16);
		String password_md5 = EncryptionUtils.MD5(password, 16);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("telephone", telephone);
		jsonObject.put("old_password_md5", old_password_md5);
		jsonObject.put("password_md5", password_md5);
	
		String result = doPut(changePasswordFinish, jsonObject.toString());

		if (result != null) {
			JSONObject result_code = new JSONObject(result);
			int code = result_code.getInt("code");
			if(code == 0){
				flag = true;
			}
		} 

		return flag;
	}

	// 修改用户昵称
	public boolean changeNickName(String nickname, Context context)
			throws JSONException, IOException, ServiceExceptionUtlis {

		boolean flag = false;
		String user_id = PrefUtils.getString(context, "user_id", null);
		String app_key = PrefUtils.getString(context, "app_key", null);
		String changeNickName = url + "user/" + user_id;
		System.out.println("=========user_id 2222222222222 " + user_id);

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("nickname", nickname);
		// Passing app_key makes doPost add it as a header; the other doPost callers pass null and
		// send none.
		String result = doPost(changeNickName, jsonObject.toString(), app_key);

		if (result != null) {
			JSONObject result_code = new JSONObject(result);
			int code = result_code.getInt("code");
			System.out.println("======code   " + code);
			if (code == 0) {
				flag = true;
			}
		} else {
			System.out.println("=======NickName========");
		}

		return flag;

	}

	// 创建doPut方法
	private String doPut(String ip, String json) throws IOException,
			ServiceExceptionUtlis {

		String result = null;
		URL url = new URL(ip);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Timeouts are 3 seconds here, against 2 seconds in doPost and doGet.
		conn.setConnectTimeout(3 * 1000);
		conn.setReadTimeout(3 * 1000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setUseCaches(false);
		conn.setRequestMethod("PUT");

		OutputStream os = null;

		// json不为空时写入请求体
		if (json != null) {
			os = conn.getOutputStream();
			os.write(json.getBytes());
			os.flush();
			os.close();
		}

		// getResponseCode sends the request and waits for the status, so every header must already
		// be set above.
		if (conn.getResponseCode() == 200) {
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			// Each line replaces the previous one, so a body that spans several lines comes back
			// as its last line only.
			while ((line = br.readLine()) != null) {
				result = line;
			}
			br.close();
		} else {
			if (os != null) {
				os.close();
			}
			conn.disconnect();
			// Non-200 replies always end in this exception, so callers see a null result only for
			// a 200 with an empty body.
			throw new ServiceExceptionUtlis("请求服务器错误！");
		}
		return result;
	}

	// 创建doPost方法
	private String doPost(String ip, String json, String app_key)
			throws ServiceExceptionUtlis, IOException, ClientProtocolException,
			SocketTimeoutException {
		String result = null;
		URL url = new URL(ip);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(2 * 1000);
		conn.setReadTimeout(2 * 1000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "application/json");

		
		// Headers must be set before getOutputStream, because that call opens the connection and
		// later header changes are rejected.
		if (app_key != null) {
			conn.setRequestProperty("app_key", app_key);
		}

		conn.setUseCaches(false);
		conn.setRequestMethod("POST");

		OutputStream os = conn.getOutputStream();
		// json must not be null here; getBytes uses the platform default charset, which is UTF-8
		// on Android.
		os.write(json.getBytes());
		os.flush();
		os.close();

		if (conn.getResponseCode() == 200) {
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				result = line;
			}
			br.close();
		} else {
			os.close();
			conn.disconnect();
			throw new ServiceExceptionUtlis("请求服务器错误！");
		}

		return result;
	}

	// 创建doGet方法
	private String doGet(String ip) throws IOException, ServiceExceptionUtlis,
			ClientProtocolException, SocketTimeoutException {

		String result = null;
		URL url = new URL(ip);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(2 * 1000);
		conn.setReadTimeout(2 * 1000);
		// A GET carries no body, so output stays off and no stream is written.
		conn.setDoOutput(false);
		conn.setDoInput(true);
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setUseCaches(false);
		conn.setRequestMethod("GET");

		// The status is fetched twice; HttpURLConnection caches it, so the second call sends no
		// new request.
		System.out.println("conn.getResponseCode()============"+conn.getResponseCode());
		if (conn.getResponseCode() == 200) {
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				result = line;
			}
			br.close();
		} else {
			// A GET error gives the same exception as doPost and doPut, so callers handle all
			// three alike.
			throw new ServiceExceptionUtlis("请求服务器错误！");
		}
		return result;
	}

}
