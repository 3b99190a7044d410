/*
 * Callback for a meter's memory value changes and measurement-mode changes.
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape;

public interface OnMeterChang {
    void onMemoryChange();

    void onModelChange(MeterModel model);
}
