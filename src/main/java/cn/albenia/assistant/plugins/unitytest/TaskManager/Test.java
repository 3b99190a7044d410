/*
 * Attaches itself as listener to the pool task for a report path. It looks the task up by that
 * path in the shared pool; if there is none, it builds a DeleteFileTask named after the path,
 * targeted at the report, and adds it. Otherwise it only swaps itself in as listener.
 */
package cn.albenia.assistant.plugins.unitytest.TaskManager;

import cn.albenia.assistant.TaskManager.ReportObj;
import cn.albenia.assistant.TaskManager.Task;
import cn.albenia.assistant.TaskManager.TaskListener;

public class Test implements TaskListener {

    public Test(){
        ReportObj reportObj = new ReportObj();
        reportObj.filePath = "";
        Task task = UnitytestTaskPool.Instance().getTask(reportObj.filePath);
        if (task == null) {
            task = new DeleteFileTask();
            task.setTaskName(reportObj.filePath);
            task.setTaskTartgetObj(reportObj);
            task.setTaskListener(this);
            UnitytestTaskPool.Instance().addTask(task);
        } else {
            task.setTaskListener(this);
        }

    }

    @Override
    public void onTaskStart(Task task) {

    }

    @Override
    public void onTaskStop(Task task) {

    }

    @Override
    public void onTaskPogress(Task task, double progress) {

    }

}
