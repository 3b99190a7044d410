/*
 * Display modes of the meter readout: size in MB, or proportion in percent.
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape;

public enum  MeterModel {
    size,proportion;
}
