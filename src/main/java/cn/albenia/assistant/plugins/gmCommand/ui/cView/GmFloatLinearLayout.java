/*
 * A LinearLayout that resets its own margins on every measure pass, depending on whether the
 * offered width exceeds the offered height: 30 dp top and bottom with 80 dp left and right when
 * wider, and the reverse otherwise. The margins are written into its existing
 * LinearLayout.LayoutParams, so its parent must supply that params type or the cast fails.
 */
package cn.albenia.assistant.plugins.gmCommand.ui.cView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.albenia.assistant.plugins.gmCommand.Unity;

public class GmFloatLinearLayout extends LinearLayout {
	public GmFloatLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GmFloatLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Compares the spec sizes, not measured sizes; equal width and height take the else
		// branch.
		if (MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec)) { // 如果宽度大于高度
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
			params.bottomMargin = Unity.dip2px(getContext(), 30.0f);
			params.topMargin = Unity.dip2px(getContext(), 30.0f);
			params.leftMargin = Unity.dip2px(getContext(), 80.0f);
			params.rightMargin = Unity.dip2px(getContext(), 80.0f);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
			params.bottomMargin = Unity.dip2px(getContext(), 80.0f);
			params.topMargin = Unity.dip2px(getContext(), 80.0f);
			params.leftMargin = Unity.dip2px(getContext(), 30.0f);
			params.rightMargin = Unity.dip2px(getContext(), 30.0f);
		}
		// Margins are assigned to params fields directly, which does not itself call
		// requestLayout.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
