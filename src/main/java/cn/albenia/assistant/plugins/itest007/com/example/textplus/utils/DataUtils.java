package cn.albenia.assistant.plugins.itest007.com.example.textplus.utils;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.TestProcedureItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.TestingSoftwareList;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;

import java.util.ArrayList;
import java.util.List;

/**
 * dip2px 沿用 weak_network 的 DataUtils；另把待测软件转为列表项
 */
public class DataUtils extends cn.albenia.assistant.plugins.weak_network.utils.DataUtils {

	/** 正在测试的软件列表，编号即下标 */
	public static List<TestProcedureItem> GetProcedureItemList() {
		List<TestProcedureItem> list = new ArrayList<TestProcedureItem>();
		List<Programe> softwares = TestingSoftwareList.getInstance().GetSoftwares();
		for (int i = 0; i < softwares.size(); i++) {
			TestProcedureItem item = SoftwareToItem(softwares.get(i));
			item.setId(i);
			list.add(item);
		}
		return list;
	}

	public static TestProcedureItem SoftwareToItem(Programe software) {
		TestProcedureItem item = new TestProcedureItem(software.getId(), software.getProcessName());
		item.setPkgName(software.getPackageName());
		item.setIcon(software.getIcon());
		return item;
	}
}
