/*
 * Passes WebView downloads to the system DownloadManager. The file name comes from the
 * Content-Disposition header when it can be parsed, the web client's session cookie is attached,
 * and the file is saved to the public Downloads directory. Without storage permission the listener
 * only requests it, and that download is not queued.
 */
package com.normetro.ubeeqo;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.DownloadListener;
import android.widget.Toast;

final class WebDownloadListener implements DownloadListener
{
    final WebActivity activity;

    WebDownloadListener(WebActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength)
    {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
        {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
        }
        else
        {

            String filename = "";
            if(contentDisposition.length()>0)
            {
                // Example: attachment; filename="report.pdf" splits on =" into "attachment;
                // filename" and report.pdf", and the text before the next quote gives report.pdf.
                // An unquoted filename=report.pdf does not split, so the fallback name is used.
                String[] splits = contentDisposition.split("=\"");
                if (splits.length > 1 && splits[1].length() >= 2)
                {
                    String name = splits[1];
                    int quote = name.indexOf('\"');
                    // quote > 0 rejects an empty name such as filename="".
                    if(quote > 0)
                        filename = name.substring(0, quote);
                }
            }

            // A text/calendar download is always named after the app with .ics, even if the header
            // gave a name. Any other download without a name gets the app name with .jpg, whatever
            // its type.
            if(mimetype.equals("text/calendar"))
                filename = activity.getString(R.string.app_name)+".ics";
            else if(filename.equals(""))
            {
                filename = activity.getString(R.string.app_name)+".jpg";
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            request.allowScanningByMediaScanner();
            // The download runs outside the WebView, so the session cookie is copied to carry the
            // page's session.
            String webViewCookie = activity.webViewClient.getSessionCookie();

            request.addRequestHeader("Cookie", webViewCookie);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saves under the public Downloads directory with the chosen file name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            DownloadManager dm = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
            dm.enqueue(request);

            // The toast confirms only that the download was queued.
            Toast.makeText(activity.getApplicationContext(), R.string.downloading, Toast.LENGTH_LONG).show();
        }
    }
}
