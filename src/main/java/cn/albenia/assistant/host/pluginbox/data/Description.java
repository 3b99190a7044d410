/*
 * Text fields describing one plugin, each with a getter and a setter. The function, use method,
 * resume and notice fields start as empty strings, while upgrade_message stays null until it is
 * set.
 */
package cn.albenia.assistant.host.pluginbox.data;

public class Description {
	private String function = "";
	private String use_method = "";
	private String resume = "";
	private String notice = "";
    private String upgrade_message;
	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getUpgrade_message() {
		return upgrade_message;
	}

	public void setUpgrade_message(String upgrade_message) {
		this.upgrade_message = upgrade_message;
	}

	public String getResume(){
		return resume;
	}
	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getUse_method() {
		return use_method;
	}

	public void setUse_method(String use_method) {
		this.use_method = use_method;
	}
}
