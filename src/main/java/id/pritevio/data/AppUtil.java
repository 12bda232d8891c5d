/*
 * Static helpers shared by the app: a base URL read once in the static initializer, URL building
 * against it, a small file cache in the app's private storage where each value lives in
 * <name>.txt, and launching WebViewActivity with a URL. readCachedValue and writeCachedValue pair
 * by name, and clearUserData deletes a fixed set of those cache files.
 */
package id.pritevio.data;

import android.content.Context;
import android.content.Intent;

import id.pritevio.WebViewActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class AppUtil
{
    /**
     * Set once by the static block below and never reassigned in this class.
     */
    private static String baseUrl;

    public static String getBaseUrl() {
        return AppUtil.baseUrl;
    }

    /**
     * Returns only the first line of <name>.txt, or "" for an empty file or when reading fails,
     * such as for a missing file.
     */
    public static String readCachedValue(final Context context, final String name) {
        try {
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.openFileInput(name + ".txt")));
            final String line = bufferedReader.readLine();
            bufferedReader.close();
            return line == null ? "" : line;
        }
        catch (Exception ex) {
            return "";
        }
    }

    public static String toAbsoluteUrl(final String path) {
        if (path.contains("http://") || path.contains("https://")) {
            return path;
        }
        // An empty path throws StringIndexOutOfBoundsException here.
        final String firstChar = path.substring(0, 1);
        final StringBuilder sb = new StringBuilder();
        String prefix;
        if (firstChar.equals("/")) {
            prefix = AppUtil.baseUrl;
        }
        else {
            sb.append(AppUtil.baseUrl);
            prefix = "/";
        }
        return sb.append(prefix).append(path).toString();
    }

    public static void clearUserData(final Context context, final Boolean includeUser) {
        // includeUser is unboxed, so null throws NullPointerException; false keeps user.txt while
        // the other four files are still deleted.
        if (includeUser) {
            context.deleteFile("user.txt");
        }
        context.deleteFile("produk.txt");
        context.deleteFile("profile.txt");
        context.deleteFile("vouchers.txt");
        context.deleteFile("order_payments.txt");
    }

    public static void writeCachedValue(final Context context, final String name, final String value) {
        try {
            // MODE_PRIVATE replaces any existing file, and any error is silently dropped.
            final FileOutputStream fileOutputStream = context.openFileOutput(name + ".txt", Context.MODE_PRIVATE);
            // getBytes() uses the platform default charset, and readCachedValue later returns only
            // the first line of what is written here.
            fileOutputStream.write(value.getBytes());
            fileOutputStream.close();
        }
        catch (Exception ex) {
        }
    } 

    public static void openWebView(final Context context, final String url) {
        final Intent intent = new Intent(context, WebViewActivity.class);
        // The address travels as the "url" string extra.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    static {
        // The "shop.base.url" system property points the app at another shop, such as a local one.
        AppUtil.baseUrl = System.getProperty("shop.base.url", "https://shop.example");
    }
}
