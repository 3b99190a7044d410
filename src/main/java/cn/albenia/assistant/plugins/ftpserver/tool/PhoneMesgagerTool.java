package cn.albenia.assistant.plugins.ftpserver.tool;

/**
 * 与文件互传的手机信息工具同一实现
 */
public class PhoneMesgagerTool extends cn.albenia.assistant.plugins.httpserver.tool.PhoneMesgagerTool {
}
