package com.ksyun.ks3.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the KS3 (Kingsoft cloud storage) client, whose SDK can't be had here.
 * The endpoint is a local folder: putObject copies the file to endpoint/bucket/key on a
 * background thread and calls the handler back on the main looper.
 */
public class Ks3Client {
    private String endpoint;

    public Ks3Client(String accessKeyId, String accessKeySecret, Context context) {
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void putObject(String bucketName, String objectKey, final File file, final PutObjectResponseHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File target = new File(new File(endpoint, bucketName), objectKey);
        handler.setRequestURI(target.toURI());
        main.post(handler::onTaskStart);
        new Thread(() -> {
            try {
                target.getParentFile().mkdirs();
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                main.post(() -> {
                    handler.onTaskProgress(100);
                    handler.onTaskSuccess(200, new Header[0]);
                });
            } catch (IOException e) {
                main.post(() -> handler.onTaskFailure(0, new Ks3Error(e.toString()), new Header[0], e.toString(), e));
            }
            main.post(handler::onTaskFinish);
        }).start();
    }
}
