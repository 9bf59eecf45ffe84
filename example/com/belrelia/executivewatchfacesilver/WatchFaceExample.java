/*
 * Plays one scene in a fixed order. The watch battery, the paired phone and the stored selections
 * come first, so the engine finds them when it starts. The engine is then created, shown, sent a
 * phone battery message through MessageListenerService, and drawn interactive and then ambient. A
 * weather message then makes the listener start WeatherInfoActivity, whose window is laid out and
 * drawn by hand.
 */
package com.belrelia.executivewatchfacesilver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PairedPhone;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The start: plays the hosts of the app (the watch, its Wear OS watch-face host, Play services
 * and the paired phone) for one short run, and writes what the face and the weather screen show
 * as PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceExample {
    /**
     * Code 6 as the second space-separated token sends this to the weather screen. After the
     * current conditions come four-field forecast groups of code, day, high and low, for Mon, Tue
     * and Wed.
     */
    private static final String WEATHER = "phone 6 now;Springfield;USA;IL;38;0;0;65;6:45 am;7:30 pm;"
            + "32;41;30;Mon;45;33;26;Tue;40;29;11;Wed;38;30";

    @Test
    public void run() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        // The watch reports its battery.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 72);
        // Level 72 of a scale of 100 shows as 72% on the left panel.
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Sent sticky, so a receiver registered later, when the engine starts, still gets it.
        application.sendStickyBroadcast(battery);

        // The phone is paired, and the settings show the watch battery left and the phone's right.
        PairedPhone.pair("phone", true, "voice_transcription");
        PutDataMapRequest settings = PutDataMapRequest.create("/watch_face_config/Digital");
        settings.getDataMap().putInt("LEFT_SELECTION", 4);
        settings.getDataMap().putInt("RIGHT_SELECTION", 5);
        // Stored before the engine exists, so its startup fetch finds these selections rather than
        // writing the defaults back.
        Wearable.DataApi.putDataItem(null, settings.asPutDataRequest());

        // The watch-face host creates the face and shows it.
        CanvasWatchFaceService.Engine engine =
                Robolectric.setupService(AnalogWatchFaceService.class).onCreateEngine();
        engine.onCreate(null);
        engine.onVisibilityChanged(true);

        // The phone reports its battery.
        MessageListenerService listener = Robolectric.setupService(MessageListenerService.class);
        // The second token is 1, not 6, so the listener passes this on as a local broadcast and
        // the right panel shows 85%.
        listener.onMessageReceived(new MessageEvent("phone 1 85%".getBytes(StandardCharsets.UTF_8)));
        // LocalBroadcastManager delivers through the main looper, so the broadcast only arrives
        // once the looper is idled, and that must happen before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        File face = drawFace(engine, "face.png");
        engine.onAmbientModeChanged(true);
        File ambient = drawFace(engine, "face-ambient.png");

        // The phone sends the weather, which opens the weather screen.
        listener.onMessageReceived(new MessageEvent(WEATHER.getBytes(StandardCharsets.UTF_8)));
        Intent started = shadowOf(application).getNextStartedActivity();
        View window = Robolectric.buildActivity(WeatherInfoActivity.class, started).setup().get()
                .getWindow().getDecorView();
        // Measured and laid out by hand at exactly 400 by 400, so that draw fills the whole
        // bitmap.
        window.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 400, 400);
        Bitmap weather = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(weather));

        System.out.println("Wrote " + face + ", " + ambient + " and " + write(weather, "weather.png"));
    }

    private static File drawFace(CanvasWatchFaceService.Engine engine, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(bitmap), new Rect(0, 0, 400, 400));
        return write(bitmap, name);
    }

    private static File write(Bitmap bitmap, String name) throws IOException {
        // Resolved against the working directory. The target folder must already exist, or opening
        // the stream throws an IOException.
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
