/*
 * Two display modes a meter reports: absolute size or proportion.
 */
package cn.albenia.assistant.plugins.memoryfill.m;

public enum MeterModel {
	size, proportion
}
