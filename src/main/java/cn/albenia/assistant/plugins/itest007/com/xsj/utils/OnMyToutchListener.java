/*
 * Callback for a horizontal fling on GestureListView, one method per direction.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.utils;

public interface OnMyToutchListener {
    public void onToutch2Left();
    public void onToutch2Right();
}
