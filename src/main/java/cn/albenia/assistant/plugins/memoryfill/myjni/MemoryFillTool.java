/*
 * Java front for a native library that is loaded once when the class initializes. A lazily created
 * single instance exposes the native calls that fill memory, free it and report whether it is
 * filled.
 */
package cn.albenia.assistant.plugins.memoryfill.myjni;

/**内存填充JNI方法封装
 */
public class MemoryFillTool
{
    static {
        try {
            System.loadLibrary("MemoryFill");
        } catch(Exception e) {
        	 e.printStackTrace();
        }
    }
    private static MemoryFillTool tool;
    
    private MemoryFillTool(){
    	
    }
    public static MemoryFillTool getInstance(){
    	// Created on the first call; later calls return the same object.
    	if(tool == null){
    		tool = new MemoryFillTool();
    	}
    	return tool;
    }
    /**
     * 填充内存
     * @param mb 填充的内存大小
     * @return 填充的结果
     */
    public native int fillMem(int mb);
    /**
     * 释放内存
     * @return 释放的结果
     */
    public native int free();
    /**
     * 是否分配了内存
     * @return 1表示已填充
     */
    public native int isFill();
}
