/*
 * Wraps the system DownloadManager: it builds a request from an FGDownloadInfo, enqueues it and
 * returns the id, then queries or removes downloads by that id. The service is fetched once and
 * cached. canDownload reports whether the system downloads provider package is enabled, and
 * openSetting opens that package's details screen so the user can turn it back on. Each query
 * returns -1 or null when the service is unavailable or no row matches the id.
 */
package com.lanvavo.diguogameshow.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

public class FGDownloadManager 
{
    final String TAG = "fungame";
    /**
     * Package name of the system downloads provider, used both for the enabled check and for the
     * settings screen.
     */
    final String DOWNLOAD_COMPONENT = "com.android.providers.downloads";

    private static FGDownloadManager mInstance = null; 
    
    public static synchronized FGDownloadManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new FGDownloadManager(context);
        }
        return mInstance;
    }

    public FGDownloadManager(Context context)
    {
        mContext = context;
    }

    protected Context mContext = null;

    public Context getContext()
    {
        return mContext;
    }

    //--------------------------------------------------------------------------
    // Download Manager
    //--------------------------------------------------------------------------
    
    private DownloadManager mDownloadManager = null;
        
    public DownloadManager getDownloadManager()
    {
        if (mDownloadManager == null)
        {
            mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return mDownloadManager;
    }
    
    public boolean canDownload()
    {
        boolean enabled = false;
        
        try {
            PackageManager pm = mContext.getPackageManager();
            // If the package is not installed this throws, and the catch leaves enabled false.
            int setting = pm.getApplicationEnabledSetting(DOWNLOAD_COMPONENT);
            // Any state other than the three disabled ones, such as the default or enabled state,
            // counts as usable.
            boolean disabled = (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) || (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
                    || (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
            enabled = ! disabled;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return enabled;
    }
    
    public void openSetting()
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + DOWNLOAD_COMPONENT));
        mContext.startActivity(intent);
    }
    
    // return download id;
    public long addDownload(FGDownloadInfo info)
    {
        long downloadId = -1;

        Uri uri = info.getUrl();
        // Both checks are needed: isValid also requires a file name, and getUrl can still fail to
        // produce a Uri.
        if (! info.isValid() || (uri == null))
        {
            Log.e(TAG, "Invalid FGDownloadInfo!");
            return downloadId;
        }

        // 获取DownloadManager
        DownloadManager downer = getDownloadManager();
        if (downer == null)
        {
            Log.e(TAG, "DownloadManager == null!");
            return downloadId;
        }
        
        // 创建Request
        DownloadManager.Request req = new DownloadManager.Request(uri);
        req.setAllowedOverRoaming(info.overRoaming);
        req.setAllowedNetworkTypes(info.networkType);
        req.setVisibleInDownloadsUi(info.displayed);
        req.setNotificationVisibility(info.notifications);
        
        if (info.mimeType != null) 
        {
            req.setMimeType(info.mimeType);
        }
        
        if (info.scanning)
        {
            req.allowScanningByMediaScanner();
        }
        
        // Min Sdk
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
        {
            req.setAllowedOverMetered(info.overMetered); // 16+
        }
        
        // Saves into the Downloads folder of this app's external files directory, under the name
        // from getFileName.
        req.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, info.getFileName());
        
        if (info.title != null)
        {
            req.setTitle(info.title);
        }
        
        if (info.description != null)
        {
            req.setDescription(info.description);
        }

        // 添加请求下载
        downloadId = downer.enqueue(req);

        return downloadId;
    }
    
    public int getStatus(long downloadId)
    {
        int status = -1;
        DownloadManager downer = getDownloadManager();

        if (downer != null)
        {
            // 查询下载状态
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor c = downer.query(query);

            if (c != null)
            {
                // No row, for example after the download was removed, leaves status at -1.
                if (c.moveToFirst())
                {
                    int index = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (-1 != index)
                    {
                        status = c.getInt(index);
                    }
                }
                // The cursor is closed on both the found and not-found paths.
                c.close();
            }
        }
        
        return status;
    }
    
    public String getDownloadPath(long downloadId)
    {
        String path = null;
        DownloadManager downer = getDownloadManager();

        if (downer != null)
        {
            // 查询下载路径
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor c = downer.query(query);

            if (c != null)
            {
                if (c.moveToFirst())
                {
                    // COLUMN_LOCAL_URI holds a URI string for the local file rather than a bare
                    // path.
                    int index = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    if (-1 != index)
                    {
                        path = c.getString(index);
                    }
                }
                c.close();
            }
        }
        
        return path;
    }
        
    public Uri getUriForDownloadedFile(long downloadId) 
    {
        DownloadManager downer = getDownloadManager();
        // The system returns null here until the download has completed successfully.
        return (downer == null) ? null : downer.getUriForDownloadedFile(downloadId);
    }
    
    public void cancelDownload(long downloadId)
    {
        DownloadManager downer = getDownloadManager();

        if (downer != null)
        {
            // remove cancels the download if it is still running and deletes any file it produced.
            downer.remove(downloadId);
        }
    }
}
