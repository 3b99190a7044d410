/*
 * Shows an options panel whose checkbox mirrors whether the screen server is open, and asks the
 * SelectPictureActivity to open it. The box starts from MyConfig's isScreenServerOpen flag.
 * Tapping the start row toggles the box, and the change handler calls openserver with
 * serverHandler. That handler later ticks or clears the box on OPEN_SUCCESS or OPEN_FAILED. A tap
 * on the background asks the activity to remove this panel's mask. The host must be a
 * SelectPictureActivity, since the fragment casts its activity to that type.
 */
package com.example.screen.frament;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.screen.R;
import com.example.screen.SelectPictureActivity;
import com.example.screen.tool.MyConfig;

public class MoreOptFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * Codes that serverHandler compares with msg.what; whoever reports the open result has to send
     * these same values.
     */
    public static int OPEN_SUCCESS = 22;
    public  static int OPEN_FAILED = 23;

    private CheckBox serverCheckBox;

    private ImageView bg;

    private LinearLayout startserverBtn;

    private Handler serverHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Setting the box fires onCheckedChanged, which compares the new state with MyConfig's
            // flag before calling openserver again.
            if (msg.what == OPEN_SUCCESS){
                serverCheckBox.setChecked(true);
            }
            else if (msg.what == OPEN_FAILED){
                serverCheckBox.setChecked(false);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.screenhot_more_opt,null);
        serverCheckBox = (CheckBox) v.findViewById(R.id.server_check_box);
        MyConfig config = MyConfig.GetInstance();
        if (config.isScreenServerOpen){
            serverCheckBox.setChecked(true);
        }
        else {
            serverCheckBox.setChecked(false);
        }
        startserverBtn = (LinearLayout) v.findViewById(R.id.start_server_btn);
        bg = (ImageView) v.findViewById(R.id.bg);
        bg.setOnClickListener(this);
        startserverBtn.setOnClickListener(this);
        // Registered after the initial setChecked, so restoring the box from the config flag does
        // not call openserver.
        serverCheckBox.setOnCheckedChangeListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_server_btn|| v.getId() == R.id.server_check_box) {
            serverCheckBox.setChecked(!serverCheckBox.isChecked());
        }
        else if (v.getId() == R.id.bg){
            ((SelectPictureActivity)(getActivity())).removeMoreMask();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // 服务已是这个状态（如下面复位勾选时）就不再开关一次
      if (isChecked == MyConfig.GetInstance().isScreenServerOpen) return;
      // A false return means the open did not start, so the box is unticked; that reset fires this
      // method again with isChecked false.
      if (! ((SelectPictureActivity)(getActivity())).openserver(serverHandler)){
          serverCheckBox.setChecked(false);
      }

    }
}
