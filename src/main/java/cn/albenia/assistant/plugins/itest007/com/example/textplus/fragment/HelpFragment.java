/*
 * Inflates a help overlay. Tapping its background or its "knowed" button asks the host activity to
 * removeMask, and the tutorial button asks it to showTutorial instead. The fragment must be
 * attached to MainActivity, because every click casts getActivity() to that class.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.MainActivity;

public class HelpFragment extends Fragment implements View.OnClickListener{
	private LinearLayout bg;
	private TextView tutorialBtn, knowedBtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so layout parameters on the XML root are not
		// resolved against container.
		View rootView = inflater.inflate(R.layout.itest007_fragment_help, null);
		bg = (LinearLayout) rootView.findViewById(R.id.bg);
		bg.setOnClickListener(this);
		tutorialBtn = (TextView) rootView.findViewById(R.id.tutorial_btn);
		tutorialBtn.setOnClickListener(this);
		knowedBtn = (TextView) rootView.findViewById(R.id.knowed_btn);
		knowedBtn.setOnClickListener(this);
		return  rootView;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.bg || view.getId() == R.id.knowed_btn){
			((MainActivity)getActivity()).removeMask();
		}else if(view.getId() == R.id.tutorial_btn){
			((MainActivity)getActivity()).showTutorial();
		}
	}

}
