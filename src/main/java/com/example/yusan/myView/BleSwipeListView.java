/*
 * A ListView with a pull-down refresh header. The header is inflated once and measured, then
 * hidden above the list by a top padding of minus its own height. onTouchEvent turns downward
 * drags made at the top of the list into header padding, moving between the pull, release and
 * refreshing states. refreshState shows the title for each state and calls the listener when
 * refreshing starts. The caller must call onRefreshComplete when its work ends, because no pulling
 * is tracked while the state stays refreshing.
 */
package com.example.yusan.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yusan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BleSwipeListView extends ListView{

	
	private static final int STATE_PULL_REFRESH = 0; // 下拉刷新
	private static final int STATE_RELEASE_REFRESH = 1; // 松开刷新
	private static final int STATE_REFRESHING = 2; // 正在刷新
	private int mCurrrentState = STATE_PULL_REFRESH;
	
	private View mHeaderView;// 头布局
	
	/**
	 * Natural height of the header, measured once, used both to hide it and as the drag distance
	 * needed before release.
	 */
	int mHeaderViewHeight;
	
	private int startY = -1; // 滑动起点的y坐标
	
	private TextView tv_title;
	private TextView tv_time;

	public BleSwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeaderView();
	}

	public BleSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
	}

	public BleSwipeListView(Context context) {
		super(context);
		initHeaderView();
	}

	
	private void initHeaderView() {
		mHeaderView = View.inflate(getContext(), R.layout.refresh_header, null);
		this.addHeaderView(mHeaderView);
		
		tv_title = (TextView) mHeaderView.findViewById(R.id.tv_title);
		
		tv_time = (TextView) mHeaderView.findViewById(R.id.tv_time);
		

		// Zero specs are UNSPECIFIED, so the header reports its natural height before any layout
		// pass. The negative padding then keeps it in the list but off screen.
		mHeaderView.measure(0, 0);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
		tv_time.setText(getCurrentTime());
	}
	
	/**
	 * 获取当前系统时间 格式: yyyy-MM-dd HH:mm:ss
	 */
	public String getCurrentTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// Clearing the start point makes the next gesture set a fresh baseline.
			startY = -1;
			// Past the threshold the header locks fully visible and refresh starts. Short of it,
			// the header snaps back hidden. While refreshing, it is left where it is.
			if (mCurrrentState == STATE_RELEASE_REFRESH) {
				mCurrrentState = STATE_REFRESHING;
				mHeaderView.setPadding(0, 0, 0, 0);
				refreshState();
			}else if(mCurrrentState == STATE_PULL_REFRESH){
				mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
		
			// If ACTION_DOWN never reached this view, the first move becomes the baseline.
			if (startY == -1) {
				startY = (int) ev.getRawY();
			}
			if(mCurrrentState!=STATE_REFRESHING){
				int endY = (int) ev.getRawY();
				int dy = endY - startY;
				
				if (dy > 0 && getFirstVisiblePosition() == 0) {
					// With a 100px header, a 60px drag gives padding -40 and keeps the pull state.
					// A 130px drag gives 30 and switches to release. At exactly 0 the state does
					// not change.
					int padding = dy-mHeaderViewHeight;
					mHeaderView.setPadding(0, padding, 0, 0);
					
					if(padding>0&&mCurrrentState!=STATE_RELEASE_REFRESH){
						mCurrrentState = STATE_RELEASE_REFRESH;
						refreshState();
						return true;
					}
					
					if(padding<0&&mCurrrentState!=STATE_PULL_REFRESH){
						mCurrrentState = STATE_PULL_REFRESH;
						refreshState();
					}
					
					// Consuming the move stops the list from scrolling while the header is being
					// pulled.
					return true;
				}
				
			}
			
			break;

		default:
			break;
		}
		
		return super.onTouchEvent(ev);
	}
	
	private void refreshState() {
		switch (mCurrrentState) {
		case STATE_PULL_REFRESH:
			tv_title.setText("下拉正在刷新");
			break;
		case STATE_RELEASE_REFRESH:
			tv_title.setText("正在刷新...");
			break;
		case STATE_REFRESHING:
			tv_title.setText("正在刷新...");
			if(mOnRefreshListner!=null){
				mOnRefreshListner.onRefresh();
			}
			break;

		}
	}
	
	/**
	 * The title and hidden header are reset either way; success only decides whether the
	 * last-refresh time is updated.
	 */
	public void onRefreshComplete(boolean success) {
		mCurrrentState = STATE_PULL_REFRESH;
		System.out.println("刷新==========");
		tv_title.setText("刷新成功！");
		
		mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
		
		if (success) {
			tv_time.setText(getCurrentTime());
		}
	}
	
	OnRefreshListner mOnRefreshListner;
	
	public void setOnRefreshListner(OnRefreshListner onRefreshListner){
		this.mOnRefreshListner = onRefreshListner ;
	}
	/**
	 * 刷新回调接口
	 */
	public interface OnRefreshListner{
		public void onRefresh();
	}

	
}
