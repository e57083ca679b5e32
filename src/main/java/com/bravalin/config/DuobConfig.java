/*
 * Application class that sets up FileDownloader at process start and holds the API and host page
 * URLs; MainActivity casts getApplication() to it.
 */
package com.bravalin.config;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

public class DuobConfig extends Application {
    private String apiUrl = "https://api.app-host.example/interface";
    private String hostUrl = "https://app-host.example/";

    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.setup(this);
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getHostUrl() {
        return hostUrl;
    }
}
