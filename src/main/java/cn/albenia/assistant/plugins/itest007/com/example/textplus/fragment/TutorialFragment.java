/*
 * Shows the tutorial layout, and its "knowed" button asks the hosting MainActivity to removeMask.
 * The fragment must be attached to MainActivity or the cast in onClick fails.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.MainActivity;

public class TutorialFragment extends Fragment implements View.OnClickListener{
	private TextView knowedBtn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.itest007_fragment_tutorial, null);
		knowedBtn = (TextView) rootView.findViewById(R.id.knowed_btn);
		knowedBtn.setOnClickListener(this);
		return rootView;
	}
	@Override
	public void onClick(View view) {
		// Only knowed_btn has this listener attached, so this is the single path that acts, and
		// any other id is ignored.
		if(view.getId() == R.id.knowed_btn){
			((MainActivity) getActivity()).removeMask();
		}
	}

}
