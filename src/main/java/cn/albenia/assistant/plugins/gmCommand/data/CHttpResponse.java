/*
 * Callback reporting whether an asynchronous command fetch succeeded or failed.
 */
package cn.albenia.assistant.plugins.gmCommand.data;

public interface CHttpResponse {
    void OnSuccess();
    void OnFalse();
}
