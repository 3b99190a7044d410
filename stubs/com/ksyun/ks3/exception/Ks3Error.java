package com.ksyun.ks3.exception;

/**
 * Stand-in for the KS3 SDK's error type (see Ks3Client).
 */
public class Ks3Error {
    public final String message;

    public Ks3Error(String message) {
        this.message = message;
    }
}
