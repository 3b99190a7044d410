/*
 * Shows the saved scan history as a list and lets the user act on one entry through a bottom sheet
 * (optLinearLayout) shown over a gray overlay. onCreate binds the views and the adapter, and
 * onStart chooses between the empty-history tip and the list. Tapping a row runs
 * itemClickListener, which slides the sheet in and stores the row's position and text in shared
 * fields. onClick then uses those fields to open, copy or delete the entry, with deletion
 * confirmed through DeleteDialog. The back area, the back key, the overlay and the pick-up area
 * all close the sheet.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uuzuche.lib_zxing.R;
import com.uuzuche.lib_zxing.adapter.HistoryAdapter;
import com.uuzuche.lib_zxing.conf.RecodeManager;
import com.uuzuche.lib_zxing.data.RecodeBean;
import com.uuzuche.lib_zxing.view.CustomDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryActivity extends Activity implements View.OnClickListener{
    private RelativeLayout backRelativelayout;
    private ListView resultListView;
    private TextView noHistoryTipTextView;
    private LinearLayout optLinearLayout;
    private LinearLayout picUpLinearLayout;
    private Button openUrlButton;
    private Button copyButton;
    private Button deleteButton;
    private LinearLayout grayBackground;

    private List<RecodeBean> dataList;
    private RecodeManager recodeManager;
    private HistoryAdapter adapter;
    private String recode;
    private int position;

    /**
     * Must match the whole string: a scheme of http, https, ftp or file, then "://" and any run of
     * URL characters. The last character must come from the narrower final class, which leaves out
     * '.', ',', ';', '!', ':' and '?'. So a link ending in a letter matches, the same link
     * followed by a period does not, and text without a scheme never matches.
     */
    private static final String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies only above API 18, so from KitKat on. The translucent status flag is set before
        // super.onCreate and setContentView.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
            Window window=getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);

        backRelativelayout = (RelativeLayout) findViewById(R.id.back_relative_layout);
        resultListView = (ListView) findViewById(R.id.result_list_view);
        noHistoryTipTextView = (TextView) findViewById(R.id.no_history_tip_text_view);
        optLinearLayout = (LinearLayout) findViewById(R.id.opt_linear_layout);
        picUpLinearLayout = (LinearLayout) findViewById(R.id.pic_up_linear_layout);
        openUrlButton = (Button) findViewById(R.id.open_url_button);
        copyButton = (Button) findViewById(R.id.copy_button);
        deleteButton = (Button) findViewById(R.id.delete_button);
        grayBackground = (LinearLayout) findViewById(R.id.gray_background);

        grayBackground.setOnClickListener(this);
        picUpLinearLayout.setOnClickListener(this);
        openUrlButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backRelativelayout.setOnClickListener(this);

        // Entries are read through RecodeManager; the sheet actions later fetch and remove entries
        // through this same instance by position.
        recodeManager = RecodeManager.getScanResult(HistoryActivity.this);
        dataList = recodeManager.getRecodeList();
        adapter = new HistoryAdapter(this);
        // Rows route taps to itemClickListener, which relies on each row view carrying its index
        // as an Integer tag under R.id.position.
        adapter.setItemClickListener(itemClickListener);
        resultListView.setAdapter(adapter);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Re-checked every time the activity becomes visible. A null or empty list shows the tip
        // and removes the ListView from layout.
        if (recodeManager.getRecodeList()==null || recodeManager.getRecodeList().size()==0){
            noHistoryTipTextView.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
        }else{
            noHistoryTipTextView.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v){
        // library R.id values are not constants, so no switch here
        int id = v.getId();
        // If the sheet is open, the back area only slides it out and fades the overlay. Otherwise
        // it closes the activity.
        if (id == R.id.back_relative_layout) {
                    if (optLinearLayout.getVisibility() == View.VISIBLE){
                        Animation outFromDownAnimation = AnimationUtils.loadAnimation(HistoryActivity.this,
                                R.anim.out_from_down);
                        Animation disappearAnimation = AnimationUtils.loadAnimation(HistoryActivity.this,
                                R.anim.disappear_alpha);
                        optLinearLayout.startAnimation(outFromDownAnimation);
                        grayBackground.startAnimation(disappearAnimation);
                        optLinearLayout.setVisibility(View.GONE);
                        grayBackground.setVisibility(View.GONE);
                    }else{
                        finish();
                    }
        } else if (id == R.id.pic_up_linear_layout) {
                Animation outFromDownAnimation = AnimationUtils.loadAnimation(HistoryActivity.this,
                        R.anim.out_from_down);
                Animation disappearAnimation = AnimationUtils.loadAnimation(HistoryActivity.this,
                        R.anim.disappear_alpha);
                optLinearLayout.startAnimation(outFromDownAnimation);
                grayBackground.startAnimation(disappearAnimation);
                // The overlay and pick-up area stay disabled until itemClickListener enables them
                // again when the next row is tapped.
                grayBackground.setEnabled(false);
                picUpLinearLayout.setEnabled(false);
                optLinearLayout.setVisibility(View.GONE);
                grayBackground.setVisibility(View.GONE);
        } else if (id == R.id.open_url_button) {
                // recode holds the text of the last tapped row. This button is visible only when
                // that text matched the URL pattern. If no app can handle the VIEW intent, a toast
                // is shown instead of a crash.
                Uri uri = Uri.parse(recode);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.qrscan_open_failed), Toast.LENGTH_SHORT).show();
                }
        } else if (id == R.id.copy_button) {
                ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // The copied text is also appended to the success toast, so the user sees exactly
                // what went to the clipboard.
                cmb.setText(recode);
                Toast.makeText(this, getString(R.string.copy_success) + recode, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.delete_button) {
                // Only the sheet is hidden here. The overlay stays visible behind the dialog, and
                // either dialog button then hides it.
                Animation outFromDownAnimation = AnimationUtils.loadAnimation(HistoryActivity.this,
                        R.anim.out_from_down);
                optLinearLayout.startAnimation(outFromDownAnimation);
                optLinearLayout.setVisibility(View.GONE);
                DeleteDialog();
        } else if (id == R.id.gray_background) {
                // Same dismissal as the pick-up area, except that picUpLinearLayout is not
                // disabled here.
                Animation outFromDownAnimation = AnimationUtils.loadAnimation(HistoryActivity.this,
                        R.anim.out_from_down);
                Animation disappearAnimation = AnimationUtils.loadAnimation(HistoryActivity.this,
                        R.anim.disappear_alpha);
                optLinearLayout.startAnimation(outFromDownAnimation);
                grayBackground.startAnimation(disappearAnimation);
                grayBackground.setEnabled(false);
                optLinearLayout.setVisibility(View.GONE);
                grayBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the sheet for the tapped row and records which entry the sheet actions will use. The
     * open button is shown only for URL-like text.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Animation  inFromDownAnimation = AnimationUtils.loadAnimation(HistoryActivity.this,
                    R.anim.in_from_down);
            Animation  appearAlphaAnimation = AnimationUtils.loadAnimation(HistoryActivity.this,
                    R.anim.appear_alpha);
            optLinearLayout.setVisibility(View.VISIBLE);
            optLinearLayout.startAnimation(inFromDownAnimation);
            grayBackground.setVisibility(View.VISIBLE);
            grayBackground.startAnimation(appearAlphaAnimation);
            grayBackground.setEnabled(true);
            picUpLinearLayout.setEnabled(true);
            // Unboxing the tag throws a NullPointerException if the row has no position tag.
            position = (Integer) v.getTag(R.id.position);
            recode = recodeManager.getRecode(position);
            // The pattern is compiled on every tap. matches() tests the whole string, so text with
            // extra content before the scheme is treated as plain text.
            Pattern patt = Pattern.compile(regex);
            Matcher matcher = patt.matcher(recode);
            boolean isMatch = matcher.matches();
            if (isMatch){
                openUrlButton.setVisibility(View.VISIBLE);
            }else{
                openUrlButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds a confirm dialog. Confirming removes the entry at the stored position and refreshes
     * the adapter; cancelling only hides the overlay. Both buttons dismiss the dialog themselves.
     */
    public void DeleteDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(HistoryActivity.this);
        builder.setTitle(getString(R.string.delete_title));
        builder.setPositiveButton(getString(R.string.qrscan_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // position is the index captured by the last row tap, so it must still
                        // match the manager's list order when the user confirms.
                        recodeManager.remove(position);
                        adapter.notifyDataSetChanged();
                        grayBackground.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        grayBackground.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * The back key mirrors the back area: first it closes an open sheet, and only when no sheet is
     * showing does it fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean flag = true;
            if (optLinearLayout.getVisibility() == View.VISIBLE){
                Animation outFromDownAnimation = AnimationUtils.loadAnimation(HistoryActivity.this,
                        R.anim.out_from_down);
                Animation disappearAnimation = AnimationUtils.loadAnimation(HistoryActivity.this,
                        R.anim.disappear_alpha);
                optLinearLayout.startAnimation(outFromDownAnimation);
                grayBackground.startAnimation(disappearAnimation);
                optLinearLayout.setVisibility(View.GONE);
                grayBackground.setVisibility(View.GONE);
                // super.onKeyDown is skipped on this path, so the default back handling does not
                // start and the activity stays open.
                flag = false;
            }else{
                flag = super.onKeyDown(keyCode, event);
            }
            return flag;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
