/*
 * Binds a list of plugin entries to list rows and lets the user add or remove each plugin. getView
 * fills a cached ViewHolder for each row, wires the toggle button to changeCheck, and wires a row
 * click to show or hide that row's detail block. changeCheck flips the entry's added flag and
 * keeps the static Chinese and English lists in PublicData in step by matching package names, then
 * saves through PackageOpt. The adapter keeps the list reference it is given, and setDate swaps
 * that reference.
 */
package cn.albenia.assistant.host.pluginbox.Adapt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.R;
import cn.albenia.assistant.host.pluginbox.View.ToggleButton;
import cn.albenia.assistant.host.pluginbox.data.PluginBean;
import cn.albenia.assistant.host.pluginbox.data.PublicData;
import cn.albenia.assistant.host.pluginbox.opt.PackageOpt;

import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

public class DetailAdapter extends BaseAdapter {

    /**
     * The list reference exactly as the caller passed it; its size is the row count and every row
     * reads from it.
     */
    private List<PluginBean> itemlist;
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Builds the LayoutInflater once from the activity, because getView inflates a new row
     * whenever no recycled view is offered.
     */
    public DetailAdapter(List<PluginBean> list, Activity act) {
        itemlist = list;
        activity = act;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the backing list and calls notifyDataSetChanged so the attached list view asks for
     * its rows again.
     */
    public void setDate(List<PluginBean> list) {
        itemlist = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemlist.size();
    }

    @Override
    public Object getItem(int position) {
        return itemlist.get(position);
    }

    /**
     * Ids follow positions: after setDate, id 3 means whatever entry now sits at index 3.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.plugin_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PluginBean item = itemlist.get(index);

        holder.name.setText(item.getName());
        holder.resume.setText(item.getDescription());
        holder.function.setText(item.getMain_function());

        holder.btn_install.setTag(Integer.valueOf(index));

        // Final copy so the click listener can reach the holder from this bind.
        final ViewHolder clickHolder = holder;
        holder.btn_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A plugin that is both ACTIVE and added can't be switched off here: the user only
                // sees the no_close_tip toast and nothing changes. A null status skips this guard.
                if (item.getStatus() != null
                        && item.getStatus().equals("ACTIVE")
                        && item.getAdded() == true) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.no_close_tip),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The button flips first so the user sees a response at once; changeCheck then
                    // sets it explicitly to match the new added flag.
                    clickHolder.btn_install.toggle();
                    changeCheck(item, clickHolder);
                }
            }

        });

            // The upgrade row is hidden on every bind, so it never shows in this list.
            holder.lv_upgrade_messgage.setVisibility(View.GONE);


        holder.use_method.setText(item.getUse_way());

        // An empty attention text hides the notice block; otherwise the text is shown and also
        // kept as the block's tag.
        if(item.getAttention().equals("")) {
            holder.lv_notice.setVisibility(View.GONE);

        }else{


            holder.lv_notice.setVisibility(View.VISIBLE);
            holder.notice.setText(item.getAttention());
            holder.lv_notice.setTag(item.getAttention());
        }

        // The checked state is set on every bind, or a recycled row would keep the switch of the
        // entry it showed before.
        if (item.getAdded() == true) {
            holder.btn_install.setChecked(true);
        } else {
            holder.btn_install.setChecked(false);
        }

        // Falls back to the launcher mipmap when the entry yields no bitmap.
        Bitmap icon = item.getIconBitmap(activity);
        if (icon == null) {
            holder.icon_image.setImageResource(R.mipmap.ic_launcher); // 暂时使用安卓机器人图标代替
        } else {
            holder.icon_image.setImageBitmap(icon);

        }

        // A new listener is attached on each bind and tied to this row view, so a click toggles
        // only this row's detail block.
        convertView
                .setOnClickListener(new OnItemClickListener(convertView));

        return convertView;
    }

    /**
     * Sends one analytics event, chosen by which activity name occurs in the package name. Order
     * matters: names like FtpServerMainActivity also contain MainActivity, so the general
     * MainActivity check must come last, or it would send timemodify_installed for them. A name
     * that matches none sends nothing.
     */
    private void updateInstall(PluginBean item) {

        if (item.getPackageName().lastIndexOf("SplashActivity") != -1) {
            MobclickAgent.onEvent(activity, "ClientPerformanceTest_installed");
        } else if (item.getPackageName().lastIndexOf("FtpServerMainActivity") != -1) {
            MobclickAgent.onEvent(activity, "FTPServer_installed");
        } else if (item.getPackageName().lastIndexOf("MemoryFillMainActivity") != -1) {
            MobclickAgent.onEvent(activity, "MemFill_installed");
        } else if (item.getPackageName().lastIndexOf("PhoneMessageMainActivity") != -1) {
            MobclickAgent.onEvent(activity, "PhoneInfo_installed");
        } else if (item.getPackageName().lastIndexOf("MainActivity") != -1) {
            MobclickAgent.onEvent(activity, "timemodify_installed");
        }

    }

    /**
     * Flips the item's added flag and mirrors the change into the other language. An item found in
     * pluginList counts as Chinese and any other item as English; its counterpart is the bean with
     * the same package name in the other full list. Each added list is sorted again after an
     * insert, which needs PluginBean to be Comparable. The method always ends with
     * PackageOpt.savePluginData, so the saved state follows the static lists.
     */
    private void changeCheck(PluginBean item, ViewHolder holder) {
        SharedPreferences spPrefs = activity.getSharedPreferences(PackageOpt.SAVE_ADDED_PREFERENCE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = spPrefs.edit();
        ed.putBoolean(item.getPackageName(),false);
        ed.commit();



        if (item.getAdded() == false) {

            item.setAdded(true);
            holder.btn_install.setChecked(true);

            // indexOf relies on PluginBean.equals, so the item counts as Chinese only if
            // pluginList holds an entry equal to it.
            if (PublicData.pluginList.indexOf(item) != -1) {
                // 添加中文插件

                PublicData.addedPluginList.add(item);
                Collections.sort(PublicData.addedPluginList);

                // Stops at the first English bean with the same package, so only one counterpart
                // is added.
                for (PluginBean bean : PublicData.pluginList_en) {
                    if (item.getPackageName().equals(bean.getPackageName())) {
                        bean.setAdded(true);

                        PublicData.addedPluginList_en.add(bean);
                        Collections.sort(PublicData.addedPluginList_en);

                        break;
                    }
                }

            } else {

                // 添加英文插件

                PublicData.addedPluginList_en.add(item);
                Collections.sort(PublicData.addedPluginList_en);

                for (PluginBean bean : PublicData.pluginList) {
                    if (item.getPackageName().equals(bean.getPackageName())) {
                        bean.setAdded(true);

                        PublicData.addedPluginList.add(bean);
                        Collections.sort(PublicData.addedPluginList);

                        break;
                    }
                }

            }


            // Analytics fire only when a plugin is added, not when it is removed.
            updateInstall(item);

        } else {

            item.setAdded(false);
            holder.btn_install.setChecked(false);

            if (PublicData.pluginList.indexOf(item) != -1) {
                // 移除中文插件

                PublicData.addedPluginList.remove(item);

                // This loop has no break, unlike the add branch, so every counterpart with that
                // package name is cleared and removed.
                for (PluginBean bean : PublicData.pluginList_en) {
                    if (item.getPackageName().equals(bean.getPackageName())) {
                        bean.setAdded(false);

                        PublicData.addedPluginList_en.remove(bean);

                    }
                }

            } else {

                // 移除英文插件

                PublicData.addedPluginList_en.remove(item);

                for (PluginBean bean : PublicData.pluginList) {
                    if (item.getPackageName().equals(bean.getPackageName())) {
                        bean.setAdded(false);

                        PublicData.addedPluginList.remove(bean);
                    }
                }

            }

        }

        PackageOpt.savePluginData();
    }

    /**
     * Holds the row's child views, found once for each inflated view, so rebinding a recycled row
     * needs no findViewById calls.
     */
    public class ViewHolder {

        public ToggleButton btn_install;
        public ImageView icon_image;
        public TextView name;
        public TextView resume;
        public TextView function;
        public TextView use_method;
        public LinearLayout detail;
        private TextView upgrade_message;
        private LinearLayout lv_notice;

        private LinearLayout lv_upgrade_messgage;

        private TextView notice;

        ViewHolder(View convertView) {
            btn_install = (ToggleButton) convertView
                    .findViewById(R.id.btn_install);
            icon_image = (ImageView) convertView.findViewById(R.id.icon_image);
            name = (TextView) convertView.findViewById(R.id.label);
            resume = (TextView) convertView.findViewById(R.id.resume);
            function = (TextView) convertView.findViewById(R.id.function);
            use_method = (TextView) convertView.findViewById(R.id.use_method);
            detail = (LinearLayout) convertView.findViewById(R.id.detail);
            lv_upgrade_messgage = (LinearLayout) convertView.findViewById(R.id.lv_upgrade_message);
            upgrade_message = (TextView) convertView.findViewById(R.id.upgrade_message);
            lv_notice = (LinearLayout) convertView.findViewById(R.id.lv_notice);
            notice = (TextView) convertView.findViewById(R.id.notice);
        }

    }

    /**
     * Switches the row's detail block between GONE and VISIBLE; an INVISIBLE block is left as it
     * is.
     */
    public class OnItemClickListener implements View.OnClickListener {

        private View convertView;

        public OnItemClickListener(View convertView) {
            this.convertView = convertView;
            System.out.println("OnItemClickListener");
        }

        @Override
        public void onClick(View v) {
            LinearLayout detailLinlayout = (LinearLayout) convertView
                    .findViewById(R.id.detail);
            switch (detailLinlayout.getVisibility()) {
                case View.GONE:
                    detailLinlayout.setVisibility(View.VISIBLE);
                    break;
                case View.VISIBLE:
                    detailLinlayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

    }

}
