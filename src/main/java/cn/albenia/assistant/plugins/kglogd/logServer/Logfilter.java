/*
 * A lazily created singleton holding the app whose log lines should be kept. The selection screen
 * sets it, and Kglogd's pid lookup reads it, with null meaning no filter.
 */
package cn.albenia.assistant.plugins.kglogd.logServer;

import cn.albenia.assistant.plugins.kglogd.App;

public class Logfilter {
    private App logApp;
    private Logfilter(){

    }
    private static Logfilter self;
    public static Logfilter GetInstance(){
        if (self == null){
            self = new Logfilter();
        }
        return self;
    }
    public App getLogApp() {
        return logApp;
    }
    public void setLogApp(App logApp) {
        this.logApp = logApp;
    }
}
