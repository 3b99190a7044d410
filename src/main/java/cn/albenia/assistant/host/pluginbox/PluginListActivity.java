package cn.albenia.assistant.host.pluginbox;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.host.pluginbox.Adapt.DetailAdapter;
import cn.albenia.assistant.host.pluginbox.data.PublicData;

/**
 * 所有插件的列表，可添加或移除插件
 */
public class PluginListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_list_activity);
        ListView listView = (ListView) findViewById(R.id.plugin_detail_list);
        if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            listView.setAdapter(new DetailAdapter(PublicData.pluginList, this));
        } else {
            listView.setAdapter(new DetailAdapter(PublicData.pluginList_en, this));
        }
    }
}
