package com.normetro.ubeeqo.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.r;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Preference screen that hands content views, menu inflation, title and lifecycle events to a
 * lazily created delegate of type r.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
   private r delegate;

   @Override
   protected     void onCreate(Bundle savedInstanceState) {
      // Both delegate calls run before super.onCreate so the delegate is set up before the
      // framework creates anything.
      getDelegate().h();
      getDelegate().a(savedInstanceState);
      super.onCreate(savedInstanceState);
   }

   @Override
   protected     void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      getDelegate().c();
   }

   @Override
   public     MenuInflater getMenuInflater() {
      // Menus are inflated through the delegate, not the platform inflater.
      return getDelegate().b();
   }

   @Override
   public     void setContentView(int layoutResID) {
      getDelegate().a(layoutResID);
   }

   @Override
   public     void setContentView(View view) {
      getDelegate().a(view);
   }

   @Override
   public     void setContentView(View view, ViewGroup.LayoutParams params) {
      getDelegate().a(view, params);
   }

   @Override
   public     void addContentView(View view, ViewGroup.LayoutParams params) {
      getDelegate().b(view, params);
   }

   @Override
   protected     void onPostResume() {
      super.onPostResume();
      getDelegate().e();
   }

   @Override
   protected     void onTitleChanged(CharSequence title, int color) {
      super.onTitleChanged(title, color);
      getDelegate().a(title);
   }

   @Override
   public     void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      getDelegate().a(newConfig);
   }

   @Override
   protected     void onStop() {
      super.onStop();
      getDelegate().d();
   }

   @Override
   protected     void onDestroy() {
      super.onDestroy();
      getDelegate().g();
   }

   @Override
   public     void invalidateOptionsMenu() {
      // Menu invalidation goes through the delegate only; super is never called.
      getDelegate().f();
   }

   /**
    * The delegate is created on first use and kept for the activity's life, so every override
    * shares one instance.
    */
   private r getDelegate() {
      if(this.delegate == null) {
         this.delegate = r.a(this, null);
      }

      return this.delegate;
   }
}
