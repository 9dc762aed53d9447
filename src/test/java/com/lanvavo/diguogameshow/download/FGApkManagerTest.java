/*
 * Drives FGApkManager against Robolectric's DownloadManager shadow. A download is looked up by the
 * file name at the end of its URL, so a second URL ending in the same name replaces the first
 * request. Status and path come from the request, installing starts a view intent for the
 * download's content URI, and cancelling removes the request. Setup installs the downloads
 * provider package because the second test shows no download is queued while that package is
 * disabled.
 */
package com.lanvavo.diguogameshow.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FGApkManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowDownloadManager downloads;
    private FGApkManager apks;

    @Before
    public void device() {
        // Both singletons are cleared so the manager is built against this test's application and
        // its download service.
        ReflectionHelpers.setStaticField(FGApkManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FGDownloadManager.class, "mInstance", null);
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        // The provider package must be present and enabled for addDownload to queue anything.
        shadowOf(app.getPackageManager()).installPackage(provider);
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        apks = FGApkManager.getInstance(app);
    }

    @Test
    public void addsQueriesReplacesCancelsAndInstallsADownload() {
        assertTrue(apks.addDownload(new FGDownloadInfo("https://example.com/apps/farm.apk")));
        // Lookups use the file name "farm.apk", not the full URL.
        long first = apks.getId("farm.apk");
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(downloads.getRequest(first))).setStatus(DownloadManager.STATUS_RUNNING);
        assertEquals(DownloadManager.STATUS_RUNNING, apks.getStatus("farm.apk"));
        assertTrue(apks.getDownloadPath("farm.apk").endsWith("/Download/farm.apk"));

        // A different URL with the same file name removes the first request, leaving one request
        // under a new id.
        assertTrue(apks.addDownload(new FGDownloadInfo("https://example.com/v2/farm.apk")));
        long id = apks.getId("farm.apk");
        assertNull(downloads.getRequest(first));
        assertEquals(1, downloads.getRequestCount());

        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        apks.installApk("farm.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The data URI ends with the download id of the replacing request.
        assertEquals("content://downloads/all_downloads/" + id, install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer may read the download's content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        apks.cancelDownload("farm.apk");
        assertEquals(0, downloads.getRequestCount());
        // After cancelling, the name is unknown: status -1 and a null path.
        assertEquals(-1, apks.getStatus("farm.apk"));
        assertNull(apks.getDownloadPath("farm.apk"));
    }

    @Test
    public void noDownloadWhileTheDownloadsProviderIsDisabled() {
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertFalse(apks.addDownload(new FGDownloadInfo("https://example.com/apps/farm.apk")));
        assertEquals(0, downloads.getRequestCount());
        // getId returns -1 for a name with no download.
        assertEquals(-1, apks.getId("farm.apk"));
    }
}
