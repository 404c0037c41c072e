/*
 * Callback through which MyClientTask hands a server reply back as string parts.
 */
package com.example.mohsen6558.gasapp;

public interface AsyncResponse {
    void processFinish(String[] output);
}
