package cn.albenia.assistant.plugins.ftpserver.fragment;

import cn.albenia.assistant.plugins.ftpserver.FtpServerMainActivity;

/**
 * 与文件互传的“更多”面板同一实现，只换成FTP的Activity
 */
public class MoreOptFragment extends cn.albenia.assistant.plugins.httpserver.fragment.MoreOptFragment {

    @Override
    protected void showHelp() {
        ((FtpServerMainActivity) getActivity()).showFragment(new UnAccessAbleFragment());
    }

    @Override
    protected void removeFragment() {
        ((FtpServerMainActivity) getActivity()).removeFragment();
    }
}
