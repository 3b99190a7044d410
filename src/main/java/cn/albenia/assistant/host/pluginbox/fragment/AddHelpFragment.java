package cn.albenia.assistant.host.pluginbox.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.albenia.assistant.R;

/**
 * 首页说明层，点击后移除
 */
public class AddHelpFragment extends Fragment implements View.OnClickListener {

    public interface OnclickListent {
        void click();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_help, container, false);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        ((OnclickListent) getActivity()).click();
    }
}
