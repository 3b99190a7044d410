/*
 * Binds a list of App entries to grid cells showing an icon and a name, and lets the user pick one
 * by tapping. With onlyApp set, which is the default, only entries whose isSystems is false are
 * shown. getItemCount rebuilds that filtered list, and onBindViewHolder reads from whichever list
 * the flag chooses. A tap highlights the cell and records its App as the selection, which the
 * hosting screen reads through getSelectApp.
 */
package cn.albenia.assistant.plugins.kglogd.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albenia.assistant.plugins.kglogd.App;
import cn.albenia.assistant.plugins.kglogd.R;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<App> apps = new ArrayList<>();
    private App selectApp;
    /**
     * Filtered copy of apps without system entries. It is refilled on each getItemCount call, so
     * binding relies on the count having been taken after apps or the flag last changed.
     */
    private List<App> onlyApps = new ArrayList<>();

    private boolean onlyApp = true;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.kg_app_item,parent,false);
        return new m_VewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        m_VewHolder vewHolder = (m_VewHolder)holder;
        App app ;
        // Must pick the same list that getItemCount sized, so that every bound position falls
        // inside it.
        if (onlyApp) {
            app = onlyApps.get(position);
        }
        else {
            app = apps.get(position);
        }
        Animation anim = AnimationUtils.loadAnimation(vewHolder.img.getContext(), R.anim.kg_img_anim);
        app.newThreadSetDrawable(vewHolder.img,vewHolder.img.getContext());
        vewHolder.name.setText(app.Name);
        vewHolder.img.startAnimation(anim);
        // Reference comparison: a rebound cell is highlighted only if it holds the very App object
        // last tapped, and is made transparent otherwise, so a recycled cell does not carry over
        // another item's highlight.
        if (selectApp == app){
            vewHolder.itemView.setBackgroundColor(Color.rgb(67,173,251));
        }
        else {
            vewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        vewHolder.itemView.setClickable(true);
        vewHolder.itemView.setOnClickListener(this);
        // The tag is how onClick, which receives only the view, finds the App behind the tapped
        // cell.
        vewHolder.itemView.setTag(app);
    }

    @Override
    public int getItemCount() {
        if (onlyApp) {
            onlyApps.clear();
            for (App app:apps){
                if (!app.isSystems){
                    onlyApps.add(app);
                }
            }
            return onlyApps.size();
        }
        else {
            return apps.size();
        }
    }
    public List<App> getApps() {
        return apps;
    }

    public App getSelectApp() {
        return selectApp;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    public boolean isOnlyApp() {
        return onlyApp;
    }

    public void setOnlyApp(boolean onlyApp) {
        this.onlyApp = onlyApp;
    }

    class m_VewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;
        public m_VewHolder(View itemView) {
            super(itemView);
            img = (ImageView)itemView.findViewById(R.id.kg_app_ico);
            name = (TextView)itemView.findViewById(R.id.kg_app_name);
        }
    }
    private View lastclickView;
    @Override
    public void onClick(View view) {
        // Only one tapped cell stays highlighted: the previously tapped view is reset before the
        // new one is coloured.
        if (lastclickView != null){
            lastclickView.setBackgroundColor(Color.TRANSPARENT);
        }
        view.setBackgroundColor(Color.rgb(67,173,251));
        lastclickView = view;
        selectApp = (App)view.getTag();
    }
}
