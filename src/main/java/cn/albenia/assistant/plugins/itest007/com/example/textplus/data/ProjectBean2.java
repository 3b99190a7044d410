package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

import cn.albenia.assistant.plugins.unitytest.data.ProjectBean;

/**
 * 平台上的一个项目，与Mono测试的项目相同
 */
public class ProjectBean2 extends ProjectBean {
}
