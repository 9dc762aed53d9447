/*
 * Maps file names to system download ids and starts the package installer for a finished download.
 * The map is one JSON object, stored as a string under a single key in private SharedPreferences.
 * It is loaded once and cached, and each change edits the cached object and then writes the whole
 * object back through savePreference. addDownload cancels any earlier download under the same name
 * before enqueueing, so each name maps to at most one id. Every lookup resolves the name to an id
 * first and returns -1 or null when the name is unknown.
 */
package com.lanvavo.diguogameshow.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class FGApkManager 
{
    final String K_PREF = "FGApkManager";
    final String K_DATA = "DATA";
    
    Context mContext = null;
    FGDownloadManager mDownloader = null;
    SharedPreferences mSharedPref = null;
    /**
     * Built with the first context passed to getInstance; later contexts are ignored.
     */
    private static FGApkManager mInstance = null; 
    
    public static synchronized FGApkManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new FGApkManager(context);
        }
        return mInstance;
    }

    public FGApkManager(Context context)
    {
        mContext = context;
        mDownloader = FGDownloadManager.getInstance(context);
        mSharedPref = context.getSharedPreferences(K_PREF, Context.MODE_PRIVATE);
    }

    public Context getContext()
    {
        return mContext;
    }

    public FGDownloadManager getDownloader()
    {
        return mDownloader;
    }
    
    public void savePreference()
    {
        String str = getJsonData().toString();
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(K_DATA, str);
        // commit writes synchronously, so the map is on disk before addDownload or cancelDownload
        // returns.
        editor.commit();
    }
    
    // 开始下载;
    public boolean addDownload(FGDownloadInfo info)
    {
        // When the system downloads provider is disabled, nothing is cancelled or recorded and
        // false is returned.
        if (mDownloader.canDownload())
        {
            String fileName = info.getFileName();
            
            // ...取消之前的下载;
            cancelDownload(fileName);

            // ...添加新的下载;
            long id = mDownloader.addDownload(info);

            // ...保存下载id;
            if (-1 != id)
            {
                try
                {
                    JSONObject jsonObj = getJsonData();
                    // put replaces any previous id stored for the same name.
                    jsonObj.put(fileName, id);
                    savePreference();
                    return true;
                }
                catch (JSONException e)
                {
                    // If the id cannot be recorded the download is removed, so no download is left
                    // running without an entry in the map.
                    mDownloader.cancelDownload(id);
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    
    // 取消下载;
    public void cancelDownload(String fileName)
    {
        long id = getId(fileName);

        if (-1 != id)
        {
            mDownloader.cancelDownload(id);

            JSONObject jsonObj = getJsonData();
            jsonObj.remove(fileName);
            savePreference();
        }
    }
    
    // 下载状态;
    public int getStatus(String fileName)
    {
        // -1 is returned both for an unknown name and when the system has no row for the stored
        // id.
        int status = -1;

        long id = getId(fileName);

        if (-1 != id)
        {
            status = mDownloader.getStatus(id);
        }
        
        return status;
    }
    
    public String getDownloadPath(String fileName)
    {
        String path = null;

        long id = getId(fileName);

        if (-1 != id)
        {
            path = mDownloader.getDownloadPath(id);
        }
        
        return path;
    }
    
    public Uri getUriForDownloadedFile(String fileName)
    {
        Uri uri = null;
        
        long id = getId(fileName);
        
        if (-1 != id)
        {
            uri = mDownloader.getUriForDownloadedFile(id);
        }
        
        return uri;
    }
    
    public void installApk(String fileName)
    {
        long id = getId(fileName);
        
        if (-1 != id)
        {
            installApk(id);
        }
    }
    
    /**
     * Takes an id directly, as onDownloadCompleted does, without needing a map entry.
     */
    public void installApk(long id)
    {
        Uri uri = mDownloader.getUriForDownloadedFile(id);

        // A null uri means no finished file is available for this id, and nothing is started.
        if (uri != null)
        {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is required when startActivity is called from a context that is not an
            // activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The download is a content URI, which the installer may read only when granted.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(install);
        }
    }
    
    public void onDownloadCompleted(long id)
    {
        installApk(id);
    }
    
    //--------------------------------------------------------------------------
    // Impl Methods
    //--------------------------------------------------------------------------
    
    long getId(String fileName)
    {
        long id = -1;
        JSONObject jsonObj = getJsonData();

        // has is checked first so a missing name gives -1 without an exception; getLong also
        // accepts a numeric string and throws on anything else.
        if (jsonObj.has(fileName))
        {
            try
            {
                id = jsonObj.getLong(fileName);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return id;
    }
    
    private JSONObject mJsonData = null;
    
    JSONObject getJsonData()
    {
        if (mJsonData == null)
        {
            String str = mSharedPref.getString(K_DATA, "");
            try
            {
                // A missing or empty stored string starts an empty map rather than a parse error.
                mJsonData = ((str != null) && ! str.isEmpty()) ? new JSONObject(str) : new JSONObject();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return mJsonData;
    }
}
