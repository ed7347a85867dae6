/*
 * Shows the app's side navigation list and reports taps to the hosting activity by position. The
 * activity is captured in onAttach, the adapter is filled in onActivityCreated, and onItemClick
 * forwards the tapped index if the activity implements NavigationListener. The listener gets only
 * the index, so the order in which items are added sets their meaning.
 */
package com.normetro.ubeeqo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.normetro.ubeeqo.R;

public final class NavigationFragment extends ListFragment implements AdapterView.OnItemClickListener {
   /**
    * Set in onAttach and used only to deliver clicks.
    */
   Activity activity;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.navigation, null);
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView view, View itemView, int position, long id) {
      // A host that does not implement NavigationListener makes this cast throw
      // ClassCastException, which is caught, so the tap does nothing.
      try {
         ((NavigationListener) activity).onItemSelected(position);
      } catch (ClassCastException ignored) {
      }
   }

   @Override
   public final void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      // Entries are added in a fixed order, and their list positions are the numbers the listener
      // receives: new booking 0, bookings 1, profile 2, messages 3, account 4, offers 5, customer
      // service 6, disconnect 7, settings 8. Inserting or moving an entry shifts every later
      // position.
      NavigationAdapter adapter = new NavigationAdapter(this, this.getActivity());
      String title = this.getResources().getString(R.string.navigation_new_booking);
      int resId = R.drawable.navigation_new_booking;
      NavigationItem item = new NavigationItem(this, title, resId);
      adapter.add(item);
      title = this.getResources().getString(R.string.navigation_bookings);
      resId = R.drawable.navigation_my_bookings;
      item = new NavigationItem(this, title, resId);
      adapter.add(item);
      title = this.getResources().getString(R.string.navigation_profile);
      resId = R.drawable.navigation_profile;
      item = new NavigationItem(this, title, resId);
      adapter.add(item);
      title = this.getResources().getString(R.string.navigation_messages);
      resId = R.drawable.navigation_messages;
      item = new NavigationItem(this, title, resId);
      adapter.add(item);
      title = this.getResources().getString(R.string.navigation_account);
      // The account entry uses the invoices icon.
      resId = R.drawable.navigation_invoices;
      item = new NavigationItem(this, title, resId);
      adapter.add(item);
      // Fragment.getString reads the same resources as getResources().getString, so this entry
      // behaves like the others.
      title = this.getString(R.string.navigation_offers);
      resId = R.drawable.navigation_offers;
      item = new NavigationItem(this, title, resId);
      adapter.add(item);
      title = this.getResources().getString(R.string.navigation_customer_srv);
      resId = R.drawable.navigation_customer_service;
      item = new NavigationItem(this, title, resId);
      adapter.add(item);
      title = this.getResources().getString(R.string.navigation_disconnect);
      resId = R.drawable.navigation_logout;
      item = new NavigationItem(this, title, resId);
      adapter.add(item);
      title = this.getResources().getString(R.string.navigation_settings);
      resId = R.drawable.navigation_settings;
      item = new NavigationItem(this, title, resId);
      adapter.add(item);
      this.setListAdapter(adapter);
      // The listener is set here because getListView needs the view built in onCreateView, and
      // that view exists by the time onActivityCreated runs.
      this.getListView().setOnItemClickListener(this);
   }
}
