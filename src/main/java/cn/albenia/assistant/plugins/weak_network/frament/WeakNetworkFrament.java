/*
 * Shows four preset network type tiles and keeps the chosen one in PublicState.netSelect_fail,
 * marking it blue. onStart looks the tiles up in the activity, wires their clicks and restores the
 * blue tile when IsWeakFramet_fail says a preset type holds the selection. A click saves the
 * previous type, asks MainActivity to reset all views, paints the tile and maps its view id to the
 * matching NetworkSelect; callBack restores the saved type.
 */
package cn.albenia.assistant.plugins.weak_network.frament;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;

/**
 * 这里主键用来显示四种默认的网络类型
 * 
 */
public class WeakNetworkFrament extends Fragment implements View.OnClickListener{
	private LinearLayout gHeight,gLow,eHeight,eLow;
	
	/**
	 * Taken in onStart and again before each click changes the type.
	 */
	private PublicState.NetworkSelect lastState ; //防止出现 网络类型没有选上   回滚记录
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.weak_network_tablelayout, null);
		return inflate;
	}
	@Override
	public void onStart() {
		
		lastState = PublicState.netSelect_fail;
		
		// Tiles are found in the activity's view tree rather than the inflated view, so the layout
		// must already be attached when onStart runs.
		gHeight = (LinearLayout) getActivity().findViewById(R.id.gHeight);
		gLow = (LinearLayout) getActivity().findViewById(R.id.gLow);
		eHeight = (LinearLayout) getActivity().findViewById(R.id.eHeight);
		eLow = (LinearLayout) getActivity().findViewById(R.id.eLow);
		
		gHeight.setOnClickListener(this);
		gLow.setOnClickListener(this);
		eHeight.setOnClickListener(this);
		eLow.setOnClickListener(this);
		
		// The stored type's id must match a view in the activity for this lookup to find one.
		if(PublicState.IsWeakFramet_fail == true){
			getActivity().findViewById(PublicState.netSelect_fail.getId())
					.setBackgroundResource(R.drawable.weak_network_shape_blue_big);
		}
		super.onStart();
	}

	public void Updata(){  //当退出dialog时把所有数据点全部设置为灰色
		setAllGray();
	}
	
	/**
	 * 这个和上面的区别是：   上面仅仅只是取消得到了四个对象被全部点击
	 *  而下面则不会取消 还是考虑了用户的上一次点击的数据
	 * 如果有数据就重新显示出来
	 */
	public void FallUpdata(){
		setAllGray();
		if(PublicState.IsWeakFramet_fail == true){
			getActivity().findViewById(PublicState.netSelect_fail.getId())
					.setBackgroundResource(R.drawable.weak_network_shape_blue_big);
		}
		
	}
	/**
	 * 设置所有为灰色
	 */
	private void setAllGray(){
		gHeight.setBackgroundResource(R.drawable.weak_network_shape_gray_big);
		gLow.setBackgroundResource(R.drawable.weak_network_shape_gray_big);
		eHeight.setBackgroundResource(R.drawable.weak_network_shape_gray_big);
		eLow.setBackgroundResource(R.drawable.weak_network_shape_gray_big);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Setting the flag before Updata tells the custom grid that its selection no longer
		// counts.
		PublicState.IsWeakFramet_fail = true;
		lastState = PublicState.netSelect_fail;
		MainActivity.mainActivity.Updata();
		getActivity().findViewById(id).setBackgroundResource(R.drawable.weak_network_shape_blue_big);
		
		uploadState(id);
		
	}

	/**
	 * 这里替换掉当前的状态
	 * @param id
	 */
	private void uploadState(int id) {
		// Finds the constant whose id equals the clicked view id; if none matches, netSelect_fail
		// keeps its old value.
		PublicState.NetworkSelect[] values = PublicState.NetworkSelect.values();
		for(PublicState.NetworkSelect state:values){
			if(state.getId() == id){
				PublicState.netSelect_fail = state;
				break;
			}
		}
		
	}
	
	/**
	 * 回滚到上一次选择的网络类型
	 */
	public void callBack(){
		// Also repaints the tile of lastState, so lastState must hold a type with a matching view.
		PublicState.netSelect_fail = lastState;
		setAllGray();
		getActivity().findViewById(lastState.getId()).setBackgroundResource(R.drawable.weak_network_shape_blue_big);
	}
	
}
