/*
 * Drives AnalogWatchFaceService.Engine the way the stubbed host would: it creates the engine,
 * calls its lifecycle methods and draws frames onto a RecordingCanvas, which keeps the drawn texts
 * and bitmaps in order. The engine's selections and toggles are static fields shared by every
 * engine and test. For that reason setUp resets them, together with the fake phone, the step
 * counter and the sticky battery broadcast. Work that the engine does on other threads, the phone
 * round and the DataRefresh threads, is awaited by polling with bounded sleeps before anything is
 * asserted.
 */
package com.belrelia.executivewatchfacesilver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.fitness.StepCounter;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PairedPhone;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AnalogWatchFaceServiceTest {
    /**
     * Must match the path DigitalWatchFaceUtil uses; configChangesAtTheConfigPathReachTheFace
     * shows that items under another path are ignored.
     */
    private static final String CONFIG_PATH = "/watch_face_config/Digital";

    /** Records what a frame draws. */
    static class RecordingCanvas extends Canvas {
        /**
         * Kept in call order, which panels() depends on.
         */
        final List<String> texts = new ArrayList<>();
        final List<Bitmap> bitmaps = new ArrayList<>();

        RecordingCanvas() {
            // A real backing bitmap, so calls not overridden here, such as the other draw methods,
            // still have somewhere to draw.
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        /**
         * Both bitmap overloads are recorded, so one list holds every bitmap in the order drawn,
         * whether positioned or matrix-transformed.
         */
        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            bitmaps.add(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            bitmaps.add(bitmap);
        }
    }

    @Before
    public void setUp() {
        // These statics outlive the engine and the previous test, so each test starts from left
        // code 1, right code 2 and both toggles off.
        AnalogWatchFaceService.panelSelectionLeft = 1;
        AnalogWatchFaceService.panelSelectionRight = 2;
        AnalogWatchFaceService.automaticUpdates = false;
        AnalogWatchFaceService.tempToggle = false;
        // Both fakes keep their state between tests.
        PairedPhone.reset();
        StepCounter.reset();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 2);
        // Level 2 of scale 3: 2 x 100 / 3 = 66.7, which panel code 4 shows as 66%.
        battery.putExtra(BatteryManager.EXTRA_SCALE, 3);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
    }

    private static AnalogWatchFaceService.Engine createEngine() {
        AnalogWatchFaceService.Engine engine =
                Robolectric.setupService(AnalogWatchFaceService.class).onCreateEngine();
        // There is no surface holder, since the stub host has none. The engine is left invisible
        // so that tests can check what only visibility starts.
        engine.onCreate(null);
        return engine;
    }

    private static AnalogWatchFaceService.Engine visibleEngine() {
        AnalogWatchFaceService.Engine engine = createEngine();
        engine.onVisibilityChanged(true);
        return engine;
    }

    private static RecordingCanvas draw(CanvasWatchFaceService.Engine engine) {
        RecordingCanvas canvas = new RecordingCanvas();
        engine.onDraw(canvas, new Rect(0, 0, 400, 400));
        return canvas;
    }

    /** The panels' text of one frame, left then right. */
    private static List<String> panels(CanvasWatchFaceService.Engine engine) {
        List<String> texts = draw(engine).texts;
        // Each interactive frame draws exactly two texts, the right panel's first, so they are
        // swapped into left, right order.
        return Arrays.asList(texts.get(1), texts.get(0));
    }

    private static void putConfig(String path, DataMap config) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putAll(config);
        Wearable.DataApi.putDataItem(null, request.asPutDataRequest());
    }

    private static DataMap storedConfig() {
        final DataMap[] stored = new DataMap[1];
        // Reads stored[0] right after the call, so this relies on the callback having run by then;
        // otherwise it returns null.
        DigitalWatchFaceUtil.fetchConfigDataMap(null, config -> stored[0] = config);
        return stored[0];
    }

    /** Waits for the phone round that apiClient runs on its own thread to end. */
    private static void awaitRoundEnd(AnalogWatchFaceService.Engine engine) throws InterruptedException {
        // Makes at most 1000 sleeps of 5 ms, about five seconds, while the round holds the client
        // connected. The assert fails if the client never disconnects.
        for (int i = 0; i < 1000 && engine.apiClient.isConnected(); i++) {
            Thread.sleep(5);
        }
        assertFalse(engine.apiClient.isConnected());
    }

    /** Waits until every DataRefresh thread has made its first check and sleeps. */
    private static void awaitRefreshThreadsAsleep() throws InterruptedException {
        // Other threads leave the inner loop at once. Each DataRefresh thread gets up to about
        // five seconds to reach TIMED_WAITING, which is its sleep between checks.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (int i = 0; i < 1000 && thread instanceof AnalogWatchFaceService.Engine.DataRefresh
                    && thread.getState() != Thread.State.TIMED_WAITING; i++) {
                Thread.sleep(5);
            }
        }
    }

    @Test
    public void drawsPanelsAndHandsWithTheRedrawTickOnlyWhileInteractive() {
        AnalogWatchFaceService.Engine engine = visibleEngine();
        RecordingCanvas frame = draw(engine);
        assertEquals(2, frame.texts.size());
        // The interactive order is background, hour hand, minute hand and its pin, then second
        // hand and its pin.
        assertEquals(Arrays.asList(engine.mBackgroundScaledBitmap, engine.mHourScaledBitmap,
                engine.mMinuteScaledBitmap, engine.minutePinScaled, engine.mSecondScaledBitmap,
                engine.secondPinScaled), frame.bitmaps);
        assertEquals(24, engine.minutePinScaled.getWidth());
        // The redraw tick stays scheduled while interactive and is removed on entering ambient
        // below.
        assertTrue(engine.mUpdateTimeHandler.hasMessages(AnalogWatchFaceService.Engine.MSG_UPDATE_TIME));

        Bitmap minutePin = engine.minutePinScaled;
        Bitmap secondPin = engine.secondPinScaled;
        // A second frame at the same bounds reuses the scaled pins instead of scaling them again.
        draw(engine);
        assertSame(minutePin, engine.minutePinScaled);
        assertSame(secondPin, engine.secondPinScaled);

        engine.onAmbientModeChanged(true);
        assertFalse(engine.mUpdateTimeHandler.hasMessages(AnalogWatchFaceService.Engine.MSG_UPDATE_TIME));
        frame = draw(engine);
        // Ambient frames draw no panel text, only the ambient face and two hands.
        assertTrue(frame.texts.isEmpty());
        assertEquals(Arrays.asList(engine.ambientFaceScaled, engine.hourAmbientScaled,
                engine.minuteAmbientScaled), frame.bitmaps);
    }

    @Test
    public void lowBitAmbientTurnsAntialiasingOffOnlyWhileAmbient() {
        AnalogWatchFaceService.Engine engine = visibleEngine();
        engine.onAmbientModeChanged(true);
        // Without the low-bit property, ambient mode keeps antialiasing on.
        assertTrue(engine.mHourPaint.isAntiAlias());

        Bundle properties = new Bundle();
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        engine.onPropertiesChanged(properties);
        // Ambient is entered again after the property is set, so the paints are chosen with it
        // known.
        engine.onAmbientModeChanged(true);
        assertFalse(engine.mHourPaint.isAntiAlias());
        assertFalse(engine.mMinutePaint.isAntiAlias());
        engine.onAmbientModeChanged(false);
        assertTrue(engine.mHourPaint.isAntiAlias());
        assertTrue(engine.mMinutePaint.isAntiAlias());
    }

    @Test
    public void eachPanelCodeShowsItsText() {
        AnalogWatchFaceService.Engine engine = visibleEngine();
        Date now = new Date();
        // Indexed by panel code, with index 0 unused. 1 is the weekday, 2 the day of month and 3
        // the month. 4 is the watch battery, 66% from setUp. 5 is the phone battery's placeholder
        // before any message arrives. 7 is a step count of 0, and the other codes show a dash.
        String[] expected = {null,
                new SimpleDateFormat("EEE", Locale.US).format(now).toUpperCase(Locale.US),
                new SimpleDateFormat("dd", Locale.US).format(now),
                new SimpleDateFormat("MMM", Locale.US).format(now).toUpperCase(Locale.US),
                "66%", "--", "-", "0", "-", "-", "-", "-"};
        // Both sides get the same code, so each frame must show the expected text twice.
        for (int code = 1; code <= 11; code++) {
            AnalogWatchFaceService.panelSelectionLeft = code;
            AnalogWatchFaceService.panelSelectionRight = code;
            assertEquals("code " + code, Arrays.asList(expected[code], expected[code]), panels(engine));
        }
    }

    @Test
    public void startupWithAnEmptyDataLayerWritesTheDefaultsBack() {
        // Nothing is stored, so startup writes back setUp's values: 1, 2 and both toggles false.
        visibleEngine();
        DataMap stored = storedConfig();
        assertEquals(1, stored.getInt("LEFT_SELECTION"));
        assertEquals(2, stored.getInt("RIGHT_SELECTION"));
        assertTrue(stored.containsKey("UPDATE_TOGGLE"));
        assertFalse(stored.getBoolean("UPDATE_TOGGLE"));
        assertTrue(stored.containsKey("TEMP_TOGGLE"));
        assertFalse(stored.getBoolean("TEMP_TOGGLE"));
    }

    @Test
    public void startupKeepsTheStoredValuesAndAddsTheMissingKeys() {
        DataMap config = new DataMap();
        config.putInt("LEFT_SELECTION", 4);
        config.putBoolean("TEMP_TOGGLE", true);
        putConfig(CONFIG_PATH, config);
        AnalogWatchFaceService.Engine engine = visibleEngine();
        // Left code 4 shows the battery. The right selection, missing from the stored map, keeps
        // code 2, the day of month.
        assertEquals(Arrays.asList("66%", new SimpleDateFormat("dd", Locale.US).format(new Date())),
                panels(engine));
        assertTrue(AnalogWatchFaceService.tempToggle);
        DataMap stored = storedConfig();
        assertEquals(4, stored.getInt("LEFT_SELECTION"));
        assertEquals(2, stored.getInt("RIGHT_SELECTION"));
        assertTrue(stored.containsKey("UPDATE_TOGGLE"));
    }

    @Test
    public void configChangesAtTheConfigPathReachTheFace() {
        AnalogWatchFaceService.Engine engine = visibleEngine();
        DataMap config = new DataMap();
        config.putInt("LEFT_SELECTION", 4);
        config.putInt("RIGHT_SELECTION", 7);
        config.putBoolean("UPDATE_TOGGLE", true);
        config.putBoolean("TEMP_TOGGLE", true);
        // The asserts follow the put directly, so the data change must reach the engine before
        // putConfig returns.
        putConfig(CONFIG_PATH, config);
        // Left 4 gives the battery, and right 7 gives the step count, still 0.
        assertEquals(Arrays.asList("66%", "0"), panels(engine));
        assertTrue(AnalogWatchFaceService.automaticUpdates);
        assertTrue(AnalogWatchFaceService.tempToggle);

        // LEFT_SELECTION also passes the boolean handler, which leaves the toggles alone.
        DataMap left = new DataMap();
        left.putInt("LEFT_SELECTION", 5);
        putConfig(CONFIG_PATH, left);
        assertEquals(5, AnalogWatchFaceService.panelSelectionLeft);
        assertTrue(AnalogWatchFaceService.automaticUpdates);
        assertTrue(AnalogWatchFaceService.tempToggle);

        DataMap elsewhere = new DataMap();
        elsewhere.putInt("LEFT_SELECTION", 3);
        elsewhere.putBoolean("TEMP_TOGGLE", false);
        putConfig("/elsewhere", elsewhere);
        assertEquals(5, AnalogWatchFaceService.panelSelectionLeft);
        assertTrue(AnalogWatchFaceService.tempToggle);
    }

    @Test
    public void tapOnADatePanelOpensTheCalendar() {
        AnalogWatchFaceService.Engine engine = visibleEngine();
        // The right panel now shows code 4, the battery, so only the left panel, still on code 1,
        // holds a date.
        AnalogWatchFaceService.panelSelectionRight = 4;
        draw(engine);

        // (50, 200) falls on the left panel of the 400-pixel face.
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 50, 200, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_APP_CALENDAR));
        // Exactly NEW_TASK, since the face starts the calendar from outside an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // A tap on the right panel, on the centre or above the left panel starts nothing, and
        // neither does a touch rather than a tap.
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 300, 200, 0);
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 200, 200, 0);
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 50, 100, 0);
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TOUCH, 50, 200, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void becomingVisibleSendsThePhoneRoundToTheNearbyNode() throws InterruptedException {
        // Only near is both nearby and offers voice_transcription; far is not nearby and other
        // lacks the capability.
        PairedPhone.pair("far", false, "voice_transcription");
        PairedPhone.pair("near", true, "voice_transcription");
        PairedPhone.pair("other", true);
        DataMap config = new DataMap();
        // Right code 5, the phone battery, which needs the phone round.
        config.putInt("RIGHT_SELECTION", 5);
        putConfig(CONFIG_PATH, config);
        AnalogWatchFaceService.Engine engine = createEngine();
        awaitRefreshThreadsAsleep();
        // Created but not visible, the engine sends nothing, even after its refresh thread's first
        // check.
        assertTrue(PairedPhone.messagesReceived("near").isEmpty());

        engine.onVisibilityChanged(true);
        awaitRoundEnd(engine);
        assertEquals(Arrays.asList("/hello-wear-3"), PairedPhone.messagesReceived("near"));
        assertTrue(PairedPhone.messagesReceived("far").isEmpty());
        assertTrue(PairedPhone.messagesReceived("other").isEmpty());
    }

    @Test
    public void wakingUpRunsThePhoneRoundOnlyForPhoneAndStepsCodesOrAPendingChange()
            throws InterruptedException {
        PairedPhone.pair("phone", true, "voice_transcription");
        AnalogWatchFaceService.Engine engine = visibleEngine();
        awaitRefreshThreadsAsleep();
        // These are the codes whose panels make a wake-up run the phone round, as the assert below
        // requires.
        List<Integer> sync = Arrays.asList(5, 7, 8, 9, 10);
        for (int code = 1; code <= 11; code++) {
            for (int side = 0; side < 2; side++) {
                // The side not under test keeps code 1 or 2, and neither of those asks for the
                // round.
                AnalogWatchFaceService.panelSelectionLeft = side == 0 ? code : 1;
                AnalogWatchFaceService.panelSelectionRight = side == 1 ? code : 2;
                // Drawn first, so the selection counts as already shown and only its code decides.
                draw(engine);
                int before = PairedPhone.messagesReceived("phone").size();
                // Entering and then leaving ambient is the wake-up.
                engine.onAmbientModeChanged(true);
                engine.onAmbientModeChanged(false);
                awaitRoundEnd(engine);
                assertEquals("code " + code + " side " + side, sync.contains(code) ? before + 1 : before,
                        PairedPhone.messagesReceived("phone").size());
            }
        }

        // A selection not yet drawn counts as a change to sync.
        int before = PairedPhone.messagesReceived("phone").size();
        // Code 3 alone would not sync, but it has not been drawn yet.
        AnalogWatchFaceService.panelSelectionLeft = 3;
        engine.onAmbientModeChanged(true);
        engine.onAmbientModeChanged(false);
        awaitRoundEnd(engine);
        assertEquals(before + 1, PairedPhone.messagesReceived("phone").size());
    }

    @Test
    public void destroyedEngineEndsItsRefreshThreadAtItsNextWakeUp() throws InterruptedException {
        // Threads already alive, including other tests' DataRefresh threads, are left out of the
        // count below.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        AnalogWatchFaceService.Engine engine = createEngine();
        awaitRefreshThreadsAsleep();
        engine.onDestroy();
        List<Thread> refresh = new ArrayList<>(Thread.getAllStackTraces().keySet());
        refresh.removeIf(t -> before.contains(t) || !(t instanceof AnalogWatchFaceService.Engine.DataRefresh));
        // onDestroy does not end the thread at once; it is still alive here.
        assertEquals(1, refresh.size());
        // Automatic updates are off; the interrupt stands for the end of the current sleep.
        refresh.get(0).interrupt();
        refresh.get(0).join(5000);
        assertFalse(refresh.get(0).isAlive());
    }

    @Test
    public void phoneBatteryMessageReachesPanelFive() {
        AnalogWatchFaceService.Engine engine = visibleEngine();
        AnalogWatchFaceService.panelSelectionRight = 5;
        Robolectric.setupService(MessageListenerService.class)
                .onMessageReceived(new MessageEvent("phone 1 85%".getBytes(StandardCharsets.UTF_8)));
        // The listener's local broadcast only arrives when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("85%", panels(engine).get(1));
    }

    @Test
    public void recordedStepsReachPanelSevenInWholeThousandsAboveTenThousand() {
        AnalogWatchFaceService.Engine engine = visibleEngine();
        AnalogWatchFaceService.panelSelectionLeft = 7;
        // Steps are read when the face wakes, hence the trip into ambient and back.
        StepCounter.record(10000);
        engine.onAmbientModeChanged(true);
        engine.onAmbientModeChanged(false);
        // Exactly 10000 is still shown in full.
        assertEquals("10000", panels(engine).get(0));

        // Recorded steps add up: 10000 + 2999 = 12999 is above ten thousand and is shown in whole
        // thousands, 12999 / 1000 = 12, so 12K.
        StepCounter.record(2999);
        engine.onAmbientModeChanged(true);
        engine.onAmbientModeChanged(false);
        assertEquals("12K", panels(engine).get(0));
    }

    @Test
    public void timeZoneBroadcastChangesTheClockZoneWhileVisible() {
        AnalogWatchFaceService.Engine engine = visibleEngine();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asia/Tokyo", engine.mTime.timezone);

        // While the engine is hidden the broadcast is not applied, so the zone stays Asia/Tokyo.
        engine.onVisibilityChanged(false);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Europe/Paris"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asia/Tokyo", engine.mTime.timezone);
    }
}
