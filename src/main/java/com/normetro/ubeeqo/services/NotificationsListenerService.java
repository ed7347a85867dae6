package com.normetro.ubeeqo.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.normetro.ubeeqo.R;
import com.normetro.ubeeqo.SplashActivity;

/**
 * Service used for receiving GCM messages.  When a message is received, this service will
 * generate a notification with GCM message.
 * 
 */
public class NotificationsListenerService  extends GcmListenerService {

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     * 
     */
	@Override
	public final void onMessageReceived(final String from, final Bundle data) {
		// Both keys may be missing; a null link is still passed on as the "forwardTo" extra.
		String message = data.getString("nav_message");
		String webLink = data.getString("wlink");
		  	Log.d("[UBEEQO] GCM listener", "From: " + from);
		    Log.d("[UBEEQO] GCM listener", "Message: " + message);
		    Log.d("[UBEEQO] GCM listener", "webLink: " + webLink);

		    if (from.startsWith("/topics/")) {
		      // message received from some topic.
		    } else {
		      // normal downstream message.
		    }
		    // show a notification with the message, opening the splash screen with the link
		    Intent intent = new Intent(this, SplashActivity.class);
		    // CLEAR_TOP reuses an open SplashActivity instead of stacking another one over it.
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.putExtra("forwardTo", webLink);
		    // Request code 0 with a one-shot flag means the tap works only once, and each new
		    // message replaces the pending intent of the one before.
		    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
		        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(getString(R.string.app_name))
		        .setContentText(message)
		        .setAutoCancel(true)
		        .setSound(notificationSound)
		        .setContentIntent(pendingIntent);

		    NotificationManager notificationManager =
		        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


		    // Notification id 0 is always reused, so a new message replaces the one already shown
		    // instead of adding another.
		    notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

	    }

}
