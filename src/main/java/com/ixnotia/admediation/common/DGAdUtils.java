package com.ixnotia.admediation.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder for the UI handler, host context and the shared ad container; every caller reads
 * the same process-wide state, so setContext must run before any getter that dereferences the
 * context.
 */
public class DGAdUtils {
    private static Handler mHandler = null;
    /**
     * Held weakly so this static field does not keep the activity alive; the getters can return
     * null once it has been collected.
     */
    private static WeakReference<Context> mCtx = null;
    private static WeakReference<View> mContentView = null;
    private static WeakReference<RelativeLayout> mAdParentLayout = null;

    private static Point mAdParentSize = null;

    public static Handler getHandler() {
        return mHandler;
    }

    public static Context getContext() {
        // Throws NullPointerException if setContext was never called, because mCtx itself is still
        // null.
        return mCtx.get();
    }

    public static Activity getActivity() {
        // The cast assumes setContext received an Activity; any other Context type makes this
        // throw ClassCastException.
        return (Activity) mCtx.get();
    }

    public static View getContentView() {
        View contentView = null;

        // An explicitly set content view wins even after it has been collected, so this can return
        // null without falling back to the activity's content.
        if (mContentView != null) {
            contentView = mContentView.get();
        } else {
            Activity activity = DGAdUtils.getActivity();
            if (activity != null) {
                contentView = activity.findViewById(android.R.id.content);
            }
        }

        return contentView;
    }

    public static Point getAdParentSize() {
        // Until the global-layout callback has run, the size is recomputed from the display each
        // time and not cached; the real size on API 17+ includes system decorations.
        if (mAdParentSize == null) {
            Point size = new Point();
            Display display = DGAdUtils.getActivity().getWindowManager().getDefaultDisplay();

            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }

            return size;
        }

