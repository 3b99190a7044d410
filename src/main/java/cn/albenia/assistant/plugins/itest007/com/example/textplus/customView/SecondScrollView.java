/*
 * Second swipe layer: a linear layout whose content slides left to reveal a menu, using the same
 * drag, clamp and release snap as ReportListViewItem but a width derived from BUTTONDIP 60.
 * Touches arrive through MytouchEvent, and IsShowRight lets ReportListViewItem ask whether this
 * layer has snapped open.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.utils.DataUtils;

public class SecondScrollView extends LinearLayout {
	private float down_x;// 手指按下屏幕时的x坐标
	private boolean isShowRight;// 是否显示右侧
	private Context mContext;// Activity
	private int win_width;// 窗口宽
	private int view_width;// 临界值宽
	private Scroller mScroller;
	private int BUTTONDIP = 60; // 外侧菜单的宽度

	public SecondScrollView(Context context) {
		super(context);
		init();
	}

	public SecondScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The flag changes only on release, when a snap is chosen, so during a drag it still reflects
	 * the state before the gesture.
	 */
	public boolean IsShowRight() {
		return isShowRight;
	}

	private void init() {
		System.out.println("init");
		mContext = getContext();// 获取Activity
		mScroller = new Scroller(mContext);
		isShowRight = false;
		view_width = getMeasuredWidth();// 获取该itemview的宽度
		view_width = DataUtils.dip2px(mContext, BUTTONDIP);
	}

	@Override
	public void computeScroll() {
		// Runs while the release animation is in progress, moving one frame per redraw.
		if (mScroller.computeScrollOffset()) {
			myScrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 与普通的scrollto略有差别，当大于临界值时让其为临界值
	 */
	public void myScrollTo(int x, int y) {
		if (x < 0) {
			scrollTo(0, y);
		} else if (x > view_width) {
			scrollTo(view_width, y);
		} else {
			scrollTo(x, y);
		}
	}

	/**
	 * 此处的touch用作scroll右侧的layout,根据手指滑动距离来决定左侧layout的偏移距离
	 * 
	 */
	public boolean MytouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			down_x = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float absX = x - down_x;
			// Example: when closed, a finger 20 px left of the down point scrolls the content 20
			// px; when open, 20 px right leaves view_width minus 20.
			if (absX < 0 && !isShowRight) {
				myScrollTo((int) -absX, 0);
			} else if (absX > 0 && isShowRight) {
				myScrollTo(view_width - (int) absX, 0);
			}

			break;
		case MotionEvent.ACTION_UP:
			x = event.getX();
			absX = -(x - down_x);// 获得该item的偏移量
			// absX now counts leftward travel. A closed layer opens when that exceeds view_width /
			// 4 and otherwise eases back to 0 over 500 ms; an open one closes only after a
			// rightward drag past the same quarter.
			if(!isShowRight){
				if (absX > view_width / 4 && !isShowRight) {
					int dx = (int) (view_width - absX);
					if(dx < 0){
						dx = 0;
					}
					mScroller.startScroll((int) absX, 0, dx, 0, 500);
					isShowRight = true;
				} else {
					mScroller.startScroll((int) absX, 0, -(int) absX, 0, 500);
				}
			}else{
				if (absX < -view_width / 4 && isShowRight) {
					mScroller.startScroll((int) (view_width + absX), 0, -(view_width + (int) absX),
							0, 500);
					isShowRight = false;
				} else {
					int dx = (int) (view_width + absX);
					if(dx < 0) dx = -view_width;
					mScroller.startScroll((int) (view_width + absX), 0, -(int) absX, 0, 500);
				}
			}
			break;
		default:
			break;
		}

		return false;
	}
}
