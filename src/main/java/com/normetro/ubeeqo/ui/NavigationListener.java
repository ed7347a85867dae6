/*
 * Callback for a tapped navigation row, given the row's position in the list.
 */
package com.normetro.ubeeqo.ui;

public interface NavigationListener {
    public void onItemSelected(int param);
}
