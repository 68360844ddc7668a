/*
 * Shows the static question page. Its only action is a back icon that finishes the activity and
 * returns to the screen that started it.
 */
package com.example.yusan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * 注册登入在线问题：该页面用于显示提出的问题
 */
public class QuestionActivity extends Activity  {

	private ImageView question_goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_question);
		// Has to run before the listener is set, since question_goback stays null until
		// findViewById fills it.
		intView();
		question_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void intView() {
		question_goback = (ImageView) findViewById(R.id.question_goback);
	}
}
