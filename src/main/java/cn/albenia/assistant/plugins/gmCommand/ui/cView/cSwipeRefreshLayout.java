package cn.albenia.assistant.plugins.gmCommand.ui.cView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 下拉刷新，列表滑到底部时加载更多（加载完成前不再触发，完成后调用 LoadFinish）
 */
public class cSwipeRefreshLayout extends SwipeRefreshLayout {
	private OnLoadListener mOnLoadListener;
	private boolean isLoading = false;

	public cSwipeRefreshLayout(Context context) {
		super(context);
	}

	public cSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof RecyclerView) {
				((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						// 向上滑动且已到底部
						if (dy > 0 && !recyclerView.canScrollVertically(1) && !isLoading && mOnLoadListener != null) {
							isLoading = true;
							mOnLoadListener.onDataLoad();
						}
					}
				});
			}
		}
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void LoadFinish() {
		isLoading = false;
	}

	public interface OnLoadListener {
		void onDataLoad();
	}
}
