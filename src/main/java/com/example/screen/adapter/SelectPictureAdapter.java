package com.example.screen.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.screen.R;
import com.example.screen.data.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的网格
 */
public class SelectPictureAdapter extends BaseAdapter {
    private static final int THUMB_SIZE = 160;
    private Context context;
    private List<Picture> data = new ArrayList<>();

    public SelectPictureAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Picture> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.screenhot_select_pic_frament_item, parent, false);
        }
        //缩略图：按比例缩小后解码
        String path = data.get(position).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMB_SIZE);
        options.inJustDecodeBounds = false;
        ((ImageView) convertView.findViewById(R.id.img)).setImageBitmap(BitmapFactory.decodeFile(path, options));
        return convertView;
    }
}
