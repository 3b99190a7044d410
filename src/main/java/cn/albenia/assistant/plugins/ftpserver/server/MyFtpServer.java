package cn.albenia.assistant.plugins.ftpserver.server;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerConfigurationException;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Collections;

/**
 * 局域网FTP服务器：端口2222，匿名登录，根目录为SD卡，可读写
 */
public class MyFtpServer {
    public static FtpServer mFtpServer;
    private static MyFtpServer myFtpServer;

    public static MyFtpServer GetInstance() {
        if (myFtpServer == null) {
            myFtpServer = new MyFtpServer();
        }
        return myFtpServer;
    }

    public boolean start(Context context) {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(2222);
        serverFactory.addListener("default", listenerFactory.createListener());
        NativeFileSystemFactory fileSystemFactory = new NativeFileSystemFactory();
        fileSystemFactory.setCreateHome(true);
        serverFactory.setFileSystem(fileSystemFactory);
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            serverFactory.getUserManager().save(user);
            FtpServer server = serverFactory.createServer();
            server.start();
            mFtpServer = server;
            return true;
        } catch (FtpException | FtpServerConfigurationException e) {
            //端口2222被占用时监听失败；已在运行的服务器保留在mFtpServer，仍可停止
            Log.e("MyFtpServer", "start failed", e);
            return false;
        }
    }

    public void stop() {
        if (mFtpServer != null) {
            mFtpServer.stop();
        }
    }
}
