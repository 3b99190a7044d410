/*
 * Loads the MemoryFill native library once, when the class is first used, and exposes getGPU from
 * it.
 */
package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

public class itest007GPU {
    static {
        try {
            System.loadLibrary("MemoryFill");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static native float getGPU();
}
