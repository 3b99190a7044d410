/*
 * Callback contract for fill progress and for clear and fill results.
 */
package cn.albenia.assistant.plugins.storagefill.data.server;

public abstract class StorageCallBack {
    public abstract void Progress();
    public abstract void ClearResult(boolean res);
    public abstract void FillResult(boolean res);
}
