package com.example.screen;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.screen.control.EditGraphicalControler;
import com.example.screen.control.EditGraphicalControler.Graphical;
import com.example.screen.customView.MyRelativeLayout;
import com.example.screen.frament.EditStrokeFrament;
import com.example.screen.frament.TopSaveMemuFragment;
import com.example.screen.frament.dialogFragment;
import com.example.screen.interfaces.AddTextListener;
import com.example.screen.listener.ColorSelectListener;
import com.example.screen.listener.OnCompleteAnEdit;
import com.example.screen.listener.OnGraphicalSelectListener;
import com.example.screen.listener.OnStrokeChangeListener;
import com.example.screen.tool.EditConfig;
import com.example.screen.tool.MyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片编辑：画笔、矩形、文字，保存与分享
 */
public class EditPicActivity extends Activity implements View.OnClickListener, OnStrokeChangeListener,
        OnCompleteAnEdit, ColorSelectListener, OnGraphicalSelectListener, AddTextListener {
    public static final int SAVED = 25432;
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE};
    private EditGraphicalControler controler;
    private FrameLayout pictureLayout;
    private TextView drawTv;
    private TextView shapeTv;
    private EditStrokeFrament strokeFrament = new EditStrokeFrament();
    private dialogFragment cancelDialog;
    private int color = Color.RED;
    private File savedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Bitmap picture = BitmapFactory.decodeFile(EditConfig.GetInstance().Pic_path);
        if (picture == null) {
            finish();
            return;
        }
        setContentView(R.layout.screenhot_edit_pic_frament);
        pictureLayout = (FrameLayout) findViewById(R.id.picture_layout);
        controler = new EditGraphicalControler((ImageView) findViewById(R.id.edit_pic),
                picture.copy(Bitmap.Config.ARGB_8888, true), this);
        strokeFrament.SetOnStrokeChangeListener(this);
        drawTv = (TextView) findViewById(R.id.draw_tv);
        shapeTv = (TextView) findViewById(R.id.shape_tv);
        drawTv.setOnClickListener(this);
        shapeTv.setOnClickListener(this);
        findViewById(R.id.text_tv).setOnClickListener(this);
        LinearLayout colorLayout = (LinearLayout) findViewById(R.id.edit_color);
        for (final int c : COLORS) {
            View swatch = new View(this);
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onColorSelect(c);
                }
            });
            colorLayout.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        setDefault(Graphical.PENCIL);
        showTopMenu();
    }

    //编辑状态变了就重建顶部菜单
    private void showTopMenu() {
        getFragmentManager().beginTransaction().replace(R.id.top_memu, new TopSaveMemuFragment()).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.draw_tv) {
            onGraphicalSelect(Graphical.PENCIL);
        } else if (v.getId() == R.id.shape_tv) {
            onGraphicalSelect(Graphical.SQUARE);
        } else if (v.getId() == R.id.text_tv) {
            newAddText();
        }
    }

    //再点一次当前工具则打开/收起粗细和透明度
    @Override
    public void onGraphicalSelect(Graphical type) {
        if (type != controler.getGraphical()) {
            setDefault(type);
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (strokeFrament.isAdded()) {
            transaction.remove(strokeFrament);
        } else {
            transaction.add(R.id.edit_stroke, strokeFrament);
        }
        transaction.commit();
    }

    @Override
    public void setDefault(Graphical type) {
        controler.setGraphical(type);
        drawTv.setTextColor(getResources().getColor(type == Graphical.PENCIL ? R.color.screenhot_selected : R.color.screenhot_white));
        shapeTv.setTextColor(getResources().getColor(type == Graphical.SQUARE ? R.color.screenhot_selected : R.color.screenhot_white));
    }

    @Override
    public MyRelativeLayout newAddText() {
        MyRelativeLayout text = new MyRelativeLayout(this);
        text.setColor(color);
        text.setOnCompleteAnEdit(this);
        pictureLayout.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return text;
    }

    @Override
    public void onColorSelect(int colorSelect) {
        color = colorSelect;
        controler.setColor(colorSelect);
        for (int i = 0; i < pictureLayout.getChildCount(); i++) {
            if (pictureLayout.getChildAt(i) instanceof MyRelativeLayout) {
                ((MyRelativeLayout) pictureLayout.getChildAt(i)).setColor(colorSelect);
            }
        }
    }

    @Override
    public void OnStrokeChange(int stroke) {
        controler.setStroke(stroke);
    }

    @Override
    public void OnAlphaChange(int alpha) {
        controler.setAlpha(alpha);
    }

    //一笔画完或文字已确定：确定的文字画进图片
    @Override
    public void OnCompleteEdit() {
        for (int i = pictureLayout.getChildCount() - 1; i >= 0; i--) {
            View child = pictureLayout.getChildAt(i);
            if (child instanceof MyRelativeLayout && ((MyRelativeLayout) child).isFixed()) {
                controler.drawText((MyRelativeLayout) child);
                pictureLayout.removeView(child);
            }
        }
        showTopMenu();
    }

    public boolean hadEdit() {
        return controler.hasEdit();
    }

    public void FinishThisFragment() {
        finish();
    }

    public void cancelDialog(View.OnClickListener listener) {
        cancelDialog = new dialogFragment();
        getFragmentManager().beginTransaction().replace(R.id.cancel_dialog, cancelDialog).commit();
    }

    public void removeCancelDialog() {
        getFragmentManager().beginTransaction().remove(cancelDialog).commit();
    }

    @Override
    public void onBackPressed() {
        if (hadEdit()) {
            cancelDialog(null);
        } else {
            super.onBackPressed();
        }
    }

    public void SavePic(final Handler handler) {
        final Bitmap bitmap = controler.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        final File file = new File(MyConfig.GetInstance().SavePicturePath, "screenhot_" + System.currentTimeMillis() + ".png");
        new Thread() {
            @Override
            public void run() {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        savedFile = file;
                        controler.setEdit(false);
                        Toast.makeText(EditPicActivity.this, getString(R.string.screenhot_picture_path) + file.getPath(),
                                Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(SAVED);
                    }
                });
            }
        }.start();
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedFile));
        startActivity(Intent.createChooser(intent, getString(R.string.screenhot_share)));
    }
}
