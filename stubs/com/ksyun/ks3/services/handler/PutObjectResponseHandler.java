package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;

import org.apache.http.Header;

import java.net.URI;

/**
 * Stand-in for the KS3 SDK's putObject callbacks (see Ks3Client); all run on the main looper.
 */
public abstract class PutObjectResponseHandler {
    private URI requestURI;

    public URI getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(URI requestURI) {
        this.requestURI = requestURI;
    }

    public abstract void onTaskFailure(int statusCode, Ks3Error error, Header[] responseHeaders, String response, Throwable throwable);

    public abstract void onTaskSuccess(int statusCode, Header[] responseHeaders);

    public abstract void onTaskStart();

    public abstract void onTaskFinish();

    public abstract void onTaskCancel();

    public abstract void onTaskProgress(double progress);
}
