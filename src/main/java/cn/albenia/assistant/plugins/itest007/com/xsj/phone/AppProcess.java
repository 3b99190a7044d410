/*
 * Samples per-number TCP traffic counters from the kernel's /proc/uid_stat tree. Update reads both
 * the send and the receive file for the given number and caches them, and the two getters return
 * those cached values. Update must therefore run before the getters mean anything; until then they
 * return 0.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.phone;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AppProcess {

    public void Update(int pid){
        m_nNetSend=getTrafficInfo(pid,true);
        m_nNetRecv=getTrafficInfo(pid,false);
    }

    public long getNetSendBytes(){return m_nNetSend;}

    public long getNetRecvBytes(){return m_nNetRecv;}

    /**
     * Set by Update: 0 before the first call, and -1 when the counter file does not exist.
     */
    private long m_nNetSend=0,m_nNetRecv=0;

    // Reads the TCP byte counter from /proc/uid_stat; -1 if the file does not exist
    private long getTrafficInfo(int pid,boolean bSend) {
        long nLen = 0;
        String szFile;
        RandomAccessFile raFile = null;
        if (bSend) {
            szFile = "/proc/uid_stat/" + Integer.toString(pid) + "/tcp_snd";
        } else {
            szFile = "/proc/uid_stat/" + Integer.toString(pid) + "/tcp_rcv";
        }
        try {
            raFile = new RandomAccessFile(szFile, "r");
            // The file holds one decimal number on its first line. An empty file makes readLine
            // return null, so parseLong throws NumberFormatException and the result stays 0, as it
            // does after any IOException.
            nLen = Long.parseLong(raFile.readLine());
        } catch (FileNotFoundException ex) {
            nLen = -1;
        } catch (NumberFormatException ex) {
            Log.e(Constants.TAG, "NumberFormatException: " + ex.getMessage());
            ex.printStackTrace();
        } catch (IOException ex) {
            Log.e(Constants.TAG, "IOException: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (raFile != null) {
                try {
                    raFile.close();
                } catch (IOException ex) {
                    Log.i(Constants.TAG, "close randomAccessFile exception: " + ex.getMessage());
                }
            }
        }
        return nLen;
    }
}
