/*
 * Confirmation overlay shown when leaving the picture editor. The positive button finishes the
 * editing fragment through EditPicActivity. The negative button and a tap on the background image
 * both only remove the dialog, so editing continues. The host must be an EditPicActivity.
 */
package com.example.screen.frament;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.example.screen.EditPicActivity;
import com.example.screen.R;

public class dialogFragment extends Fragment implements View.OnClickListener{
    private Button posBtn;
    private Button netBtn;
    private ImageView bg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screenhot_cancel_dialog,container,false);

        posBtn = (Button) view.findViewById(R.id.pos_btn);
        posBtn.setOnClickListener(this);
        netBtn = (Button) view.findViewById(R.id.net_btn);
        netBtn.setOnClickListener(this);
        bg = (ImageView) view.findViewById(R.id.bg);
        bg.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Background and negative button share one outcome, closing the dialog without leaving the
        // editor.
        if (v.getId() == R.id.bg) {
            ((EditPicActivity)getActivity()).removeCancelDialog();
        }
        else if (v.getId() == R.id.pos_btn){
            ((EditPicActivity)getActivity()).FinishThisFragment();
        }
        else if (v.getId() == R.id.net_btn){
            ((EditPicActivity)getActivity()).removeCancelDialog();
        }
    }
}
