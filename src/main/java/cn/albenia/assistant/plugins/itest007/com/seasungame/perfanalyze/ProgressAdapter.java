/*
 * Tracks upload progress as a percentage using static counters shared by every caller.
 * UploadDataTask adds a task before each upload and finishes it afterwards, and reset clears both
 * counters.
 */
package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import java.util.concurrent.atomic.AtomicInteger;

public class ProgressAdapter {

    private static AtomicInteger finishedTaskNum = new AtomicInteger(0);
    private static AtomicInteger totalTaskNum = new AtomicInteger(0);

    public static int getPos() {
        int pos;
        int t = totalTaskNum.get();
        if (t == 0)
            pos = 0;
        else
            pos = (int)(finishedTaskNum.doubleValue() / t * 100);
        return pos;
    }

    public static int addTask() {
        return totalTaskNum.incrementAndGet();
    }

    public static int finishTask() {
        return finishedTaskNum.incrementAndGet();
    }

    public static void reset()
    {
        finishedTaskNum.set(0);
        totalTaskNum.set(0);
    }
}
