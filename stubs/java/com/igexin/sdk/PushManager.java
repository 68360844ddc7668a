/*
 * Stand-in for the push service SDK's PushManager (com.igexin.sdk), which no registry serves.
 * It keeps a client id made once on this phone and checks the tags it is given; the push
 * service itself is not reached: a set of tags is printed in one line.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();
	private boolean initialized;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		initialized = true;
		getClientid(context);
	}

	/** The id made on the first call, kept in the app's preferences. */
	public String getClientid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
		String id = sp.getString("clientid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", id).commit();
		}
		return id;
	}

	/** 0 when initialized and every tag has a name; 20001 before initialize, 20002 for a bad tag. */
	public int setTag(Context context, Tag[] tags) {
		if (!initialized) {
			return 20001;
		}
		StringBuilder names = new StringBuilder();
		for (Tag tag : tags) {
			if (tag == null || tag.getName() == null || tag.getName().length() == 0) {
				return 20002;
			}
			names.append(names.length() == 0 ? "" : ",").append(tag.getName());
		}
		System.out.println("push stand-in: tags of " + getClientid(context) + " set to " + names);
		return 0;
	}
}
