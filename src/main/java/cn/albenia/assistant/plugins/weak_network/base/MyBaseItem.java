package cn.albenia.assistant.plugins.weak_network.base;

/**
 * 列表数据项的基类
 */
public class MyBaseItem {
}
