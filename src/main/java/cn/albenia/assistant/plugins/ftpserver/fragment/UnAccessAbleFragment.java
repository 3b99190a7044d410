package cn.albenia.assistant.plugins.ftpserver.fragment;

/**
 * 与文件互传的“无法访问？”说明同一实现（OnclickListent也由它继承）
 */
public class UnAccessAbleFragment extends cn.albenia.assistant.plugins.httpserver.fragment.UnAccessAbleFragment {
}
