/*
 * Static helpers used across the app: memory-based bitmap budgeting, directory size, deletion and
 * stream copying, date formatting in a fixed "yyyy-MM-dd HH:mm:ss" pattern, URL encoding,
 * downloads, toasts, preferences and network checks. Most methods are synchronized on the class,
 * so those calls run one at a time across threads even though they share no state. cleanupCache
 * and copyStreamAsync hand their work to background threads and return at once.
 */
package de.elvaza;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.Toast;

import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ImageRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUtils {

    public synchronized static int getMaxBitmapCount(Context context, int width, int height) {
        System.gc();
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
        // This divides by 128 in total. With availMem of 134,217,728 the budget is 1,048,576, and
        // a 480x800 request (384,000) gives 2 by integer division. The result is never below 1.
        long maxAllocation = memInfo.availMem / 8 / 16;
        long allocationNeeded = width * height;
        if (allocationNeeded >= maxAllocation) {
            return 1;
        } else {
            return (int) (maxAllocation / allocationNeeded);
        }
    }

    /**
     * Walks the tree with an explicit stack instead of recursion and sums the lengths of plain
     * files only; directories add nothing themselves.
     */
    public synchronized static long getDirectorySize(File startDirectory) {
        Stack<File> s = new Stack<File>();
        s.push(startDirectory);
        long dirSize = 0;
        while (!s.isEmpty()) {
            File top = s.pop();
            File[] files = top.listFiles();
            for (File f : files) {
                if (f.isDirectory())
                    s.push(f);
                else
                    dirSize += f.length();
            }
        }
        return dirSize;
    }

    public synchronized static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in interface enumeration order, IPv4 or IPv6.
            // It returns "" when there is none or when enumeration throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            // who cares
        }
        return "";
    }

    public synchronized static String buildTimestampTag(int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // Month and day are zero-padded to two digits but written as given, so month 3 and day 7
        // give "-03-07". The time part is the current clock time and is not tied to the given
        // date.
        sb.append(year).append('-').append(month < 10 ? "0" : "").append(month).append('-').append(day < 10 ? "0" : "").append(day).append(' ');
        sb.append(sdf.format(new Date()));
        return sb.toString();
    }

    /**
     * Wraps the title_concat string in single spaces so it can join title parts.
     */
    public static String getTitleSeparator(Context context) {
        StringBuilder b = new StringBuilder(" ");
        b.append(context.getString(R.string.title_concat)).append(' ');
        return b.toString();
    }

    public synchronized static String reformatDateString(Context context,
            String str) {
        // A null context or empty string gives null. A string that does not match the pattern also
        // gives null, because the failed parse leaves tempDate null and formatDate returns null
        // for it.
        if (context != null && !TextUtils.isEmpty(str)) {
            Date tempDate = null;
            try {
                tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
            } catch (ParseException e) {
            }
            return formatDate(context, tempDate);
        }
        return null;
    }

    public synchronized static String formatDate(Context context, Date date) {
        if (context == null || date == null) {
            return null;
        }
        // Uses the device's locale-dependent date-only format, so the time of day is dropped from
        // the output.
        java.text.DateFormat localDateFormat = DateFormat
                .getDateFormat(context);
        return localDateFormat.format(date);
    }

    public synchronized static String urlEncode(String source) {
        String result = source;
        try {
            result = URLEncoder.encode(source, "UTF-8");
            result = result.replace("*", "%2A");
            result = result.replace("~", "%7E");
            // URLEncoder does form encoding, so "a b*" becomes "a+b*", and these replacements turn
            // it into "a%20b%2A". A literal '+' in the input is already encoded as %2B, so only
            // spaces end up as %20.
            result = result.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // can't happen if you're not removing the UTF-8 encoding
        }
        return result;
    }

    public synchronized static String formatDateTime(Date date) {
        if (date == null) {
            return null;
        }
        // Uses the same pattern that reformatDateString parses, so its output can be read back
        // there.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Cleans cache entries in combination with old cache entries in the
     * database. Runs asynchronously
     *
     * @param newFilesDirectory
     *            The new files directory
     */
    public synchronized static void cleanupCache(Context context, File newFilesDirectory) {
        if (context != null && newFilesDirectory != null && newFilesDirectory.exists()) {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            File[] files = newFilesDirectory.listFiles();
            File[] cacheFiles = context.getCacheDir().listFiles();
            // With no image column in the database, every file in the directory and every
            // cache-dir entry is handed off for deletion. Otherwise only files missing from the
            // image records are removed. The file lists and records are read here, before the
            // helper closes, so the thread works only on these snapshots.
            if (dbHelper.getFirstImageColumn() == null) {
                dbHelper.close();
                new FileDeleteThread(files, cacheFiles).start();
            } else {
                final ImageRecord[] imageRecords = dbHelper.getImageRecords(dbHelper.getImageColumns());
                dbHelper.close();
                new CacheCleanupThread(imageRecords, files, cacheFiles).start();
            }
        }
    }

    public synchronized static void copyStream(InputStream in, OutputStream out) {
        if (in != null && out != null) {
            // Copies in 1 KiB chunks until end of stream, and a read or write error silently stops
            // the copy. Both streams are closed in the finally block, so callers must not reuse
            // them.
            final byte[] buffer = new byte[1024];
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // too bad
            } finally {
                try {
                    in.close();
                    out.close();
                } catch (IOException e) {
                    // too bad
                }
            }
        }
    }

    /**
     * Returns true when the package manager finds an activity that can handle the intent.
     */
    public static boolean isIntentResolvable(Context context, Intent sendIntent) {
        ResolveInfo ri = context.getPackageManager().resolveActivity(sendIntent, 0);
        return (ri != null);
    }

    public synchronized static boolean downloadFile(String fileUrl, File destFile) {
        // Stays false unless the whole entity was written and the file closed; any exception along
        // the way leaves it false.
        boolean result = false;
        try {
            final HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(fileUrl);
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            final FileOutputStream out = new FileOutputStream(destFile);
            entity.writeTo(out);
            out.close();
            result = true;
        } catch (Exception e) {
            // we ignore errors here
        }
        return result;
    }

    public synchronized static int countLines(File file) {
        try {
            LineNumberReader lnr = new LineNumberReader(new FileReader(file));
            // Skipping to the end makes the reader count line terminators, and getLineNumber
            // returns that count. So "a\nb" gives 1 and "a\nb\n" gives 2. A failure gives 0.
            lnr.skip(Long.MAX_VALUE);
            final int lines = lnr.getLineNumber();
            lnr.close();
            return lines;
        } catch (Exception e) {
            // too bad, return empty amount
        }
        return 0;
    }

    public static Toast makeCenteredToast(Context context) {
        // The toast is created without text and is not shown; the caller sets the text and calls
        // show.
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public synchronized static void showCenteredToast(Context context, String msg) {
        Toast stickyToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        stickyToast.setGravity(Gravity.CENTER, 0, 0);
        stickyToast.show();
    }

    public synchronized static void copyStreamAsync(InputStream in, OutputStream out) {
        if (in != null && out != null) {
            // The copy runs on a new thread through copyStream, which closes both streams; the
            // caller gets no signal when it finishes.
            new StreamCopyThread(in, out).start();
        }
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        // Using the application context's package name makes every Context of the app resolve to
        // the same private preferences file.
        return context.getSharedPreferences(context.getApplicationContext().getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    public static boolean deleteRecursively(File file) {
        boolean result = false;
        // A plain file, or a path that does not exist, is left alone and returns false. The result
        // reflects only the top directory's delete, which fails if anything inside could not be
        // removed.
        if (file.isDirectory()) {
            if (file.exists()) {
                final File[] children = file.listFiles();
                for (File f : children) {
                    if (f.isDirectory())
                        deleteRecursively(f);
                    else
                        f.delete();
                }
            }
            result = file.delete();
        }
        return result;
    }

    public synchronized static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm
                .getActiveNetworkInfo();
        // Returns false when there is no active network; a network that is still connecting counts
        // as available.
        return networkInfo == null ? false : networkInfo.isConnectedOrConnecting();
    }
}
