/*
 * Keeps one process-wide list of Programe entries, made on the first getInstance call; all callers
 * share the same live list.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;

import java.util.ArrayList;
import java.util.List;

/**
 * 单例模式记录安装在机器上的软件
 *
 */
public class AllSoftwareList {

	private static AllSoftwareList self;
	List<Programe> softwares = new ArrayList<Programe>();

	public static AllSoftwareList getInstance() {
		if (self == null) {
			self = new AllSoftwareList();
		}
		return self;
	}

	private AllSoftwareList() {
	}

	public void setSoftwares(List<Programe> list) {
		if (list == null) {
			return;
		}
		// Stores the caller's list object itself, so later edits by either side are shared.
		softwares = list;
	}

	public void AddSoftware(Programe software) {
		if (software == null) {
			return;
		}
		softwares.add(software);
	}

	public List<Programe> GetSoftwares() {
		return softwares;
	}
}
