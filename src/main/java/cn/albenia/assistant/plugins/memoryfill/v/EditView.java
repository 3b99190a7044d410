/*
 * Custom view that hands drawing and every touch to an Edit. The Edit, a Meter2Edit, is created on
 * the first size change, once the width and height are known, and then sets the two label
 * TextViews from its Meter2 data. updateMeter and reflashAllFill cast edit to Meter2Edit and its
 * data to Meter2. The label views must be set before the first layout, because updateText writes
 * lastMemory.
 */
package cn.albenia.assistant.plugins.memoryfill.v;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.memoryfill.m.DateEdit;
import cn.albenia.assistant.plugins.memoryfill.m.Meter2;
import cn.albenia.assistant.plugins.memoryfill.m.MyPoint;
import cn.albenia.assistant.plugins.memoryfill.myjni.MemoryFillTool;
import cn.albenia.assistant.plugins.memoryfill.tool.Tool;

public class EditView extends View {
	private boolean onMoveAble = true;
	private Edit edit;
	private TextView lastMemory;
	private TextView fillMemory;

	public EditView(Context context) {
		super(context);
		
	}

	public EditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public EditView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(edit != null){
			edit.draw(canvas);
		}
		
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(edit != null){
			float x = event.getX();
			float y = event.getY();
			// Touches are wrapped in a MyPoint, using the same extra arguments the Wave code
			// passes.
			MyPoint myPoing = new MyPoint(x, y, 10000, 10000, -10000, -10000);
			edit.OnTouch(myPoing, event.getAction(),onMoveAble);
		}
		// Returning true claims every gesture, so move and up events keep arriving even when there
		// is no edit.
		return true;
	}
	
	public void setOnMoveAble(boolean onMoveAble){
		this.onMoveAble = onMoveAble;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first size change creates the edit; later resizes keep the existing one.
		if(edit == null){
			edit = new Meter2Edit(w,h,getContext());
			edit.setView(this);
			updateText();
			updateMeter();
			Log.d("zhe", "onsizeChange");
		}
	}
	
	public void updateMeter(){
		MemoryFillTool tool = MemoryFillTool.getInstance();
		// Runs only when the native side reports memory as filled (1).
		if(tool.isFill() == 1){
			int loadFillMemory = Tool.loadFillMemory(this.getContext());
			Meter2Edit edit = (Meter2Edit)this.edit;
				Meter2 dateEdit = (Meter2)edit.getDateEdit();
				int AllMemory = dateEdit.getAllfill();
				// The total is the remaining amount plus the amount already filled, and persent is
				// the filled share. Example: 200 filled and 600 remaining give 800 in total and 25
				// percent.
				AllMemory = AllMemory + loadFillMemory;
				float f1 = loadFillMemory * 1f;
				float f2 = AllMemory *1f;
				int persent = (int)(f1/f2*100);
				dateEdit.setDefalutDate(persent, AllMemory);
				fillMemory.setText(String.format(getResources().getString(R.string.memoryfill_current_fill),loadFillMemory));
				lastMemory.setText(String.format(getResources().getString(R.string.memoryfill_current_surplus),AllMemory-loadFillMemory));
		}	
	}
	/**
	 * 更新可用内存
	 */
	public void reflashAllFill(){
		if(edit != null){
			Meter2Edit edit = (Meter2Edit)this.edit;	
			Meter2 dateEdit = (Meter2)edit.getDateEdit();
			int persent = dateEdit.getPersent();
			// The free memory value is divided by 1,000,000 and truncated; the current percent is
			// kept.
			int AllMemory = (int)(Tool.getFreeMemory(this.getContext())/1000000f);
			dateEdit.setDefalutDate(persent, AllMemory);
			updateText();
		}
	}
	
	private void updateText(){
		if(edit != null){
			DateEdit dateEdit = edit.getDateEdit();
			int allfill = dateEdit.getAllfill();
			// Shows the Meter2 allfill value as the remaining amount.
			lastMemory.setText(String.format(getResources().getString(R.string.memoryfill_current_surplus),allfill));
		}
	}

	public TextView getLastMemory() {
		return lastMemory;
	}

	public void setLastMemory(TextView lastMemory) {
		this.lastMemory = lastMemory;
	}

	public TextView getFillMemory() {
		return fillMemory;
	}

	public void setFillMemory(TextView fillMemory) {
		this.fillMemory = fillMemory;
	}

	public Edit getEdit() {
		return edit;
	}

	public void setEdit(Edit edit) {
		this.edit = edit;
		this.edit.setView(this);
	}
	
	
}
