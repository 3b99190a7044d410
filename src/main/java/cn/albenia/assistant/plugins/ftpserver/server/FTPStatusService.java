package cn.albenia.assistant.plugins.ftpserver.server;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.httpserver.service.FileTransferStatusServer;

/**
 * FTP开启期间在通知栏显示地址（extra "Location"），与文件互传的通知同一实现
 */
public class FTPStatusService extends FileTransferStatusServer {
    public FTPStatusService() {
        noticeId = R.string.ftpserver_notice_title;
        locationKey = "Location";
    }
}
