/*
 * Decodes each message as UTF-8 and sends it down one of two paths; nothing is kept between
 * messages.
 */
package com.belrelia.executivewatchfacesilver;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.charset.StandardCharsets;

/**
 * Receives the phone's messages: space-separated tokens with an integer code in the second
 * position. Code 6 carries the weather and opens WeatherInfoActivity; every other message goes to
 * the face's MessageReceiver as a local ACTION_SEND broadcast.
 */
public class MessageListenerService extends WearableListenerService {
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String message = new String(messageEvent.getData(), StandardCharsets.UTF_8);
        // The second token must parse as an integer: fewer than two tokens, or a non-numeric
        // token, throws here. For example, "phone 1 85%" gives 1 and is broadcast.
        if (Integer.valueOf(message.split(" ")[1]) == 6) {
            Intent intent = new Intent(this, WeatherInfoActivity.class);
            intent.putExtra("WEATHER_DETAILS", message);
            // Needed because the activity is started from a service context, not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
