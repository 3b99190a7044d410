/*
 * Top menu of the picture editor, with back, give-up, save and share controls that all route to
 * the hosting EditPicActivity. On creation the save button is enabled, and give-up asks for
 * confirmation, only when the activity reports edits; otherwise save is greyed out and give-up
 * leaves directly. Saving passes memuHandler to SavePic, and a SAVED message switches the menu
 * into its saved state. The host must be an EditPicActivity, because every action casts to it.
 */
package com.example.screen.frament;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.screen.EditPicActivity;
import com.example.screen.R;

public class TopSaveMemuFragment extends Fragment implements View.OnClickListener {
    private TextView btn_save;
    private TextView btn_share;
    private ImageView btn_back;
    private TextView giveUp;

    private View.OnClickListener backOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((EditPicActivity) getActivity()).FinishThisFragment();
        }
    };
    private View.OnClickListener cancelOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((EditPicActivity)getActivity()).cancelDialog(backOnclickListener);
        }
    };

    private Handler memuHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // message sent back through the handler passed to SavePic
            if (msg.what == EditPicActivity.SAVED){
                // The updates are posted through runOnUiThread so they run on the main thread
                // whichever thread the handler runs on; getActivity and getView are used here, so
                // the fragment has to be attached when SAVED arrives.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a save, sharing becomes possible, saving again is blocked, and
                        // give-up is replaced by the back arrow and its label.
                        btn_share.setVisibility(View.VISIBLE);
                        btn_save.setTextColor(getResources().getColor(R.color.screenhot_btn_gray));
                        btn_save.setEnabled(false);
                        btn_back.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.back_text).setVisibility(View.VISIBLE);
                        giveUp.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screenhot_edit_top_menu_save, container, false);
        btn_back = (ImageView) view.findViewById(R.id.back);
        btn_back.setOnClickListener(backOnclickListener);
        btn_save = (TextView) view.findViewById(R.id.save);
        btn_save.setOnClickListener(this);
        btn_share = (TextView) view.findViewById(R.id.share);
        btn_share.setOnClickListener(this);
        giveUp = (TextView) view.findViewById(R.id.give_up);
        // Share stays hidden until a SAVED message arrives.
        btn_share.setVisibility(View.INVISIBLE);
        // hadEdit decides both the save state and what give-up does: with edits it opens the
        // cancel dialog, and without edits it finishes like back.
        if (((EditPicActivity) getActivity()).hadEdit()) {
            btn_save.setTextColor(getResources().getColor(R.color.screenhot_btn_white));
            btn_save.setEnabled(true);
            giveUp.setOnClickListener(cancelOnclickListener);
        } else {
            btn_save.setTextColor(getResources().getColor(R.color.screenhot_btn_gray));
            btn_save.setEnabled(false);
            giveUp.setOnClickListener(backOnclickListener);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            ((EditPicActivity) getActivity()).SavePic(memuHandler);
        } else if (v.getId() == R.id.share) {
            ((EditPicActivity) getActivity()).share();
        }
    }
}
