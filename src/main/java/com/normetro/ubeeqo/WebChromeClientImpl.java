/*
 * Chrome client for WebActivity. It reports load progress to the header bar, hands script-opened
 * windows to an external app, swaps fullscreen views in and out of the activity's container, and
 * builds a file chooser that offers a camera capture alongside a document pick. Its state lives in
 * WebActivity fields: customView and customViewCallback for fullscreen, and filePathCallback and
 * cameraPhotoPath, which onActivityResult reads back under request code 1.
 */
package com.normetro.ubeeqo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class WebChromeClientImpl extends WebChromeClient
{
    private View videoLoadingProgressView;

    final WebActivity activity;

    WebChromeClientImpl(WebActivity activity)
    {
        this.activity = activity;
        // The chooser title is read once, when the client is built.
        this.fileChooserTitle = activity.getResources().getString(R.string.file_chooser);
    }

    final String fileChooserTitle;

    /**
     * The URL comes from the hit test of the last touch on the page. Returning false tells the
     * WebView that no window was created, so the new window's content never loads inside the app.
     */
    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView.HitTestResult result = view.getHitTestResult();
        String url = result.getExtra();
        // A window opened by script rather than a tapped link has no link under the finger.
        if (url != null)
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return false;
    }

    /**
     * Only one fullscreen view at a time: while one is shown, a new request is refused by calling
     * its callback's onCustomViewHidden straight away.
     */
    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback)
    {
        if (activity.customView != null)
        {
            callback.onCustomViewHidden();
        }
        else
        {
            // The web view is hidden and the container shown, so the fullscreen view takes its
            // place.
            activity.customView = view;
            activity.webView.setVisibility(View.GONE);
            activity.customViewContainer.setVisibility(View.VISIBLE);
            activity.customViewContainer.addView(view);
            activity.customViewCallback = callback;
        }
    }

    @Override
    public final View getVideoLoadingProgressView()
    {
        return videoLoadingProgressView;
    }

    /**
     * The order matters. The web view is restored and the view detached, then the stored callback
     * is told fullscreen has ended, and customView is cleared last so that the next
     * onShowCustomView is accepted.
     */
    @Override
    public final void onHideCustomView()
    {
        super.onHideCustomView();
        if (activity.customView != null)
        {
            activity.webView.setVisibility(View.VISIBLE);
            activity.customViewContainer.setVisibility(View.GONE);
            activity.customView.setVisibility(View.GONE);
            activity.customViewContainer.removeView(activity.customView);
            activity.customViewCallback.onCustomViewHidden();
            activity.customView = null;
        }
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress)
    {
        // Forwards the 0 to 100 progress to the header bar.
        activity.updateProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    /**
     * Without storage permission it only requests it and returns false, which tells the WebView
     * this client will not answer the callback; the user must start the pick again after granting.
     * Otherwise it returns true and onActivityResult answers the callback later.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback callback, WebChromeClient.FileChooserParams fileChooserParams)
    {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
        {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
            return false;
        }

        // Double check that we don't have any existing callbacks
        if (activity.filePathCallback != null)
        {
            // Answering the old callback with null ends the earlier pick before it is replaced.
            activity.filePathCallback.onReceiveValue(null);
        }
        activity.filePathCallback = callback;

        Intent capture = null;

        {
            capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (capture.resolveActivity(activity.getPackageManager()) != null)
            {
                // Create the File where the photo should go
                File photoFile = null;
                try
                {
                    // The name becomes JPEG_ followed by the current date and time in
                    // yyyyMMdd_HHmmss form and an underscore.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "JPEG_" + timeStamp + "_";
                    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // createTempFile adds its own random digits before ".jpg" and throws
                    // IOException when the file cannot be created.
                    photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                    capture.putExtra("PhotoPath", activity.cameraPhotoPath);
                } catch (IOException ex)
                {
                    // Error occurred while creating the File
                    Log.e("[CARSHARE] WebActivity", "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null)
                {
                    // The "file:" prefix makes the path a URI string that onActivityResult can
                    // parse when the camera returns no data.
                    activity.cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                else
                {
                    // Without a target file the camera option is dropped, and the chooser offers
                    // only the document pick.
                    capture = null;
                }
            }
        }

        // Generic pick of any openable content type.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        // EXTRA_INITIAL_INTENTS lists the camera ahead of the matching apps. An empty array leaves
        // only the document pickers.
        Intent[] captureArr = new Intent[]{};
        if (capture != null)
        {
            captureArr = new Intent[]{capture};
        }

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        chooser.putExtra(Intent.EXTRA_TITLE, fileChooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, captureArr);
        // Request code 1 must match the code that onActivityResult checks.
        activity.startActivityForResult(chooser, 1);
        return true;
    }
}
