/*
 * Posts a local notification when its broadcast arrives. The text and a sound flag come from the
 * intent; the title, icon and sound resource come from the engine configuration. Tapping the
 * notification opens EngineActivity.
 */
package com.ralsaro.engine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

public class NotificationReceiver extends BroadcastReceiver {
		
	public static final String  NotificationMessage = "message";
	public static final String  NotificationUseSound = "useSound";
	public static final String  NotificationSoundName = "soundName";
		
	/**
	 * Incremented for each notification, so each gets its own ID and none replaces another;
	 * because it is static, it restarts at 0 with the process.
	 */
	private static int mNotificationID = 0;	
		
	public void onReceive(Context context, Intent intent) {


        String message = intent.getStringExtra(NotificationMessage);
        // A missing extra means no sound.
        boolean useSound = intent.getBooleanExtra(NotificationUseSound, false);
        
        Log.i("JAVA","create notification: " + message + " time in millis: " + Calendar.getInstance().getTimeInMillis());


        int icon_resource = EngineActivity.mConfig.NotificationIconResource;
        
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setContentTitle(EngineActivity.mConfig.NotificationTitle)
                        .setContentText(message)
                        .setSmallIcon(icon_resource)
                        // makes auto cancel of notification
                        .setAutoCancel(true);
        
        if (useSound) {
        	
        	int sound_rc = EngineActivity.mConfig.NotificationSoundResource;
        	
        	// A configured resource ID of 0 means none, so the system default sound is used;
        	// otherwise the URI names the resource by package and ID.
        	if(sound_rc!=0)
        		mBuilder.setSound(Uri.parse("android.resource://" + EngineActivity.mConfig.PackageName + "/" + sound_rc));
        	else
        		mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }        

        Intent resultIntent = new Intent(context, EngineActivity.class);

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT); 
        
        mBuilder.setContentIntent(resultPendingIntent);
        
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
    

        mNotificationManager.notify(mNotificationID++,mBuilder.build());

		
	}
}