        return mAdParentSize;
    }

    public static RelativeLayout getAdParentLayout() {
        // The container is held weakly, as the context is, and is created and attached again
        // once the context is another activity (e.g. after a rotation), with its size measured
        // anew.
        RelativeLayout adParentLayout = (mAdParentLayout != null) ? mAdParentLayout.get() : null;
        if (adParentLayout == null || adParentLayout.getContext() != DGAdUtils.getContext()) {
            final RelativeLayout layout = new RelativeLayout(DGAdUtils.getContext());
            mAdParentLayout = new WeakReference<>(layout);
            mAdParentSize = null;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            layout.setLayoutParams(layoutParams);

            ViewGroup contentView = (ViewGroup) DGAdUtils.getContentView();
            // Requires the content view to be a ViewGroup and non-null, otherwise this throws.
            contentView.addView(layout);

            // Record the measured size of the layout once it has been laid out
            ViewTreeObserver vto = layout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The older removal method is the only one available below API 16; removing
                    // first makes the size be recorded once, from the first layout pass.
                    if (Build.VERSION.SDK_INT < 16) {
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    int width = layout.getMeasuredWidth();
                    int height = layout.getMeasuredHeight();
                    mAdParentSize = new Point(width, height);
                }

            });
            adParentLayout = layout;
        }

        return adParentLayout;
    }

    public static void setHandler(Handler handler) {
        // Posting must happen on the main thread, so a handler bound to any other looper is
        // replaced with a new main-looper handler.
        if (Looper.getMainLooper().equals(handler.getLooper())) {
            mHandler = handler;
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void setContext(Context ctx) { mCtx = new WeakReference<>(ctx); }

    public static void setContentView(View contentView) {
        mContentView = new WeakReference<>(contentView);
    }

    public static boolean isInMainThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    public static void runOnUIThread(Runnable runnable) {
        // Before setHandler is called, runnables are silently dropped rather than run.
        if (mHandler != null)
            mHandler.post(runnable);
    }

    public static void runOnUIThread(Runnable runnable, long delayMills) {
        if (mHandler != null)
            mHandler.postDelayed(runnable, delayMills);
    }

    public static void cancelRunnable(Runnable runnable) {
        if (mHandler != null && runnable != null)
            mHandler.removeCallbacks(runnable);
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getPackageName() {
        // Guards only against an unset reference; a collected context still throws here.
        return (mCtx != null) ? mCtx.get().getPackageName() : null;
    }

    public static Object jsonToObject(Object json) throws JSONException {
        // JSON null becomes Java null, so maps and lists built from it can contain null values.
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return jsonToMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                list.add(jsonToObject(array.get(i)));
            }
            return list;
        } else {
            // Strings, numbers and booleans are returned unchanged.
            return json;
        }
    }

    /**
     * Recursively converts nested objects to maps and arrays to lists; a key whose value fails to
     * read is logged and left out of the map.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> retMap = new HashMap<>();

        Iterator<String> keys = json.keys();
        String key = null;

        while (keys.hasNext()) {
            key = keys.next();

            try {
                retMap.put(key, jsonToObject(json.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retMap;
    }

    /**
     * Removes the view from its view parent, or sets its visibility to GONE if it has no
     * ViewGroup parent.
     *
     * @param view The view to be removed
     */
    public static void removeView(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            // A view without a ViewGroup parent cannot be detached, so it is hidden instead.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the topmost view from the activity if the given context is an activity, otherwise
     * it returns a top level view.
     *
     * @param context The context that the View should be located in.
     * @param friendlyObstruction A view whose parent can be used to return the topmost view if
     *                            the context is not an activity.
     * @return The topmost view in the window.
     */
    @Nullable
    public static View getTopmostView(@Nullable Context context,
                                      @Nullable View friendlyObstruction) {
        final View activityRootView = getRootViewFromActivity(context);
        final View viewRootView = getRootViewFromView(friendlyObstruction);

        // Prefer the activity's content view; fall back to the root of the given view's hierarchy.
        return (activityRootView != null
                ? activityRootView : viewRootView);
    }

    /**
     * Returns the content view of the given Context's Activity.
     *
     * @param context The context that may or may not be an activity.
     * @return The content view of the activity if the context is an activity, null otherwise.
     */
    @Nullable
    private static View getRootViewFromActivity(@Nullable Context context) {
        return !(context instanceof Activity)
                ? null
                : ((Activity) context).getWindow().getDecorView().findViewById(
                android.R.id.content);
    }

    /**
     * Returns the content view of the given View's hierarchy, or its root view if there is none.
     *
     * @param view Any view currently attached to a hierarchy.
     * @return The content or root view of the provided view's hierarchy.
     */
    @Nullable
    private static View getRootViewFromView(@Nullable View view) {
        if (view == null) {
            return null;
        }

        // Logged only as a warning; an unattached view's getRootView returns the topmost view of
        // its own detached subtree.
        if (!ViewCompat.isAttachedToWindow(view)) {
            DGAdLog.d("Attempting to call View#getRootView() on an unattached View.");
        }

        final View rootView = view.getRootView();
        if (rootView != null) {
            final View contentView = rootView.findViewById(android.R.id.content);
            if (contentView != null) {
                return contentView;
            }

            return rootView;
        }

        return null;
    }

    /**
     * Checks to see if a flag is contained within the given integer.
     *
     * @param bits A bitmask potentially containing some flag(s)
     * @param flag A bitmask of the flag(s) to search for
     * @return True if the flag(s) were present in the bitmask, false otherwise
     */
    public static boolean bitMaskContainsFlag(int bits, int flag) {
        return (bits & flag) != 0;
    }

    /**
     * Converts a stored hex rgb value to a color that can be used by a View and its subclasses.
     * Unpacks value and calls {@link Color#rgb(int, int, int)}.
     *
     * @param hexRGB the hex that stores individual rgb values for red, green, and blue
     * @return the integer color
     */
    public static int colorFromHexRGB(int hexRGB) {
        // Only the low 24 bits are used, so any alpha byte in the input is dropped and the result
        // is fully opaque, e.g. 0x80FF8000 gives opaque orange.
        return Color.rgb(
                (hexRGB & 0xff0000) >> 16, (hexRGB & 0xff00) >> 8, (hexRGB & 0xff));
    }

    /**
     * Returns the manifest meta-data value for name as a string, or null with a warning when it is
     * absent or the package cannot be found.
     */
    public static String getMetaData(Context context, String name) {
        String value = null;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo.metaData != null && appInfo.metaData.get(name) != null) {
                value = appInfo.metaData.get(name).toString();
                DGAdLog.d("getMetaData:key=%s,value=%s", name, value);
                return value;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        DGAdLog.w("%s not found in AndroidManifest.xml!", name);
        return value;
    }

    public static String getAppVersion() {
        PackageManager packageManager = DGAdUtils.getActivity().getPackageManager();
        String packageName = DGAdUtils.getPackageName();
        // Fallback used only if the package lookup throws; a package with no versionName still
        // yields null.
        String appVersion = "1.0.0";

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ;
        }

        return appVersion;
    }

    /**
     * Null sorts before any string. Non-null versions compare part by part between the dots,
     * numbers by their value, so "1.10" is greater than "1.9"; where one version is the start of
     * the other, the longer one is greater.
     */
    public static int compareAppVersion(String version1, String version2) {

        int comp = 0;

        if (version1 == null || version2 == null) {
            if (version1 == null && version2 == null) {
                comp = 0;
            } else if (version1 == null) {
                comp = -1;
            } else {
                comp = 1;
            }
        } else {
            String[] parts1 = version1.split("\\.");
            String[] parts2 = version2.split("\\.");
            for (int i = 0; comp == 0 && i < parts1.length && i < parts2.length; i++) {
                if (parts1[i].matches("\\d+") && parts2[i].matches("\\d+")) {
                    comp = new BigInteger(parts1[i]).compareTo(new BigInteger(parts2[i]));
                } else {
                    comp = parts1[i].compareTo(parts2[i]);
                }
            }
            if (comp == 0) {
                comp = parts1.length - parts2.length;
            }
        }

        return comp;
    }

    public static boolean isLandscape() {
        // Throws NullPointerException if no context has been set.
        return Configuration.ORIENTATION_LANDSCAPE ==
                DGAdUtils.getContext().getResources().getConfiguration().orientation;
    }
}
