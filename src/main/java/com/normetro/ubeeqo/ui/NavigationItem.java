/*
 * Holds one navigation row's title and icon resource, along with the fragment that created it.
 */
package com.normetro.ubeeqo.ui;

final class NavigationItem {
    public String title;
    public int iconRes;

    final NavigationFragment owner;
    public NavigationItem(NavigationFragment owner, String title, int iconRes) {
        this.owner = owner;
        this.title = title;
        this.iconRes = iconRes;
    }
}
