/*
 * Declares a Task subclass that adds no members of its own.
 */
package cn.albenia.assistant.plugins.unitytest.TaskManager;

import cn.albenia.assistant.TaskManager.Task;

public class UploadTask2 extends Task {

}
