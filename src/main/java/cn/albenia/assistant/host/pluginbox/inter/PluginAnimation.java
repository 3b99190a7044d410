package cn.albenia.assistant.host.pluginbox.inter;

import android.view.View;

// Used to play the animation        
public interface PluginAnimation {
	/**
	 * Takes the view to animate; the method returns nothing to the caller.
	 */
	void shake(View v);
}
