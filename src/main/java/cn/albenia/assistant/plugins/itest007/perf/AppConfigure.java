/*
 * Holds a global debug switch; LogcatDump.SaveLog does nothing while it is false.
 */
package cn.albenia.assistant.plugins.itest007.perf;

public final class AppConfigure {
    public static boolean isDebug=true;
}
