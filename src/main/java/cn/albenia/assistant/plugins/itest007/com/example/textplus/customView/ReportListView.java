/*
 * Routes each touch gesture either to the ReportListViewItem row under the finger or to normal
 * list scrolling. The down picks the row, and the first clearly horizontal or vertical move fixes
 * the choice for the rest of the gesture. An up at the exact down point goes to the item click
 * listener.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.albenia.assistant.R;

public class ReportListView extends ListView {
	private int oldX;
	private int oldY;
	private boolean callItem;
	private ReportListViewItem item;
	private boolean canChange;
	
	public ReportListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ReportListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ReportListView(Context context) {
		super(context);
		init();
	}

	private void init(){
		setDivider(new ColorDrawable(getResources().getColor(R.color.itest007_background_line_report)));
		setDividerHeight(3); 
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consume = false;
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			oldX = (int) ev.getX();
			oldY = (int) ev.getY();

			// pointToPosition gives -1 when no row is hit. An index outside the visible children
			// makes getChildAt return null, which leaves item null.
			int position = pointToPosition(oldX, oldY);
			int firstPos = getFirstVisiblePosition();
			item = (ReportListViewItem) getChildAt(position - firstPos);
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
			// Example: 12 px across and 4 down gives the row the gesture, while 3 across and 9
			// down gives it to the list. A tie leaves canChange set, so a later move decides.
			if (absX > absY && canChange){
				callItem = true;
				canChange = false;
			}else if (absX < absY && canChange){
				callItem = false;
				canChange = false;
			}else if (absX == absY && canChange){
				callItem = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			int xx = (int) ev.getX();
			int yy = (int) ev.getY();
			// Coordinates are truncated to whole pixels before comparing, and the id passed to the
			// listener is 0.
			if (xx == oldX && yy == oldY) {
				AdapterView.OnItemClickListener listener = getOnItemClickListener();
				if (listener != null) {
					listener.onItemClick(this, item, pointToPosition(oldX, oldY), 0);
				}
			}
			break;
		default:
			break;
		}
		
		if (item != null && callItem) {
			item.MytouchEvent(ev);
			consume = true;
		}else{		
			consume = super.onTouchEvent(ev);
		}
		return consume;
	}
	
}
