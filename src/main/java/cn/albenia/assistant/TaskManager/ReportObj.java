/*
 * Holds a single public file path string, with no behaviour.
 */
package cn.albenia.assistant.TaskManager;

public class ReportObj {


    public String filePath;

}
