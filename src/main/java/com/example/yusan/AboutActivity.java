/*
 * Shows a static about screen with no title bar and closes it when the back image is tapped. The
 * listener is attached only after initView has looked up the views.
 */
package com.example.yusan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends Activity implements OnClickListener {

	private ImageView about_goback;
	private TextView about_to;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_about);
		initView();

		about_goback.setOnClickListener(this);
	}

	private void initView() {
		this.about_to = (TextView) findViewById(R.id.about_to);
		this.about_goback = (ImageView) findViewById(R.id.about_goback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_goback:
			// Only the back image is registered with this listener, so it is the only id that
			// reaches this switch.
			this.finish();
			break;

		}

	}
}
