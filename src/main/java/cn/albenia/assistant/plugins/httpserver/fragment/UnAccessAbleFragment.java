package cn.albenia.assistant.plugins.httpserver.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.albenia.assistant.plugins.httpserver.R;

/**
 * “无法访问？”说明，点“知道了”交给Activity关闭；ftpserver的同名类继承它
 */
public class UnAccessAbleFragment extends Fragment implements View.OnClickListener {

    public interface OnclickListent {
        void click();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.file_transfer_unaccessable, container, false);
        v.findViewById(R.id.file_transfer_know_btn).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        ((OnclickListent) getActivity()).click();
    }
}
