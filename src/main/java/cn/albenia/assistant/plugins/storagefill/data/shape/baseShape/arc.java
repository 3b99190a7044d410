package cn.albenia.assistant.plugins.storagefill.data.shape.baseShape;

/**
 * 圆弧：与内存填充仪表的圆弧相同
 */
public class arc extends cn.albenia.assistant.plugins.memoryfill.m.shape.arc {
}
