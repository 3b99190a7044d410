/*
 * Sends each horizontal gesture to the SwipeListViewItem row under the finger and lets vertical
 * ones scroll the list. The choice is made on the first move whose sideways and vertical distances
 * differ.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SwipeListView extends ListView {
	private int oldX;
	private int oldY;
	private boolean callItem;
	private SwipeListViewItem item;
	private boolean canChange;

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consume = false;
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			oldX = (int) ev.getX();
			oldY = (int) ev.getY();

			int position = pointToPosition(oldX, oldY);
			int firstPos = getFirstVisiblePosition();
			// Children must be SwipeListViewItem for the cast. A touch off the rows leaves item
			// null, and the list keeps the gesture.
			item = (SwipeListViewItem) getChildAt(position - firstPos);
			canChange = true;
			callItem = true;

			if (item != null) {
				item.MytouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int absX = Math.abs(x - oldX);
			int absY = Math.abs(oldY - y);
			// canChange is cleared once a direction wins, so later moves cannot switch the gesture
			// between row and list.
			if (absX > absY && canChange) {
				callItem = true;
				canChange = false;
			} else if (absX < absY && canChange) {
				callItem = false;
				canChange = false;
			} else if (absX == absY && canChange) {
				callItem = false;
			}
			break;
		default:
			break;
		}

		// Events given to the row are reported as consumed, so the list does not scroll during a
		// horizontal swipe.
		if (item != null && callItem) {
			item.MytouchEvent(ev);
			consume = true;
		} else {
			consume = super.onTouchEvent(ev);
		}
		return consume;
	}

}
