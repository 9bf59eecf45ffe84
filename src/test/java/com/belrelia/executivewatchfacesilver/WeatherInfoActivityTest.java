/*
 * Checks the weather screen that WeatherInfoActivity builds from the semicolon-separated
 * WEATHER_DETAILS extra. It reaches the screen either through MessageListenerService, as the phone
 * would, or by building the intent directly, so that messages the listener would not route can be
 * tried. Views are found by id and child position, and icons are matched by the drawable resource
 * they were created from. The static temperature toggle is reset first, since it switches every
 * reading between Fahrenheit and Celsius.
 */
package com.belrelia.executivewatchfacesilver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WeatherInfoActivityTest {
    /** Current conditions 32 (sunny) at 75, then Mon (26, cloudy) 75/20 and Tue (99, unlisted) 40/29. */
    private static final String WEATHER = "phone 6 now;Springfield;USA;IL;70;0;0;65;6:45 am;7:30 pm;"
            + "32;75;26;Mon;75;20;99;Tue;40;29";

    @Before
    public void setUp() {
        AnalogWatchFaceService.tempToggle = false;
    }

    /** The activity that the listener service starts for a phone message. */
    private static ActivityController<WeatherInfoActivity> fromPhone(String message) {
        Robolectric.setupService(MessageListenerService.class)
                .onMessageReceived(new MessageEvent(message.getBytes(StandardCharsets.UTF_8)));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Started from a service, so the intent must carry NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        return Robolectric.buildActivity(WeatherInfoActivity.class, started).setup();
    }

    private static WeatherInfoActivity withMessage(String message) {
        // Skips the listener, so the extra can hold messages it would not send here, such as code
        // 5.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherInfoActivity.class);
        return Robolectric.buildActivity(WeatherInfoActivity.class, intent.putExtra("WEATHER_DETAILS", message))
                .setup().get();
    }

    private static String text(WeatherInfoActivity activity, int groupId, int child) {
        return ((TextView) ((ViewGroup) activity.findViewById(groupId)).getChildAt(child)).getText().toString();
    }

    private static int icon(WeatherInfoActivity activity, int groupId, int child) {
        ImageView image = (ImageView) ((ViewGroup) activity.findViewById(groupId)).getChildAt(child);
        // Robolectric's shadow records which resource the drawable was created from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void weatherMessageFromThePhoneShowsTheWeather() {
        WeatherInfoActivity activity = fromPhone(WEATHER).get();
        assertEquals("Springfield", text(activity, 65536, 0));
        assertEquals("IL, USA", text(activity, 65536, 1));
        assertEquals("75\u00B0F", text(activity, 65538, 0));
        assertEquals("windchill: 70\u00B0F", text(activity, 65539, 0));
        assertEquals("humidity:  65%", text(activity, 65539, 1));
        assertEquals(R.drawable.sunny, icon(activity, 65540, 0));
        assertEquals("Mon", text(activity, 65558, 0));
        assertEquals("75\u00B0", text(activity, 65558, 1));
        assertEquals(R.drawable.cloudy, icon(activity, 65558, 3));
        assertEquals("Tue", text(activity, 65562, 0));
        // Code 99 has no icon of its own and falls back to none.
        assertEquals(R.drawable.none, icon(activity, 65562, 3));
        // Hidden once the weather is filled in; the tests below show it visible otherwise.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.weathertextViewsText).getVisibility());
    }

    @Test
    public void temperatureToggleShowsRoundedCelsius() {
        AnalogWatchFaceService.tempToggle = true;
        WeatherInfoActivity activity = withMessage(WEATHER);
        // (75 - 32) x 5 / 9 = 23.9 rounds to 24. The windchill 70 gives 21.1, so 21, and the low
        // 20 gives -6.7, so -7.
        assertEquals("24\u00B0C", text(activity, 65538, 0));
        assertEquals("windchill: 21\u00B0C", text(activity, 65539, 0));
        assertEquals("24\u00B0", text(activity, 65558, 1));
        assertEquals("-7\u00B0", text(activity, 65558, 2));
    }

    @Test
    public void otherMessagesLeaveTheLayoutAsInflated() {
        // Neither is a full weather message: one has code 5, and the other has code 6 but no
        // semicolon fields.
        for (String message : new String[] {"phone 5 x", "phone 6 SET"}) {
            WeatherInfoActivity activity = withMessage(message);
            assertEquals(1, ((ViewGroup) activity.findViewById(R.id.weathertextViewsLayout)).getChildCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.weathertextViewsText).getVisibility());
        }
    }

    @Test
    public void forecastShowsOneColumnAGroupUpToFive() {
        // Current conditions only, with no forecast group, so the forecast view is absent.
        StringBuilder message = new StringBuilder("phone 6 now;Springfield;USA;IL;70;0;0;65;6:45 am;7:30 pm;32;75");
        assertNull(withMessage(message.toString()).findViewById(65636));
        for (int group = 1; group <= 7; group++) {
            // Each pass adds one four-field group. Columns stop at five, so group 7 still shows 5.
            message.append(";32;D").append(group).append(";50;40");
            ViewGroup forecast = withMessage(message.toString()).findViewById(65636);
            assertEquals(Math.min(group, 5), ((ViewGroup) forecast.getChildAt(0)).getChildCount());
        }
    }

    @Test
    public void recreatedScreenShowsTheSameWeather() {
        WeatherInfoActivity activity = fromPhone(WEATHER).recreate().get();
        assertEquals("Springfield", text(activity, 65536, 0));
        assertEquals("75\u00B0F", text(activity, 65538, 0));
    }
}
