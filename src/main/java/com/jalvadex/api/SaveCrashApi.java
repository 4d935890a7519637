/*
 * Posts a crash log to the given URL under the parameter "log" when run, for example as a Thread's
 * Runnable. The response body is read into a string and dropped, and the error and completion
 * callbacks do nothing.
 */
package com.jalvadex.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SaveCrashApi extends BasicApi implements Runnable {

    private String url, log;

    public SaveCrashApi(String url, String log) {
        this.url = url;
        this.log = log;
    }

    @Override
    public void run() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("log", log);
        postData(url, params);
    }

    @Override
    protected void onDone() {}

    @Override
    protected void onResponseReceived(InputStream in) {
        try {
            getString(in);
        } catch (IOException e) {}
    }

    @Override
    protected void onError(Exception ex) {}
}
