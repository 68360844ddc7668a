/*
 * Shows the given text as a short Toast in the given context.
 */
package com.example.yusan.myUtils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast显示
 *
 */
public class HintUtils {

	public static void showHint(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

}
