/*
 * Keeps a lock-guarded list of tasks and starts waiting tasks from a background polling thread
 * that the constructor launches. The thread scans the list every 100 ms, or every second when the
 * list is empty. On each pass it finds the first task still at TASKSTATUS_NOMRL and posts it to a
 * Handler, whose thread calls Start. Tasks join through addTask, which makes the pool their pool
 * listener. They can be found or stopped by name, and they leave the list when onTaskStop is
 * called on the pool.
 */
package cn.albenia.assistant.TaskManager;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TaskPool implements TaskListener {

    private List<Task> taskList=new ArrayList<Task>();

    /**
     * Every scan and change of taskList takes this lock, including those on the dispatcher thread.
     */
    private Lock taskListLock=new ReentrantLock();

    public  boolean addTask(Task task)
    {
        boolean ret=true;

        // A task reporting itself invalid is not added, and the method returns false.
        if(task.InValid()){
            ret=false;
        }
        else{
            taskListLock.lock();
            // The pool registers itself before the task becomes visible to the dispatcher, so a
            // later onTaskStop can remove it.
            task.setTaskPoolListener(this);
            taskList.add(task);
            taskListLock.unlock();
            ret=true;
        }

        return  ret;

    }



    /**
     * Created without a Looper argument, so it runs on the thread that built the TaskPool, which
     * must have a Looper. The dispatcher can post the same task several times before Start changes
     * its status, so the status check lets only the first message start it.
     */
    final Handler disPatchHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj!=null) {
                Task task=(Task)msg.obj;
                if (task.status == Task.TASKSTATUS_NOMRL)
                    task.Start();
            }
        }
    };

    /**
     * Returns the first task whose name equals taskName, or null. The lock is released on both
     * return paths. Each pooled task needs a non-null name, because equals is called on it.
     */
    public   Task getTask(String taskName){

        Task ret=null;

        Task task=null;
        taskListLock.lock();
        Iterator it = taskList.iterator();
        while (it.hasNext()) {
            task = (Task) it.next();
            String taskNameInPool=task.getTaskName();
            if (taskNameInPool.equals(taskName)) {
                ret=task;
                taskListLock.unlock();
                return  ret;
            }
        }

        taskListLock.unlock();
        return  ret;

    }

    /**
     * Only raises the task's stop flag. The task stays in the list until onTaskStop is called on
     * the pool.
     */
    public  boolean stopTask(Task task)
    {
        if(task.InValid()){
            return  false;
        }

        task.Stop();
        return  true;
    }

    /**
     * Stops only the first task with a matching name and returns true if one was found. It holds
     * the list lock throughout.
     */
    public  boolean stopTask(String taskName){

        boolean ret=false;
        Task task=null;
        taskListLock.lock();
        Iterator it = taskList.iterator();
        while (it.hasNext()) {
            task = (Task) it.next();
            String taskNameInPool=task.getTaskName();
            if (taskNameInPool.equals(taskName)) {
                ret=true;
                stopTask(task);
                break;
            }
        }

        taskListLock.unlock();
        return  ret;

    }


    @Override
    public void onTaskStart(Task task) {

    }

    /**
     * Removes the stopped task under the lock, so the dispatcher never sees a half-changed list.
     */
    @Override
    public void onTaskStop(Task task) {

        taskListLock.lock();
        taskList.remove(task);
        taskListLock.unlock();
    }

    @Override
    public void onTaskPogress(Task task, double pogress) {

    }

    public TaskPool() {
        new DisPatchThread().start();
    }


    /**
     * Applies only to tasks already in the list; tasks added afterwards keep whatever listener
     * they had.
     */
    public void setListener(TaskListener listener){
        taskListLock.lock();
        Iterator it = taskList.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            task.setTaskListener(listener);
        }

        taskListLock.unlock();
    }



    private class DisPatchThread extends Thread{


        @Override
        public void run() {
            super.run();

            while (true)
            {

                // An empty list skips the lock and waits one second. Otherwise at most one task is
                // posted per pass, followed by a 100 ms pause.
                if(taskList.size()>0){
                    taskListLock.lock();
                    Task disPatchTask=null;
                    Boolean GetTaksFlag=false;
                    Iterator it = taskList.iterator();
                    while (it.hasNext()) {
                        Task task = (Task) it.next();

                        if (task.status == Task.TASKSTATUS_NOMRL) {

                            disPatchTask = task;
                            GetTaksFlag = true;
                            break;
                        }
                    }

                    // Only the first waiting task found on this pass is posted, so new tasks start
                    // roughly one per 100 ms.
                    if (GetTaksFlag && disPatchTask != null) {

                        Message message = disPatchHandler.obtainMessage();
                        message.obj = disPatchTask;
                        disPatchHandler.sendMessage(message);
                    }


                    taskListLock.unlock();

                }
                else {
                    // 无任务时等待更长时间
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
