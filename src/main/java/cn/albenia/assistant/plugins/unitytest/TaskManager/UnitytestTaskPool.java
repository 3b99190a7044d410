/*
 * Holds one lazily created, shared pool: Instance uses double-checked locking, where the volatile
 * field lets later calls skip the lock and the re-check under the lock keeps racing first calls
 * from building two pools.
 */
package cn.albenia.assistant.plugins.unitytest.TaskManager;

import cn.albenia.assistant.TaskManager.TaskPool;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UnitytestTaskPool extends TaskPool {

    private static volatile UnitytestTaskPool pool = null;
    private static Lock instanceLock = new ReentrantLock();

    public static UnitytestTaskPool Instance(){
        if (pool == null) {
            instanceLock.lock();
            if (pool == null) {
                pool = new UnitytestTaskPool();
            }
            instanceLock.unlock();
        }
        return pool;
    }

    private UnitytestTaskPool(){}

}
