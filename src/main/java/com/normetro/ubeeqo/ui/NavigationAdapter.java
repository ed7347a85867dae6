/*
 * Renders each navigation entry as a row with an icon and a title, reusing row views that the list
 * hands back.
 */
package com.normetro.ubeeqo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normetro.ubeeqo.R;

public final class NavigationAdapter extends ArrayAdapter<NavigationItem> {
   final NavigationFragment fragment;

   public NavigationAdapter(NavigationFragment fragment, Context context) {
      // Passes 0 as the layout resource because getView inflates the row layout itself.
      super(context, 0);
      this.fragment = fragment;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      // A null convertView means there is no row to reuse. A reused row has its icon and title
      // overwritten below, so no stale content stays.
      if(convertView == null) {
         convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.navigation_row, null);
      }

      NavigationItem item = this.getItem(position);
      ((ImageView)convertView.findViewById(R.id.row_icon)).setImageResource(item.iconRes);
      ((TextView)convertView.findViewById(R.id.row_title)).setText(item.title);
      return convertView;
   }
}
