/*
 * Wraps sampling, upload, storage and collection settings held in PublicData and AppConfigure
 * behind one lazily created instance. The sampling interval is kept twice: as cached minute and
 * second fields, and as a millisecond rate in PublicData.m_nRate, which RateChange writes whenever
 * the interval is set. Upload mode is likewise kept as an integer type in PublicData plus a cached
 * label string, and getUploadMode and setUploadMode translate between them.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

import cn.albenia.assistant.plugins.itest007.perf.AppConfigure;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

public class ConfigureSetting {
    private static ConfigureSetting configure;
    private int frequencyMinute = 0;// 采样频率分钟
    private int frequencySecond = 0;// 采样频率秒
    private String uploadMode = "手动上传";// 上传方式

    private ConfigureSetting() {
    }

    public static ConfigureSetting GetInstance() {// 单例模式
        if (configure == null) {
            configure = new ConfigureSetting();
        }
        return configure;

    }

    /**
     * Converts minutes and seconds to milliseconds, e.g. 1 min 30 s gives 90 s and a rate of
     * 90000.
     */
    private void RateChange(int min, int sec) {
        int second = min * 60;
        second += sec;
        PublicData.m_nRate = second * 1000;
    }

    public void setFrequency(int min, int sec) {
        RateChange(min, sec);// 把新的数据毫秒化
        frequencyMinute = min;
        frequencySecond = sec;
    }

    public String getFrequency() {
        // Omits the minute part when it is zero, so 0 min 5 s reads "每5秒采集1次".
        String strRst = "";
        if (frequencyMinute != 0)
            strRst += "每" + frequencyMinute + "分钟";
        else
            strRst += "每";
        strRst += frequencySecond + "秒采集1次";
        return strRst;
    }

    public int getPerFrequencyMinute() {
        // Returns the cached field, unlike getFrequencyMinute, which recomputes it from the rate.
        return frequencyMinute;
    }

    public int getPerFrequencySecond() {
        return frequencySecond;
    }

    public int getFrequencyMinute() {
        // Derives whole minutes from the rate and overwrites the cache, e.g. 90000 ms gives 1.
        frequencyMinute = PublicData.m_nRate / 60000;
        return frequencyMinute;
    }

    public void setFrequencyMinute(int frequencyMinute) {
        // The parameter shadows the field, so the rate combines the new minutes with the cached
        // seconds.
        RateChange(frequencyMinute, frequencySecond);// 先把当前的数据毫秒化
        this.frequencyMinute = frequencyMinute;
    }

    public int getFrequencySecond() {
        // Keeps only the seconds left after whole minutes, e.g. 90000 ms gives 30.
        frequencySecond = (PublicData.m_nRate % 60000) / 1000;
        return frequencySecond;
    }

    public void setFrequencySecond(int frequencySecond) {
        // Here the new seconds are paired with the cached minutes.
        RateChange(frequencyMinute, frequencySecond);// 先把当前的值毫秒化
        this.frequencySecond = frequencySecond;
    }

    public String getUploadMode() {
        // If the stored type matches none of the three constants, the previously cached label is
        // returned unchanged.
        if (PublicData.m_nUploadType == PublicData.UPLOAD_BY_HAND)
            uploadMode = "手动上传";
        else if (PublicData.m_nUploadType == PublicData.UPLOAD_AFTER_TEST)
            uploadMode = "自动上传";
        else if (PublicData.m_nUploadType == PublicData.UPLOAD_IN_TEST)
            uploadMode = "实时上传";
        return uploadMode;
    }

    public int getUploadModeType() {
        return PublicData.m_nUploadType;
    }

    public void setUploadMode(String uploadMode) {

        // The argument must not be null; an unrecognised label leaves the upload type as it was
        // but is still cached.
        if (uploadMode.equals("手动上传"))
            PublicData.m_nUploadType = PublicData.UPLOAD_BY_HAND;
        else if (uploadMode.equals("自动上传"))
            PublicData.m_nUploadType = PublicData.UPLOAD_AFTER_TEST;
        else if (uploadMode.equals("实时上传"))
            PublicData.m_nUploadType = PublicData.UPLOAD_IN_TEST;
        this.uploadMode = uploadMode;
    }

    public void setUploadModeType(int uploadModeType, String uploadMode) {
        // Stores the type and the label as given, without checking that they describe the same
        // mode.
        PublicData.m_nUploadType = uploadModeType;
        this.uploadMode = uploadMode;
    }

    public String getStorageDirectory() {
        return PublicData.m_strSampleFilePath;
    }

    public void setStorageDirectory(String storageDirectory) {
        PublicData.m_strSampleFilePath = storageDirectory;
    }

    public boolean isDisplayManagementInformation() {
        return PublicData.m_bShowFloatStopBtn;
    }

    public void setDisplayManagementInformation(
            boolean displayManagementInformation) {
        PublicData.m_bShowFloatStopBtn = displayManagementInformation;
    }

    public boolean isDebug() {
        return AppConfigure.isDebug;
    }

    public void setDebug(boolean isDebug) {
        AppConfigure.isDebug = isDebug;
    }

    public boolean isCollectionHeap() {
        return PublicData.m_bGetHeapInfo;
    }

    public void setCollectionHeap(boolean collectionHeap) {
        PublicData.m_bGetHeapInfo = collectionHeap;
    }

    public boolean isCollectionFPS() {
        return PublicData.m_bGetFpsInfo;
    }

    public void setCollectionFPS(boolean collectionFPS) {
        PublicData.m_bGetFpsInfo = collectionFPS;
    }
}
