/*
 * Shows one page of custom network items in a grid and keeps the tapped item as the shared custom
 * selection in PublicState. The caller hands in the item list and the page number before onStart,
 * which builds an adapter from them and binds it to the grid. Tapping a cell clears the
 * preset-type flag, asks MainActivity to gray everything, paints the tapped cell blue and records
 * the item. Updata and FullUpdata let the activity reset or rebuild the page later.
 */
package cn.albenia.assistant.plugins.weak_network.frament;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.adapter.custon_gridview_item;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.item.CustonNetworkItem;

import java.util.Iterator;
import java.util.List;

public class CustonFrament extends Fragment implements AdapterView.OnItemClickListener{
	/**
	 * Page index passed to the adapter; on page 0 the first cell uses the one_item view id instead
	 * of item_button.
	 */
	private int page = 0; // 表示当前为第几页
	private View inflate;
	private GridView gridView;
	private custon_gridview_item gridviewAdapter;

	/**
	 * Items for this page; while it is null, init_data builds no adapter.
	 */
	private List<CustonNetworkItem> list;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		inflate = inflater.inflate(R.layout.weak_network_gridview_framen, null);
		return inflate;
	}


	@Override
	public void onStart() {
		System.out.println("frament onStart ");
		// Data must be prepared before the UI, because init_ui binds the adapter that init_data
		// creates.
		init_data();
		init_ui();
		super.onStart();
	}

	/**
	 * 这个是由上层调用时添加的 必须放在onStart前面
	 * @param list
	 */
	public void setIndex(List<CustonNetworkItem> list){
		this.list = list;
	}
	
	
	public void setPage(int page){
		this.page = page;
	}


	private void init_ui() {
		gridView = (GridView) inflate.findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(gridviewAdapter);
		gridView.setOnItemClickListener(this);
	}
	/**
	 *  当退出dialog时 数据重新刷新 
	 *  所有格子都设置为未选中的灰色
	 */
	public void Updata(){
		List<CustonNetworkItem> mList = gridviewAdapter.getDatas();
		// Walks the adapter's items by index and takes the grid child at the same index, so it
		// relies on child i showing item i.
		for(int i = 0 ; i<mList.size() ; i++){
			mList.get(i).setSelected(false);
			LinearLayout view = (LinearLayout) gridView.getChildAt(i);
			View button;
			// The first cell of page 0 uses a different view, so its button is found by one_item.
			if(i==0 && page == 0){
				button = view.findViewById(R.id.one_item);
			}else{
				button = view.findViewById(R.id.item_button);
			}
			button.setBackgroundResource(R.drawable.weak_network_shape_gray_big);
		}
	}
	
	/**
	 * 数据全部更改   重新加载数据和界面
	 */
	public void FullUpdata(){
		// Rebuilds the adapter from the current list and rebinds it, so changed data and selection
		// flags are shown.
		init_data();
		init_ui();
	}
	


	private void init_data() { // 存在于首页的network 信息  用户选择了的数据标记为选中
		if(list!=null){
			// Marks as selected each item whose name equals the shared selection's name, but only
			// while the selection belongs to the custom grid, that is while IsWeakFramet_fail is
			// false.
			if (PublicState.custonNetWorkSelect_fail != null) { // 添加selected对象
				
				for (CustonNetworkItem item : list) {
					if (item.getNetwrokName().equals(PublicState.custonNetWorkSelect_fail.getNetwrokName())) { 
						if(PublicState.IsWeakFramet_fail == false){
							item.setSelected(true);
						}
					}
				}
			}
			gridviewAdapter = new custon_gridview_item();
			gridviewAdapter.setDatas(list);
			gridviewAdapter.setPage(page);
		}
	}

	/*
	 * 过滤list中是否有这个对象
	 */
	private boolean hasThatNet(List<CustonNetworkItem> list) {  
		// True only when some item matches the shared selection on both name and JSON; a null
		// selection gives false.
		boolean result = false;

		if (PublicState.custonNetWorkSelect_fail != null) {
			for (CustonNetworkItem item : list) {  
				if (item.getNetwrokName().equals(PublicState.custonNetWorkSelect_fail.getNetwrokName())
						&& item.getJson().equals(PublicState.custonNetWorkSelect_fail.getJson())) {
					result = true;
				}
			}
		}
		return result;

	}

	/*
	 * 设置所有数据为非选择状态
	 */
	private void SetAllGray() {
		// Does nothing when no adapter has been built yet; otherwise it resets cells the same way
		// Updata does.
		if (gridviewAdapter != null) {
			List<CustonNetworkItem> mList = gridviewAdapter.getDatas();
			for (int i = 0; i < mList.size(); i++) {
				mList.get(i).setSelected(false);
				LinearLayout view = (LinearLayout) gridView.getChildAt(i);
				View button;
				if (i == 0 && page == 0) {
					button = view.findViewById(R.id.one_item);
				} else {
					button = view.findViewById(R.id.item_button);
				}
				button.setBackgroundResource(R.drawable.weak_network_shape_gray_big);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Choosing a custom item means the preset network types no longer hold the selection.
		PublicState.IsWeakFramet_fail = false;
		CustonNetworkItem item = (CustonNetworkItem) gridviewAdapter.getItem(position);
		
		//循环遍历  初始状态灰色  选择状态蓝色
		try {
			// Lets the activity gray every cell before this one turns blue; an exception here is
			// only printed, and the click still goes on.
			MainActivity.mainActivity.Updata();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		// The adapter position is used directly as the grid's child index.
		LinearLayout view = (LinearLayout) gridView.getChildAt(position);
		
		View button;
		if(position == 0 && page == 0){
			button = view.findViewById(R.id.one_item);
		}else{
			button = view.findViewById(R.id.item_button);
		}
		
		button.setBackgroundResource(R.drawable.weak_network_shape_blue_big);
		item.setSelected(true);
		
		gridView.invalidate();
		// Stored last, so later init_data runs mark this item again by its name.
		PublicState.custonNetWorkSelect_fail = item;
	}

}
