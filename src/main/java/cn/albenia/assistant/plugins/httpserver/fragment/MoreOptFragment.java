package cn.albenia.assistant.plugins.httpserver.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.albenia.assistant.plugins.httpserver.MainActivity;
import cn.albenia.assistant.plugins.httpserver.R;

/**
 * “更多”面板：帮助入口打开“无法访问？”说明，点背景关闭；ftpserver的同名类继承它
 */
public class MoreOptFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.file_transfer_more_opt, container, false);
        v.findViewById(R.id.file_transfer_more_bg).setOnClickListener(this);
        v.findViewById(R.id.file_transfer_help_btn).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.file_transfer_help_btn) {
            showHelp();
        } else {
            removeFragment();
        }
    }

    protected void showHelp() {
        ((MainActivity) getActivity()).showHelpFragment();
    }

    protected void removeFragment() {
        ((MainActivity) getActivity()).removeFragment();
    }
}
