/*
 * Counts down for about ten seconds on a worker thread, reporting progress from 99 down to 0, then
 * recursively deletes the file or folder whose path is the task name. Start launches the thread,
 * and each step notifies both the task listener and the pool listener. If stopFlag is seen first,
 * the countdown ends with a stop notification and nothing is deleted.
 */
package cn.albenia.assistant.plugins.unitytest.TaskManager;

import cn.albenia.assistant.TaskManager.Task;

import java.io.File;

public class DeleteFileTask extends Task {

    @Override
    public boolean Start() {
        super.Start();
        new RunThread().start();
        return true;
    }

    @Override
    public void Stop() {
        super.Stop();
        getTaskListener().onTaskStop(this);
        getTaskPoolListener().onTaskStop(this);
    }

    private class RunThread extends Thread {
        @Override
        public void run() {
            super.run();
            getTaskListener().onTaskStart(DeleteFileTask.this);
            getTaskPoolListener().onTaskStart(DeleteFileTask.this);
            int i = 99;
            // i runs from 99 to -1: passes 99 through 0 sleep 100 ms and report i as progress, so
            // deletion happens on the 101st pass, after roughly 10.1 s.
            for (i=99; i>=-1; i--) {
                if (stopFlag) {
                    getTaskListener().onTaskStop(DeleteFileTask.this);
                    getTaskPoolListener().onTaskStop(DeleteFileTask.this);
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i < 0) {
                    deleteDir(new File(getTaskName()));
                    Stop();
                    break;
                }
                getTaskListener().onTaskPogress(DeleteFileTask.this, i);
                getTaskPoolListener().onTaskPogress(DeleteFileTask.this, i);
            }
        }
    }

    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

}
