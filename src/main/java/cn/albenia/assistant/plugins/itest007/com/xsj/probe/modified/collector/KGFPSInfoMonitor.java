/*
 * Reads frame counters from a native library loaded at class init. A failed load is only printed,
 * and later native-call failures make getFps return -100 and getFrames return -1.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector;

public class KGFPSInfoMonitor {

	static {
		try {
			System.loadLibrary("DataExchange");
		} catch (Exception | UnsatisfiedLinkError e) { // 没有这个库时取不到帧率，不让类初始化失败
			e.printStackTrace();
		}
	};

	private final static int maxFps = 60;

	public static int getFps() {
		int ret;

		try {
			ret = getFpsFromPipe();
		} catch (Exception | UnsatisfiedLinkError e) {
			ret = -100;
			System.out.println(e.getMessage());
		}
		return ret;
	}

	public static int getFrames(){
		int ret;
		try{
			ret=geteglSwapCount();
		}catch(Exception | UnsatisfiedLinkError e){
			ret=-1;
			System.out.println(e.getMessage());
		}
		return ret;
	}
	private static native int getFpsFromPipe();
	private static native int geteglSwapCount();
}
