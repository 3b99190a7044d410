package cn.albenia.assistant.plugins.unitytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.TaskManager.Task;
import cn.albenia.assistant.TaskManager.TaskListener;
import cn.albenia.assistant.plugins.unitytest.TaskManager.DeleteFileTask;
import cn.albenia.assistant.plugins.unitytest.TaskManager.UnitytestTaskPool;
import cn.albenia.assistant.plugins.unitytest.data.Myconfig;

@RunWith(RobolectricTestRunner.class)
public class TaskPoolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static class Events implements TaskListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void onTaskStart(Task task) {
            events.add("start");
        }

        public void onTaskStop(Task task) {
            events.add("stop");
        }

        public void onTaskPogress(Task task, double pogress) {
            events.add("progress");
        }
    }

    @Test
    public void queuedTaskRunsOnceReportsToTheCurrentScreenAndCancels() throws Exception {
        File dir = folder.newFolder("report");
        Events first = new Events();
        Events current = new Events();
        DeleteFileTask task = new DeleteFileTask();
        task.setTaskName(dir.getPath());
        task.setTaskType(Myconfig.TASK_TYPE_DELETE);
        task.setTaskListener(first);
        UnitytestTaskPool pool = UnitytestTaskPool.Instance();
        pool.addTask(task);
        //主线程忙时，分派线程已多次投递同一任务
        Thread.sleep(1500);
        MainActivityTest.until(() -> first.events.contains("start"));
        AppHost.idle(300);
        assertEquals(Collections.singletonList("start"), first.events.subList(0, 1));
        assertEquals(1, Collections.frequency(first.events, "start"));

        pool.setListener(current);
        MainActivityTest.until(() -> current.events.contains("progress"));
        assertTrue(current.events.contains("progress"));
        assertTrue(pool.stopTask(dir.getPath()));
        MainActivityTest.until(() -> current.events.contains("stop"));
        assertTrue(current.events.contains("stop"));
        assertNull(pool.getTask(dir.getPath()));
        assertTrue(dir.exists());
    }
}
