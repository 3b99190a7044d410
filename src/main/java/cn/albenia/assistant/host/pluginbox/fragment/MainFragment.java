/*
 * Shows the grid of added plugins and starts a plugin's activity when its cell is tapped.
 * onCreateView sets PackageOpt.dir to a storage path, binds the adapter to
 * PublicData.addedPluginList and wires up the clicks. onStart then picks the Chinese or English
 * list and title image from the locale, and onItemClick repeats the same test so that a grid
 * position indexes the list being shown. The host supplies the service through setService and
 * reloads the grid through initPluginList or refreshPlugins.
 */
package cn.albenia.assistant.host.pluginbox.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.albenia.assistant.R;
import cn.albenia.assistant.host.pluginbox.Adapt.PluginListAdapter;
import cn.albenia.assistant.host.pluginbox.MainActivity;
import cn.albenia.assistant.host.pluginbox.PluginListActivity;
import cn.albenia.assistant.host.pluginbox.data.PluginBean;
import cn.albenia.assistant.host.pluginbox.data.PublicData;
import cn.albenia.assistant.host.pluginbox.opt.PackageOpt;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginActivity;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

public class MainFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    private GridView plugin_list;
    private RelativeLayout main_activity;
    private PluginListAdapter adapter;
    private LinearLayout add_layout;
    private LinearLayout delete_layout;
    private FrameLayout toLognButton;

    private ImageView add;
    private ImageView delete;
    private ImageView cancel;
    private ImageView pluginboxTitle;

    /**
     * setBottomLayout reads this flag: true shows the delete bar and false, its start value, shows
     * the add bar.
     */
    private boolean selecting = false;


    /**
     * Null until setService is called, in which case isLogined returns false.
     */
    private ISSQABoxServiceInterface iBoxService;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main, container, false);
        // The shared static PackageOpt.dir is set again each time the view is created.
        PackageOpt.dir = getDiskFilesDir();
        pluginboxTitle = (ImageView) view.findViewById(R.id.pluginbox_title);

        plugin_list = (GridView) view.findViewById(R.id.plugin_list);
        add_layout = (LinearLayout) view.findViewById(R.id.add_layout);
        delete_layout = (LinearLayout) view.findViewById(R.id.delete_layout);
        add = (ImageView) view.findViewById(R.id.add_btn);
        delete = (ImageView) view.findViewById(R.id.delete);
        cancel = (ImageView) view.findViewById(R.id.cancel);
        toLognButton = (FrameLayout) view.findViewById(R.id.toLognButton);

        // A transparent selector hides the default highlight on tapped grid cells.
        plugin_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        main_activity = (RelativeLayout) view.findViewById(R.id.main_activity);

        // Starts with the Chinese list; onStart may replace it with the English one.
        adapter = new PluginListAdapter(PublicData.addedPluginList,getActivity());
        plugin_list.setAdapter(adapter);
        plugin_list.setOnItemClickListener(this);
        setBottomLayout();

        add.setOnClickListener(this);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
        toLognButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a language code ending in "zh" picks the Chinese data; "en", for example, falls to
        // the English branch.
        if(getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            adapter.setData(PublicData.addedPluginList);
            pluginboxTitle.setImageResource(R.drawable.white_title);
        }else{
            adapter.setData(PublicData.addedPluginList_en);
            pluginboxTitle.setImageResource(R.drawable.white_title_en);
        }
    }

    /**
     * True only when the service is bound and returns a non-empty token; a RemoteException counts
     * as signed out.
     */
    private boolean isLogined(){
        boolean logined = false;
        String token = null;
        if(iBoxService != null){
            try {
                token = iBoxService.getServiceAuthToken();
                if(!TextUtils.isEmpty(token)) {
                    logined = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return logined;
    }

    public String getDiskFilesDir() {
        String path="";
                            // External app storage is used when it is mounted or not removable. If
                            // getExternalFilesDir returns null, getPath throws and the catch falls
                            // back to internal storage, as does the else branch when a removable
                            // card is missing.
                            if (Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                try {
                    path = getActivity().getExternalFilesDir("").getPath();
                }catch (NullPointerException e){
                    path = getActivity().getFilesDir().getPath();
                }
            } else {
                path = getActivity().getFilesDir().getPath();
            }
            return path;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add_btn:
                showAddPlugin();
                break;
            case R.id.toLognButton:
                // The cast assumes the host is MainActivity.
                MainActivity ma = (MainActivity) getActivity();
                ma.OpenLeftLayout();
                break;
            default:
                break;
        }
    }

    private void login() {
        // Builds the same login intent as LoginFragment and finishes the host activity.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("source","cn.albenia.assistant.host.pluginbox");
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PluginBean plugin;
        // This must match the locale test in onStart; otherwise the position would index the other
        // list.
        if(getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            plugin = PublicData.addedPluginList.get(position);
        }else{
            plugin = PublicData.addedPluginList_en.get(position);
        }
        runPlugin(plugin);

    }

    public void setBottomLayout() {
        if (selecting) {
            add_layout.setVisibility(View.INVISIBLE);
            delete_layout.setVisibility(View.VISIBLE);
        } else {
            delete_layout.setVisibility(View.INVISIBLE);
            add_layout.setVisibility(View.VISIBLE);
        }
    }

    public void runPlugin(PluginBean plugin) {
        try {
            Log.d("run",plugin.getPackageName());
            // The stored package name is used as the fully qualified class name of the plugin's
            // activity; if it doesn't resolve, the trace is printed and nothing starts.
            Intent intent = new Intent(getActivity(),Class.forName(plugin.getPackageName()));
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }



    public void showAddPlugin() {
        Intent intent = new Intent(getActivity(), PluginListActivity.class);
        startActivity(intent);
    }

    public void setService(ISSQABoxServiceInterface service){
        iBoxService = service;
    }

    /**
     * Loads the plugin data even before the view exists; the null check skips the redraw until
     * onCreateView has created the adapter.
     */
    public void initPluginList(String email,boolean isValidate){
        PackageOpt.loadPluginData(getActivity(),email,isValidate);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * There is no null check here, so onCreateView must have run first.
     */
    public void refreshPlugins(){
        adapter.notifyDataSetChanged();
    }

}
