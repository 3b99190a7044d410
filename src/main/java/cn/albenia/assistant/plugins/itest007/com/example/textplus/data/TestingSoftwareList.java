/*
 * Keeps one process-wide list of the Programe entries under test, made on the first getInstance
 * call; null input to either setter is ignored.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;

import java.util.ArrayList;
import java.util.List;

/**
 * 单例模式记录正在测试的软件
 *
 */
public class TestingSoftwareList {

	private static TestingSoftwareList self;
	List<Programe> softwares = new ArrayList<Programe>();

	public static TestingSoftwareList getInstance() {
		if (self == null) {
			self = new TestingSoftwareList();
		}
		return self;
	}

	private TestingSoftwareList() {
	}

	public void setSoftwares(List<Programe> list) {
		if (list == null) {
			return;
		}
		// Keeps the caller's list object, so its later edits show up here.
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
