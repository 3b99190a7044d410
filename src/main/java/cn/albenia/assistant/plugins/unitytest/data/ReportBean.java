package cn.albenia.assistant.plugins.unitytest.data;

/**
 * 本地报告：filesDir/mono/ 下的一个报告文件夹
 */
public class ReportBean {
	private String location;// 报告文件夹路径
	private String name;// 应用名称
	private String packagename;
	private String version;
	private String takeTime;
	private String uuid;
	private int mode;// 1 Mono，2 基础性能，64 Ubox
	private int num;// 日志个数
	private String size;// 日志大小(MB)
	private boolean deleting;
	private boolean uploading;
	private boolean uploaded;
	private double uploadProgress;
	private double deleteProgress;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(String takeTime) {
		this.takeTime = takeTime;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isDeleting() {
		return deleting;
	}

	public void setDeleting(boolean deleting) {
		this.deleting = deleting;
	}

	public boolean isUploading() {
		return uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public double getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(double uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public double getDeleteProgress() {
		return deleteProgress;
	}

	public void setDeleteProgress(double deleteProgress) {
		this.deleteProgress = deleteProgress;
	}
}
