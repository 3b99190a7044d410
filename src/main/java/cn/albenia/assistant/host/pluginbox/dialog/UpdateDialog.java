package cn.albenia.assistant.host.pluginbox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.albenia.assistant.R;

/**
 * 升级提示框
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String curVer;
    private String newVer;
    private String note;
    private String okText;
    private String cancelText;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doUpdate();

        void doCancel();
    }

    public UpdateDialog(Context context, String title, String curVer, String newVer, String note, String okText, String cancelText) {
        super(context);
        this.title = title;
        this.curVer = curVer;
        this.newVer = newVer;
        this.note = note;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);
        ((TextView) findViewById(R.id.update_title)).setText(title);
        ((TextView) findViewById(R.id.update_version)).setText(curVer + " → " + newVer);
        ((TextView) findViewById(R.id.update_note)).setText(note);
        Button ok = (Button) findViewById(R.id.update_ok);
        Button cancel = (Button) findViewById(R.id.update_cancel);
        ok.setText(okText);
        cancel.setText(cancelText);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        if (clickListenerInterface == null) {
            return;
        }
        if (v.getId() == R.id.update_ok) {
            dismiss();
            clickListenerInterface.doUpdate();
        } else {
            clickListenerInterface.doCancel();
        }
    }
}
