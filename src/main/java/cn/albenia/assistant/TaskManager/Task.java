/*
 * Describes one unit of work for the task pool: a name used for lookup, a type code, an untyped
 * payload, and error, progress and status fields. Status starts at TASKSTATUS_NOMRL, and Start
 * moves it to TASKSTATUS_RUNNING. Stop only raises the protected stopFlag, so ending the work
 * depends on code that reads that flag. It holds two separate listeners: one for the caller and
 * one that the pool sets on itself when the task is added.
 */
package cn.albenia.assistant.TaskManager;

public class Task {

    /**
     * TaskPool dispatches only tasks still at TASKSTATUS_NOMRL, so these values decide whether a
     * task is picked up.
     */
    public static final int TASKSTATUS_NOMRL = 1;
    public static final int TASKSTATUS_RUNNING = 2;
    public static final int TASKSTATUS_FINISH = 3;

    private String taskName;// 任务名称
    private int taskType; // 任务类型
    private Object taskTartgetObj; //用于传递任务相关对象，具体数据结构需要自己进行转换

    public Error taskError=null; //任务错误信息
    public int status =TASKSTATUS_NOMRL;//任务状态
    public double pogress=0.0;//任务进度

    protected boolean stopFlag=false;

    /**
     * Set for every task then in the pool by TaskPool.setListener.
     */
    private TaskListener taskListener;//任务回调

    /**
     * Set by TaskPool.addTask to the pool itself, which removes the task from its list in
     * onTaskStop.
     */
    private   TaskListener taskPoolListener;

    public Object getTaskTartgetObj() {
        return taskTartgetObj;
    }

    public void setTaskTartgetObj(Object taskTartgetObj) {

        this.taskTartgetObj = taskTartgetObj;
    }


    public Task(){}

    public Task(String name){
        this.taskName=name;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName; }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
    public   TaskListener getTaskListener() {
        return taskListener;
    }

    public  void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public   TaskListener getTaskPoolListener() {
        return taskPoolListener;
    }

    public  void setTaskPoolListener(TaskListener taskListener) {
        this.taskPoolListener = taskListener;
    }

    /**
     * Returns false here, so TaskPool accepts every task of this base type.
     */
    public  boolean InValid(){
        return false;
    }

    /**
     * Leaving NOMRL here is what keeps the pool from dispatching the same task again.
     */
    public boolean Start()
    {
        status =TASKSTATUS_RUNNING;
        return  true;
    }
    public void Stop()
    {
        stopFlag=true;
    }

}
