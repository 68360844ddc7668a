/*
 * Stand-in for the feedback service SDK's FeedbackAgent (com.umeng.fb), which no registry serves.
 * It keeps the user info it is given in the app's preferences; the service's own feedback screen
 * and its upload are not rebuilt, and say so in one printed line.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

	private final SharedPreferences sp;

	public FeedbackAgent(Context context) {
		sp = context.getSharedPreferences("feedback_stand_in", Context.MODE_PRIVATE);
	}

	public void startFeedbackActivity() {
		System.out.println("feedback stand-in: the feedback service's screen is not rebuilt here");
	}

	/** The info last set, or null when none was. */
	public UserInfo getUserInfo() {
		String contact = sp.getString("contact", null);
		if (contact == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(contact);
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.getString(key));
			}
			UserInfo info = new UserInfo();
			info.setContact(map);
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	public void setUserInfo(UserInfo info) {
		Map<String, String> contact = info.getContact();
		sp.edit().putString("contact", new JSONObject(contact == null ? new HashMap<String, String>() : contact).toString()).commit();
	}

	public void updateUserInfo() {
		System.out.println("feedback stand-in: user info kept on the phone, not uploaded: " + sp.getString("contact", null));
	}
}
