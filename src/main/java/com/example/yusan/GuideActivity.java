/*
 * Shows three guide pictures in a swipeable ViewPager. Tapping the start button records in the
 * guide preferences that the guide was seen, opens LoginActivity and finishes this activity.
 * GuideAdapter builds one ImageView per entry of GUIDE_IMAGES, so the page count and page order
 * follow that array.
 */
package com.example.yusan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.example.yusan.myUtils.PrefUtils;

/**
 * 第一次进入程序时的引导页：左右滑动查看引导图片，点击开始进入登录界面
 */
public class GuideActivity extends Activity {

	private static final int[] GUIDE_IMAGES = { R.drawable.help_img_1, R.drawable.help_img_2,
			R.drawable.help_img_3 };
	private ViewPager vp_guide;
	private Button bt_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, because the platform rejects
		// it once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		bt_start = (Button) findViewById(R.id.bt_start);
		vp_guide.setAdapter(new GuideAdapter());
		bt_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 记录已进入过引导页
				PrefUtils.setGuideBoolean(GuideActivity.this, "user_guide", true);
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				// Finishing takes the guide off the back stack, so Back from the login screen does
				// not return here.
				finish();
			}
		});
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(GuideActivity.this);
			// FIT_XY stretches each picture to fill the page and ignores its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(GUIDE_IMAGES[position]);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view undoes the addView in instantiateItem, so pages scrolled away do
			// not pile up in the container.
			container.removeView((View) object);
		}
	}
}
