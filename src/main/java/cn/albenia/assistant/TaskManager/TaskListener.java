/*
 * Callback contract for task start, stop and progress; TaskPool implements it to drop stopped
 * tasks.
 */
package cn.albenia.assistant.TaskManager;

public interface TaskListener {
    void onTaskStart(Task task);
    void onTaskStop(Task task);
    void onTaskPogress(Task task, double pogress);
}
