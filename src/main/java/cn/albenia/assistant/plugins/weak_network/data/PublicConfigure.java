/*
 * Holds static timing and network-stop settings in memory and mirrors them to the private
 * SharedPreferences file "state". That file is shared with PublicState under different keys.
 * LoadState has to run before the fields are read, or the ints stay 0. SaveState writes them back
 * with a synchronous commit. OpenFloadWindow is neither saved nor loaded, so it starts false in
 * each process.
 */
package cn.albenia.assistant.plugins.weak_network.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PublicConfigure {
    public static int DurationTime;//遭遇时长
    public static int InterruptTime;//中断时间
    public static boolean OpenFloadWindow = false;
    public static boolean StopNetwork = false;

    private static String STATE = "state";
    private static String DURATIONTIME = "duration_time";
    private static String INTERRUPTTIME = "interrupt_time";
    private static String OPENFLOADWINDOW = "open_fload_windw";
    private static String STOPNETWORK = "stop_net_work";

    public static void SaveState(Context c) {
        SharedPreferences share = c.getSharedPreferences(STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putInt(DURATIONTIME, DurationTime);
        edit.putInt(INTERRUPTTIME, InterruptTime);
        edit.putBoolean(STOPNETWORK,StopNetwork);
        edit.commit();
    }

    public static void LoadState(Context c) {
        SharedPreferences share = c.getSharedPreferences(STATE, Context.MODE_PRIVATE);
        // Defaults apply only when a key has never been saved: 180, 2 and false.
        DurationTime = share.getInt(DURATIONTIME, 180);
        InterruptTime = share.getInt(INTERRUPTTIME, 2);
        StopNetwork = share.getBoolean(STOPNETWORK,false);
    }
}
