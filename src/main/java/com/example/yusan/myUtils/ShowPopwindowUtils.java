/*
 * Builds the main screen's popups: editing an umbrella's name and icon, choosing a camera or
 * gallery avatar, sharing to other apps, and dialing customer service. Each popup starts through
 * show(), which inflates a layout into a focusable full-width window anchored to the activity's
 * decor view. Each then wires click listeners that act and dismiss. selectIcon is the only shared
 * state: markIcon writes it and the umbrella save button reads it.
 */
package com.example.yusan.myUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.yusan.MainActivity;
import com.example.yusan.R;
import com.example.yusan.dao.BLEDao;
import com.example.yusan.entity.BLEInfo;

/**
 * 主界面上的弹出窗口
 */
public class ShowPopwindowUtils {

	/**
	 * Umbrella pictures indexed by icon number 0 to 5, in the same order as UPDATE_ICONS, so the
	 * icon tapped in the popup is the picture shown after saving.
	 */
	private static final int[] UMBRELLAS = { R.drawable.umbrella_0, R.drawable.umbrella_1, R.drawable.umbrella_2,
			R.drawable.umbrella_3, R.drawable.umbrella_4, R.drawable.umbrella_5 };
	private static final int[] UPDATE_ICONS = { R.id.iv_ble_update_0, R.id.iv_ble_update_1, R.id.iv_ble_update_2,
			R.id.iv_ble_update_3, R.id.iv_ble_update_4, R.id.iv_ble_update_5 };

	/**
	 * Index into both arrays, written only by markIcon.
	 */
	private int selectIcon;

	private PopupWindow show(MainActivity activity, int layout, int gravity) {
		View view = View.inflate(activity, layout, null);
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background leaves only the inflated layout visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Offsets of 0 place the window purely by the given gravity.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
		return popupWindow;
	}

	/** 修改雨伞名称和图标 */
	public void bleUpdatePopwindow(final MainActivity activity, final String address,
			final MainActivity.MyBleAdapter myBleAdapter, final ImageView iv_main_umbrella) {
		final PopupWindow popupWindow = show(activity, R.layout.ble_update, Gravity.CENTER);
		View view = popupWindow.getContentView();
		final BLEDao bleDao = new BLEDao(activity);
		// The stored record for this address supplies the starting name and icon.
		BLEInfo bleInfo = bleDao.getBleInfoByAddress(address);
		final EditText et_ble_update = (EditText) view.findViewById(R.id.et_ble_update);
		et_ble_update.setText(bleInfo.name);
		final ImageView[] icons = new ImageView[UPDATE_ICONS.length];
		for (int i = 0; i < icons.length; i++) {
			// A copy of the loop index, so each listener keeps its own icon number.
			final int icon = i;
			icons[i] = (ImageView) view.findViewById(UPDATE_ICONS[i]);
			icons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					markIcon(icons, icon);
				}
			});
		}
		// Marks the stored icon and makes it selectIcon, so saving without tapping an icon keeps
		// the old one.
		markIcon(icons, bleInfo.icon);
		// Stored in the activity's field, so MainActivity keeps a reference to this save button.
		activity.tv_ble_update_save = (TextView) view.findViewById(R.id.tv_ble_update_save);
		activity.tv_ble_update_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_ble_update.getText().toString().trim();
				// The name is trimmed first, so a name of only spaces is refused and the popup
				// stays open.
				if (name.length() == 0) {
					HintUtils.showHint(activity, "雨伞名称不能为空！");
					return;
				}
				// Writes to the database first, then refreshes the list and the main picture from
				// the same selectIcon.
				bleDao.update(address, name, selectIcon);
				myBleAdapter.notifyDataSetChanged();
				iv_main_umbrella.setImageResource(UMBRELLAS[selectIcon]);
				popupWindow.dismiss();
			}
		});
	}

	private void markIcon(ImageView[] icons, int icon) {
		selectIcon = icon;
		for (int i = 0; i < icons.length; i++) {
			// Example: icon 2 colors the third view orange and clears the other five.
			icons[i].setBackgroundColor(i == icon ? Color.parseColor("#FF9800") : Color.TRANSPARENT);
		}
	}

	/** 拍照或从相册选择头像，结果在MainActivity.onActivityResult中处理 */
	public void iconPopwindow(final MainActivity activity) {
		final PopupWindow popupWindow = show(activity, R.layout.select_icon, Gravity.BOTTOM);
		View view = popupWindow.getContentView();
		view.findViewById(R.id.tv_take_photos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 here and 2 for the gallery let the activity tell the two results
				// apart.
				activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.tv_select_Photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
				popupWindow.dismiss();
			}
		});
		dismissOnClick(view, R.id.tv_select_icon_cancel, popupWindow);
	}

	/** 分享应用 */
	public void sharePopwindow(final MainActivity activity) {
		final PopupWindow popupWindow = show(activity, R.layout.share, Gravity.BOTTOM);
		View view = popupWindow.getContentView();
		// Every button sends the same text; the last argument only names the app in the
		// not-installed hint.
		shareOnClick(activity, view, R.id.ib_qq_share, "com.tencent.mobileqq", null, "QQ");
		shareOnClick(activity, view, R.id.ib_sina_share, "com.sina.weibo", null, "微博");
		shareOnClick(activity, view, R.id.ib_wx_share, "com.tencent.mm", null, "微信");
		// Same package as the button above, but the class name sends the share to one particular
		// screen of that app.
		shareOnClick(activity, view, R.id.ib_wxcircle_share, "com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信");
	}

	private void shareOnClick(final MainActivity activity, View view, int id, final String packageName,
			final String className, final String appName) {
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UMShareUtil.share(activity, packageName, className, appName);
			}
		});
	}

	/** 客服电话 */
	public void customerServicePopwindow(final MainActivity activity) {
		final PopupWindow popupWindow = show(activity, R.layout.customer_service, Gravity.CENTER);
		View view = popupWindow.getContentView();
		final TextView telephone = (TextView) view.findViewById(R.id.tv_customer_service_telephone);
		telephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read from the text view at tap time. ACTION_DIAL only opens the
				// dialer with it and places no call.
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone.getText())));
				popupWindow.dismiss();
			}
		});
		dismissOnClick(view, R.id.tv_customer_service_cancel, popupWindow);
	}

	/**
	 * Used for cancel buttons; it closes the popup and has no other effect.
	 */
	private void dismissOnClick(View view, int id, final PopupWindow popupWindow) {
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
}
