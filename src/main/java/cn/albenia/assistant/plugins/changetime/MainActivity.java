/*
 * Plugin entry Activity: on creation it records an analytics event and binds to the host box
 * service. Once bound, it reports this plugin's ID, name and version with the status "ACTIVITY".
 * Each resume hands off to the system date settings screen and finishes, and onDestroy releases
 * the binding.
 */
package cn.albenia.assistant.plugins.changetime;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cn.albenia.assistant.R;
import cn.albenia.assistant.remoteServer.BoxServer.BoxPlugin;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;

import com.umeng.analytics.MobclickAgent;
import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

public class MainActivity extends AppCompatActivity {
    /**
     * Box service proxy; null until onServiceConnected and again after disconnection.
     */
    private ISSQABoxServiceInterface iBoxService = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changetime_main);
        Log.d("testlog","oncreate");
        MobclickAgent.onEvent(this, "timemodify_click");

        bindBoxService();
    }

    private void bindBoxService() {
        Intent intent = new Intent();
        intent.setAction("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        // The action-only Intent goes through BoxServiceUtil.getExplicitIntent and is copied into
        // a new Intent before binding.
        Intent eintent = new Intent(BoxServiceUtil.getExplicitIntent(this, intent));
        bindService(eintent, connection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Launching the system date settings and finishing right away keeps this Activity off the
        // back stack, so onDestroy soon follows and unbinds.
        Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            iBoxService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("testlog","onserviceconnected");
            // The null check below guards against asInterface getting a null binder.
            iBoxService = ISSQABoxServiceInterface.Stub.asInterface(service);
            try {
                if (iBoxService != null) {
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());
                    BoxPlugin plugin = new BoxPlugin();
                    plugin.setPluginID(PluginDef.PLGUIN_ID);
                    plugin.setPluginName(PluginDef.PLGUIN_NAME);
                    plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                    plugin.setStatue1("ACTIVITY");
                    // The plugin details are sent as the JSON string built by BoxPlugin.
                    iBoxService.reportPluginStatus(plugin.toJsonString(), false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(connection);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
