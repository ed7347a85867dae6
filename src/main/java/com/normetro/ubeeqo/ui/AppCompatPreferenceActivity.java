/*
 * Each subclass instance gets one AppCompatDelegate, and every override reaches it through
 * getDelegate, so whichever call comes first creates it. Lifecycle hooks run the framework step
 * first and then the delegate, except onCreate, where the delegate goes first. Subclasses supply
 * the preferences themselves.
 */
package com.normetro.ubeeqo.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Preference screen that hands content views, menu inflation, title and lifecycle events to a
 * lazily created AppCompatDelegate.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
   /**
    * Created on first use by getDelegate and kept for the activity's life. It is null until then,
    * so always read it through getDelegate.
    */
   private AppCompatDelegate delegate;

   @Override
   protected     void onCreate(Bundle savedInstanceState) {
      // The view factory and the delegate's onCreate must run before super.onCreate, so
      // AppCompat's inflation hooks are in place before the framework builds any views.
      getDelegate().installViewFactory();
      getDelegate().onCreate(savedInstanceState);
      super.onCreate(savedInstanceState);
   }

   @Override
   protected     void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      getDelegate().onPostCreate(savedInstanceState);
   }

   @Override
   public     MenuInflater getMenuInflater() {
      return getDelegate().getMenuInflater();
   }

   @Override
   public     void setContentView(int layoutResID) {
      getDelegate().setContentView(layoutResID);
   }

   @Override
   public     void setContentView(View view) {
      getDelegate().setContentView(view);
   }

   @Override
   public     void setContentView(View view, ViewGroup.LayoutParams params) {
      getDelegate().setContentView(view, params);
   }

   @Override
   public     void addContentView(View view, ViewGroup.LayoutParams params) {
      getDelegate().addContentView(view, params);
   }

   @Override
   protected     void onPostResume() {
      super.onPostResume();
      getDelegate().onPostResume();
   }

   @Override
   protected     void onTitleChanged(CharSequence title, int color) {
      super.onTitleChanged(title, color);
      // Copies each title change into the delegate, so its action bar shows the same text.
      getDelegate().setTitle(title);
   }

   @Override
   public     void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      getDelegate().onConfigurationChanged(newConfig);
   }

   @Override
   protected     void onStop() {
      super.onStop();
      getDelegate().onStop();
   }

   @Override
   protected     void onDestroy() {
      super.onDestroy();
      getDelegate().onDestroy();
   }

   @Override
   public     void invalidateOptionsMenu() {
      // Rebuilds the menu through the delegate rather than the framework, which keeps menu
      // handling with the delegate, as getMenuInflater does.
      getDelegate().invalidateOptionsMenu();
   }

   private AppCompatDelegate getDelegate() {
      if(this.delegate == null) {
         // The null second argument means no AppCompatCallback receives action mode events.
         this.delegate = AppCompatDelegate.create(this, null);
      }

      return this.delegate;
   }
}
