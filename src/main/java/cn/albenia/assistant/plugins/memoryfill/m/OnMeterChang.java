/*
 * Callbacks for meter mode switches and memory value changes.
 */
package cn.albenia.assistant.plugins.memoryfill.m;

public interface OnMeterChang {

	public void onModelChange(MeterModel model);

	public void onMemoryChange();
}
