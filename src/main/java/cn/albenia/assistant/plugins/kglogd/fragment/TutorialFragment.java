/*
 * Shows a tutorial overlay that both its "known" button and its background image dismiss.
 * Dismissal goes through the host's removeMask, so the fragment must be attached to a
 * MainActivity, or the cast fails.
 */
package cn.albenia.assistant.plugins.kglogd.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albenia.assistant.plugins.kglogd.MainActivity;
import cn.albenia.assistant.plugins.kglogd.R;

public class TutorialFragment extends Fragment implements View.OnClickListener{
    private TextView knowedBtn;
    private ImageView bg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kglogd_tutorial_fragment,null);
        knowedBtn = (TextView) rootView.findViewById(R.id.knowed_btn);
        bg = (ImageView)rootView.findViewById(R.id.bg);
        bg.setOnClickListener(this);
        knowedBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Either view ends the tutorial; taps with any other id are ignored.
        if (view.getId() == R.id.knowed_btn||view.getId() == R.id.bg){
                ((MainActivity)getActivity()).removeMask();
        }
    }
}
