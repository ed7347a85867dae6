/*
 * Hosts the main screen inside a sliding menu and keeps a binding to ApplicationService only while
 * the activity is in the foreground. onCreate binds and builds the menu, onPause releases the
 * binding and onResume binds again. The serviceBound flag, set from bindService's return value,
 * pairs each unbind with a live bind, and one connection object is reused for every bind.
 */
package com.normetro.ubeeqo;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.normetro.ubeeqo.services.ApplicationService;
import com.normetro.ubeeqo.ui.NavigationFragment;

public class ApplicationActivity extends SlidingFragmentActivity {

    ApplicationService applicationService;
    /**
     * True only between a successful bindService and its matching unbindService, so the onResume
     * that follows onCreate sees true and skips a second bind.
     */
    protected boolean serviceBound = false;
    /**
     * A single instance serves every bind and unbind, since unbindService must receive the same
     * object that was bound.
     */
    protected ServiceConnection serviceConnection = new ApplicationServiceConnection(this);

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();


        // Unbinding a connection that is not bound throws IllegalArgumentException, hence the flag
        // check before the call.
        if (this.serviceBound) {
            this.unbindService(serviceConnection);
            this.serviceBound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The connection released in onPause is bound again when the activity comes back.
        if (!this.serviceBound) {
            serviceBound = bindService(new Intent(this, ApplicationService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent serviceIntent = new Intent(this, ApplicationService.class);
        // Keeps bindService's result so that a failed bind is never unbound later.
        serviceBound = bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);

        this.setTitle(R.string.app_name);

        setContentView(R.layout.activity_application);

        setBehindContentView(R.layout.navigation_frame);

        // setup the slider's navigation
        if (savedInstanceState == null) {
            // Only a fresh start adds the navigation fragment; after recreation the fragment
            // manager has already restored it, and replacing it would discard the restored
            // instance.
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            NavigationFragment mFrag = new NavigationFragment();
            t.replace(R.id.navigation_frame, mFrag);
            t.commit();
        } else {
            this.getSupportFragmentManager().findFragmentById(R.id.navigation_frame);
        }

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 0.35 is the fade applied to the menu behind while it slides.
        sm.setFadeDegree(0.35f);
        // Fullscreen touch mode lets a swipe anywhere on the content open the menu.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

}
