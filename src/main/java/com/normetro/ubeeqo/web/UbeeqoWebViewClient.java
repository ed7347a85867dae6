/*
 * Drives a web page inside an activity. It shows a loading view while each page loads, records the
 * session cookie, and injects a script that caps date inputs and registers the menu URL. It also
 * intercepts navigation: phone and mail links go to other apps, login pages go to SplashActivity,
 * and the menu URL and home pages are handled through the hosting WebActivity. The context passed
 * in must be that activity, since several branches cast it to Activity and WebActivity.
 */
package com.normetro.ubeeqo.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.normetro.ubeeqo.R;
import com.normetro.ubeeqo.SplashActivity;
import com.normetro.ubeeqo.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;

public final class UbeeqoWebViewClient extends WebViewClient {
   /**
    * Starts empty and is replaced whenever a finished page has a cookie containing PHPSESSID. It
    * keeps its last value when a later page has none.
    */
   String sessionCookie = "";
   private Context context;
   private View     loadingView;

   public UbeeqoWebViewClient(Context context, View loadingView) {
      this.context = context;
      this.loadingView = loadingView;
   }

   public final String getSessionCookie() {
      return this.sessionCookie;
   }

   @Override
   public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
      this.loadingView.setVisibility(View.VISIBLE);
      // The page is hidden until it finishes loading.
      webView.setVisibility(View.INVISIBLE);
   }

   @Override
   public final void onPageFinished(WebView webView, String url) {
      super.onPageFinished(webView, url);
      this.loadingView.setVisibility(View.INVISIBLE);
      webView.setVisibility(View.VISIBLE);
      CookieManager cookieManager = CookieManager.getInstance();
      // getCookie returns pairs separated by "; ", so entries after the first keep a leading
      // space, as in " PHPSESSID=abc". If more than one entry matches, the last one wins.
      String strCookies = cookieManager.getCookie(url);
      if(strCookies != null) {
         for(String cookie : strCookies.split(";")) {
            if(cookie.contains("PHPSESSID")) {
               this.sessionCookie = cookie;
            }
         }
      }

      StringBuilder js = new StringBuilder();
      Calendar maxDate = Calendar.getInstance();
      // This moves 731 days ahead. MONTH starts at 0, hence the +1.
      maxDate.add(Calendar.DAY_OF_MONTH, 731);
      String month = Integer.toString(maxDate.get(Calendar.MONTH) + 1);
      // Pads single digits, so month 3 becomes "03", giving the yyyy-MM-dd form that HTML date
      // inputs use.
      if(month.length() == 1) {
         month = "0" + month;
      }

      String day = Integer.toString(maxDate.get(Calendar.DAY_OF_MONTH));
      if(day.length() == 1) {
         day = "0" + day;
      }

      String max = maxDate.get(Calendar.YEAR) + "-" + month + "-" + day;
      js.append("javascript:setTimeout( ");
      js.append("function () {\n    inputs = document.getElementsByTagName(\"INPUT\");\n    for (index = 0; index < inputs.length; ++index) {\n        if (inputs[index].hasAttribute(\"min\")) {\n            inputs[index].setAttribute(\'max\', \'" + max + "\');\n        }\n    }\n\n    project.mobileApps.setMenuUrl(\'ubeeqo://toggle_menu\');\n}");
      js.append(", 1);");
      webView.loadUrl(js.toString());
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
      Log.i("[APP] WebClient", url);
      String apiBase = this.context.getResources().getString(R.string.api_base);
      if(url.startsWith("tel://")) {
         Intent dialIntent = new Intent(Intent.ACTION_DIAL);
         dialIntent.setData(Uri.parse(url));
         this.context.startActivity(dialIntent);
         return true;
      } else {
         if(!url.contains("ubeeqo://")) {
            try {
               url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
               Log.d("[APP] WebClient", "Cannot decode URL");
            }
         }

         if(url.contains("frontoffice/trip/view/id/")) {
            // Trip pages are drawn in a hardware layer.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
         }

         if(url.contains("/account/login/front")) {
            // Everything after "redirect_url=" becomes the target, so
            // ".../account/login/front?redirect_url=frontoffice/trip" gives apiBase +
            // "frontoffice/trip". With no such key, or with the key more than once, the split does
            // not yield two parts and the target stays apiBase + "frontoffice/".
            String[] destination = url.split("redirect_url=");
            String forwardTo = apiBase + "frontoffice/";
            if(destination.length == 2) {
               forwardTo = apiBase + destination[1];
            }

            Intent splashActivityIntent = new Intent(this.context, SplashActivity.class);
            splashActivityIntent.putExtra("forwardTo", forwardTo);
            // This activity finishes after starting SplashActivity with the target in the
            // "forwardTo" extra.
            this.context.startActivity(splashActivityIntent);
            ((Activity)this.context).finish();
            return true;
         } else if(url.equals("ubeeqo://toggle_menu")) {
            // At the top level the menu link closes this activity; at deeper levels it opens or
            // closes the sliding menu instead.
            if(((WebActivity)this.context).topLevel) {
               ((Activity)this.context).finish();
               return true;
            } else {
               ((WebActivity)this.context).getSlidingMenu().toggle();
               return true;
            }
         } else if((url.contains(apiBase + "frontoffice/index/index/") || url.equals(apiBase + "frontoffice") || url.equals(apiBase + "frontoffice/")) && ((WebActivity)this.context).topLevel) {
            ((Activity)this.context).finish();
            // Home pages (index/index, or frontoffice with or without a trailing slash) finish a
            // top-level activity instead of loading. At other levels they fall through to the
            // cases below.
            return true;
         } else {
            String recipient;
            if(url.contains("mailto:")) {
               // With exactly two colon-separated parts, the recipient is the text between the
               // colon and any "?", so "mailto:name@host?subject=x" gives "name@host". Otherwise
               // the fixed fallback address is used.
               String[] parts = url.split(":");
               recipient = "client@service.example";
               if(parts.length == 2) {
                  recipient = parts[1].split("\\?")[0];
               }

               Intent emailIntent = new Intent(Intent.ACTION_SEND);
               // The message/rfc822 type asks for apps that accept email messages, and the subject
               // and body are left empty.
               emailIntent.setType("message/rfc822");
               emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
               emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
               emailIntent.putExtra(Intent.EXTRA_TEXT, "");
               Intent intent = Intent.createChooser(emailIntent, null);
               this.context.startActivity(intent);
               return true;
            } else {
               // Any other URL gets the default WebViewClient answer, which lets the WebView load
               // it itself.
               return super.shouldOverrideUrlLoading(webView, url);
            }
         }
      }
   }

}
