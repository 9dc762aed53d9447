/*
 * Holds one download request: a required url and file name plus optional DownloadManager request
 * settings with permissive defaults. When fileName is null, getFileName uses the url's last path
 * segment, so a url whose path ends in /files/game.apk gives game.apk. isValid needs both a
 * non-empty url and a resolvable file name.
 */
package com.lanvavo.diguogameshow.download;

import android.app.DownloadManager;
import android.net.Uri;
import android.text.TextUtils;

public class FGDownloadInfo 
{
    // mandatory
    public String url;
    public String fileName;                     // 空表示使用Request url的LastPathSegment;

    // optional
    public String title;
    public String description;
    public String mimeType = null;
    public boolean scanning = true;             // allowScanningByMediaScanner;
    public boolean overMetered = true;          // setAllowedOverMetered;
    public boolean overRoaming = true;          // setAllowedOverRoaming;
    public int networkType = DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI;    // setAllowedNetworkTypes;
    public boolean displayed = true;            // setVisibleInDownloadsUi; 在管理页面可见;
    public int notifications = DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;              // setNotificationVisibility;

    public FGDownloadInfo(String url)
    {
        this.url = url;
        // The derived name is stored once here, so later changes to url do not update fileName.
        fileName = getFileName();
    }

    public FGDownloadInfo(String url, String fileName)
    {
        this.url = url;
        this.fileName = fileName;
    }

    public FGDownloadInfo(String url, String fileName, String title, String description)
    {
        this.url = url;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
    }

    public boolean isValid()
    {
        // A url with no path segments yields a null name, which makes the info invalid.
        return ! TextUtils.isEmpty(url) && ! TextUtils.isEmpty(getFileName());
    }

    public Uri getUrl()
    {
        return ! TextUtils.isEmpty(url) ? Uri.parse(url) : null;
    }

    public String getFileName()
    {
        if ((null == fileName) && (null != url))
        {
            // Only a null fileName triggers derivation, so an empty string is kept as is and fails
            // isValid.
            Uri uri = getUrl();
            if (null != uri) {
                return uri.getLastPathSegment();
            }
        }

        return fileName;
    }
}
