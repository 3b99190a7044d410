/*
 * Animates an ArcProgressbar one unit per message. Each message whose what is 11 moves oldPro one
 * step toward newPro and adds or subtracts 1 on the bar, so the sender posts one message per step;
 * for example, five messages take it from 30 to 35.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.listener;

import android.os.Handler;
import android.os.Message;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.ArcProgressbar;

public class ArcProgressbarHandller extends Handler{
	
	int oldPro, newPro;
	private ArcProgressbar bar;
	private int cishu;
	private int index;
	
	public ArcProgressbarHandller(int old, int newPro, ArcProgressbar bar) {
		this.oldPro = old;
		this.newPro = newPro;
		this.bar = bar ;
		cishu = Math.abs(oldPro - newPro);
		index = 0;
	}
	public ArcProgressbarHandller() {
		oldPro = 0;
		cishu = Math.abs(oldPro - newPro);
		index = 0;
	}
	public void setOld(int old){
		oldPro = old;
	}
	public void setNewPro(int newPro){
		this.newPro = newPro;
	}
	public void setBar(ArcProgressbar bar){
		this.bar = bar;
	}
	public void setCiShu(int cishu){
		this.cishu = cishu;
	}	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 11:
			// Once oldPro equals newPro, further messages change nothing.
			if(newPro > oldPro){
				oldPro++;
				bar.addProgress(1);
			}else if(newPro < oldPro){
				oldPro--;
				bar.subtractProgress(1);
			}
			break;
		}
	}
	public void reSetIndex() {
		this.index = 0;
	}
}
