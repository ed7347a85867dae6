/*
 * A WebView that can fill itself from two bundled HTML templates, an error page and a customer
 * service page. Each loader reads its asset line by line, swaps %%...%% placeholders for localized
 * strings or stored data, and loads the result with the asset folder as base URL. Touch handling
 * is left to WebView.
 */
package com.normetro.ubeeqo.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.normetro.ubeeqo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UbeeqoWebView extends WebView {

   public UbeeqoWebView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public UbeeqoWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public UbeeqoWebView(Context context) {
      super(context);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return super.onTouchEvent(event);
   }

   public final void loadErrorPage() {
      AssetManager assetManager = this.getContext().getAssets();
      InputStream inputStream = null;

      try {
         inputStream = assetManager.open("error.html");
      } catch (IOException e) {
         Log.d("[APP] WebView", e.getMessage());
      }

      StringBuilder out = new StringBuilder();
      // Placeholders and values are paired by index. "%%ERROR%%" is not a substring of
      // "%%ERROR_MESSAGE%%", so replacing the first does not break the second.
      String[] placeholders = new String[]{"%%ERROR%%", "%%ERROR_MESSAGE%%"};
      String[] values = new String[]{this.getContext().getString(R.string.error), this.getContext().getString(R.string.error_no_net)};
      BufferedReader reader = null;

      try {
         reader = new BufferedReader(new InputStreamReader(inputStream));

         // Lines are joined with no separator, so a template holding "<p>a" and "b</p>" on two
         // lines becomes "<p>ab</p>". Text that relies on a line break loses it.
         while(true) {
            String line;
            if((line = reader.readLine()) == null) {
               break;
            }

            out.append(line);
         }
         reader.close();
      } catch (IOException ignored) {
      }

      String data = out.toString();

      for(int i = 0; i < placeholders.length; ++i) {
         // String.replace swaps every occurrence, so a placeholder used twice in the template is
         // filled both times.
         data = data.replace(placeholders[i], values[i]);
      }

      // The asset base URL lets relative references in the template, such as stylesheets or
      // images, resolve to files in the assets folder.
      this.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "charset=UTF-8", null);
   }

   public final void loadCustomerService() {
      SharedPreferences preferences = this.getContext().getSharedPreferences(this.getContext().getString(R.string.preferences_v2), Context.MODE_PRIVATE);
      // Falls back to the literal text "undefined" when nothing is stored under
      // customer_service_data, and that text is then shown in the page.
      String customerServiceData = preferences.getString("customer_service_data", "undefined");
      AssetManager assetManager = this.getContext().getAssets();
      InputStream inputStream = null;

      try {
         inputStream = assetManager.open("customer_service.html");
      } catch (IOException e) {
         Log.d("[APP] WebView", e.getMessage());
      }

      StringBuilder out = new StringBuilder();
      String[] placeholders = new String[]{"%%CUSTOMER_SERVICE%%", "%%DATA%%"};
      // The first placeholder gets the customer service navigation label, and the second gets the
      // stored data as it was saved.
      String[] values = new String[]{this.getContext().getString(R.string.navigation_customer_srv), customerServiceData};
      BufferedReader reader = null;

      try {
         reader = new BufferedReader(new InputStreamReader(inputStream));

         while(true) {
            String line;
            if((line = reader.readLine()) == null) {
               break;
            }

            out.append(line);
         }
         reader.close();
      } catch (IOException ignored) {
      }

      String data = out.toString();

      for(int i = 0; i < placeholders.length; ++i) {
         data = data.replace(placeholders[i], values[i]);
      }

      this.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "charset=UTF-8", null);
   }
}
