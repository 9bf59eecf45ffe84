/*
 * Draws an analog watch face from bitmap resources and fills two text panels chosen by number,
 * from the clock, the watch battery, a step total or a value received by message. The Engine
 * scales, rotates and layers the face, hand and pin bitmaps on every frame, about every 17 ms
 * while visible and interactive and only on the minute tick otherwise. mGoogleApiClient carries
 * the Wearable and Fitness APIs: once connected it listens for the config data item, applies it
 * through the static selection fields and reads today's step total. apiClient is connected on
 * demand by visibility changes, ambient changes and the DataRefresh thread; each connection sends
 * one message to a reachable capable node on a worker thread and then disconnects. A local
 * broadcast receiver parses messages with code 1 into phoneBat, which onDraw shows when a panel
 * selects 5.
 */
package com.belrelia.executivewatchfacesilver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appbrain.AppBrain;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessStatusCodes;
import com.google.android.gms.fitness.HistoryApi;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The four static fields are shared by every Engine this service creates: the config handlers
 * write them, and each Engine copies the panel numbers into its own fields at the start of onDraw.
 */
public class AnalogWatchFaceService extends CanvasWatchFaceService {
    public static int panelSelectionLeft = 1; //1,2,3,4,5 week, date, month, battery, phone
    public static int panelSelectionRight = 2; //1,2,3,4,5 week, date, month, battery, phone
    /**
     * Written from the UPDATE_TOGGLE config key; DataRefresh counts its sleeps toward the next
     * phone round only while this is true.
     */
    public static boolean automaticUpdates = false;
    /**
     * Written from the TEMP_TOGGLE config key by setTempToggle.
     */
    public static boolean tempToggle = false;
    /**
     * Used for the sticky battery lookup, the AppBrain.init calls and the Fit view intent.
     */
    Context context = this;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * One object serves as mGoogleApiClient's connection callbacks, its data listener for config
     * changes and the callback for the daily step read, so Engine's onConnected, onDataChanged and
     * onResult all refer to that client.
     */
    public class Engine extends CanvasWatchFaceService.Engine implements DataApi.DataListener,
            GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
            ResultCallback<DailyTotalResult> {
        /**
         * The only message code mUpdateTimeHandler handles; updateTimer removes and re-sends it to
         * restart the redraw loop.
         */
        static final int MSG_UPDATE_TIME = 0;
        /**
         * HELLO_WORLD_WEAR_PATH_3 is sent through apiClient by sendMessage3, and
         * HELLO_WORLD_WEAR_PATH_5 through mGoogleApiClient by sendMessage2; no payload is attached
         * to either.
         */
        private static final String HELLO_WORLD_WEAR_PATH_3 = "/hello-wear-3";
        private static final String HELLO_WORLD_WEAR_PATH_5 = "/hello-wear-5";
        Time mTime;
        /**
         * Each resource bitmap has a Scaled partner that onDraw rebuilds only when the target size
         * changes, so rescaling happens on the first frame and after a size change rather than on
         * every frame.
         */
        Bitmap mBackgroundBitmap;
        Bitmap mBackgroundScaledBitmap;
        Bitmap mHourBitmap;
        Bitmap mHourScaledBitmap;
        Bitmap mMinuteBitmap;
        Bitmap mMinuteScaledBitmap;
        Bitmap mSecondBitmap;
        Bitmap mSecondScaledBitmap;
        Bitmap ambientFace;
        Bitmap ambientFaceScaled;
        Bitmap minuteAmbient;
        Bitmap minuteAmbientScaled;
        Bitmap hourAmbient;
        Bitmap hourAmbientScaled;
        Bitmap minutePin;
        Bitmap minutePinScaled;
        Bitmap secondPin;
        Bitmap secondPinScaled;
        LocalBroadcastManager broadcast;
        MessageReceiver messageReceiver;
        Matrix hourMatrix;
        Matrix minuteMatrix;
        Matrix secondMatrix;
        Paint mHourPaint;
        Paint mMinutePaint;
        private Paint mSecondPaint;
        private Paint textPaint;
        Calendar calendar;
        boolean mLowBitAmbient;
        private boolean mRegisteredTimeZoneReceiver;
        private int mChinSize;
        private boolean mIsRound;
        private boolean mBurnInProtection;
        /**
         * Filled by getBatteryPercentage on create, on visibility and on ambient changes; panel
         * selection 4 shows wearBatteryString.
         */
        int wearBat = 0;
        String wearBatteryString = "";
        /**
         * Node counts from the last resolveNode3 and resolveNode2 callbacks, kept for logging.
         */
        int counter = 0;
        int counter2 = 0;
        /**
         * Built once in onCreate; onDraw sets the first at the start of a frame and the second at
         * the end.
         */
        PaintFlagsDrawFilter bitmapFilterOn;
        PaintFlagsDrawFilter bitmapFilterOff;
        /**
         * Sub-second part of the current time, which lets every hand move smoothly between whole
         * seconds.
         */
        int millis;
        long t;
        long time;
        /**
         * Written on the main thread in onDestroy and read by the DataRefresh thread, so it is
         * volatile to make the write visible there.
         */
        volatile boolean ended = false;
        /**
         * Size of the last drawn frame, read by onTapCommand; both stay 0 until the first onDraw.
         */
        int sizeW = 0;
        int sizeH = 0;

        /**
         * Set while a daily step read is pending so getTotalSteps starts no second read; onResult
         * and onConnected clear it.
         */
        private boolean mStepsRequested = false;
        /**
         * True once a phone round has been tried for the current visible, interactive period; it
         * is cleared on entering ambient or going invisible so the next wake-up tries again.
         */
        boolean refreshTrigger = false;
        boolean ambient = false;
        /**
         * Lets onConnected run the startup config fetch only once per Engine, even though
         * mGoogleApiClient reconnects on every visibility change.
         */
        boolean startTrigger = true;
        /**
         * Per-frame copies of the static selections; checkSync compares them with the statics to
         * detect a change that onDraw has not drawn yet.
         */
        int panelSelectionLeftX = panelSelectionLeft;
        int panelSelectionRightX = panelSelectionRight;
        int tempC = 0;
        int tempF = 0;
        /**
         * Shown by panel 5 and replaced only by a code 1 message in MessageReceiver, so it reads
         * "--" until the first one arrives.
         */
        String phoneBat = "--";
        Node mNode;
        /**
         * Today's step total from the last successful daily read; getSteps formats it for panel 7.
         */
        private int mStepsTotal = 0;
        /**
         * Shared between DataRefresh, which counts sleep time into it, and onVisibilityChanged,
         * which sets it to dataTimer to end the current wait early.
         */
        volatile long dataCount = 0;
        /**
         * 480000 ms, that is 8 minutes, or two 240000 ms sleeps of DataRefresh.
         */
        long dataTimer = 480000;

        /**
         * Runs whenever mGoogleApiClient connects, which onVisibilityChanged triggers each time
         * the face becomes visible, so the listener and the step read are set up again on every
         * visible period.
         */
        @Override
        public void onConnected(Bundle bundle) {
            Wearable.DataApi.addListener(mGoogleApiClient, this);

            if (startTrigger) {
                startTrigger = false;
                updateConfigDataItemAndUiOnStartup();
            }

            // Clears a flag that a read from a previous connection may have left set, since
            // without this getTotalSteps would never issue a new read.
            mStepsRequested = false;
            subscribeToSteps();
            getTotalSteps();
            Log.d(null, "CONNECTION ACTIVATED");
        }

        /**
         * Java runs the field initializers, including mGoogleApiClient, before this body, so the
         * callback built here can already refer to that client.
         */
        public Engine() {
            super();
            t = System.currentTimeMillis();
            // apiClient carries only the Wearable API and has no failure listener; its onConnected
            // sends one message and the message path disconnects it again.
            apiClient = new GoogleApiClient.Builder(AnalogWatchFaceService.this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override  // GoogleApiClient.ConnectionCallbacks
                        public void onConnected(Bundle connectionHint) {
                            // Registers the Engine on mGoogleApiClient, not on apiClient, so
                            // config changes reach onDataChanged through that client.
                            Wearable.DataApi.addListener(mGoogleApiClient, Engine.this);
                            // setupMessageNode3 blocks on await, so it runs on its own thread
                            // instead of the callback's thread.
                            SendMessage3Thread thread3 = new SendMessage3Thread();
                            thread3.start();
                            Log.d(null, "CONNECTION ACTIVATED");
                            Log.d(null, "onConnected: " + connectionHint);
                        }

                        @Override  // GoogleApiClient.ConnectionCallbacks
                        public void onConnectionSuspended(int cause) {
                            Log.d(null, "onConnectionSuspended: " + cause);
                        }
                    })
                    .addApi(Wearable.API)  // Request access only to the Wearable API
                    .build();
        }

        GoogleApiClient apiClient;

        private static final String VOICE_TRANSCRIPTION_CAPABILITY_NAME =
                "voice_transcription";

        /**
         * Built in a field initializer with the Engine as both connection and failure listener;
         * useDefaultAccount supplies the account that the Fitness recording and history APIs need.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(AnalogWatchFaceService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.RECORDING_API)
                .useDefaultAccount()
                .build();

        /**
         * Drives the interactive redraw loop: each message invalidates the face and schedules the
         * next one while shouldTimerBeRunning holds, so the loop stops by itself on entering
         * ambient or going invisible.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                switch (message.what) {
                    case MSG_UPDATE_TIME:

                        invalidate();

                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // Aligns the next frame to the next multiple of 17 ms of wall time;
                            // for timeMs 1000, 1000 % 17 is 14, so the delay is 3 ms, giving about
                            // 58 frames a second.
                            long delayMs = 17 - (timeMs % 17);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        /**
         * Registered only while visible; it moves mTime to the zone named in the broadcast so the
         * hands follow a time zone change.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
                time = System.currentTimeMillis();
            }
        };

        /**
         * Passing a null receiver returns the last sticky battery broadcast without registering
         * anything; for level 45 and scale 100, 45 / 100.0 gives 0.45, stored as 45 and "45%".
         */
        private void getBatteryPercentage() {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, iFilter);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float batteryPct = level / (float) scale;
            wearBat = (int) (batteryPct * 100);
            wearBatteryString = String.valueOf(wearBat) + "%";
        }

        /**
         * Removing pending messages first keeps at most one redraw chain alive when this is called
         * from both the visibility and the ambient handlers.
         */
        private void updateTimer() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * The fast loop runs only while visible and interactive; in ambient the face is redrawn by
         * onTimeTick instead.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {

            super.onCreate(surfaceHolder);

            getBatteryPercentage();

            // Tap events must be enabled for onTapCommand to receive TAP_TYPE_TAP, and the system
            // clock is hidden since the face draws its own hands.
            setWatchFaceStyle(new WatchFaceStyle.Builder(AnalogWatchFaceService.this)
                .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                .setShowSystemUiTime(false)
                .setAcceptsTapEvents(true)
                .build());

            // PaintFlagsDrawFilter takes the flags to clear, then the flags to set.
            // bitmapFilterOn therefore adds bitmap filtering and bitmapFilterOff removes it.
            bitmapFilterOn = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
            bitmapFilterOff = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
            // All source bitmaps are loaded once here; each cast requires that the drawable
            // resource decodes to a BitmapDrawable.
            Resources resources = AnalogWatchFaceService.this.getResources();
            Drawable backgroundDrawable = resources.getDrawable(R.drawable.face);
            mBackgroundBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
            Drawable hourDrawable = resources.getDrawable(R.drawable.hour);
            mHourBitmap = ((BitmapDrawable) hourDrawable).getBitmap();
            Drawable minuteDrawable = resources.getDrawable(R.drawable.minute);
            mMinuteBitmap = ((BitmapDrawable) minuteDrawable).getBitmap();
            Drawable secondDrawable = resources.getDrawable(R.drawable.second);
            mSecondBitmap = ((BitmapDrawable) secondDrawable).getBitmap();
            Drawable ambientFaceDrawable = resources.getDrawable(R.drawable.ambientface);
            ambientFace = ((BitmapDrawable) ambientFaceDrawable).getBitmap();
            Drawable minuteAmbientFaceDrawable = resources.getDrawable(R.drawable.minuteambient);
            minuteAmbient = ((BitmapDrawable) minuteAmbientFaceDrawable).getBitmap();
            Drawable hourAmbientFaceDrawable = resources.getDrawable(R.drawable.hourambient);
            hourAmbient = ((BitmapDrawable) hourAmbientFaceDrawable).getBitmap();
            Drawable minuteDrawablePin = resources.getDrawable(R.drawable.minutepin);
            minutePin = ((BitmapDrawable) minuteDrawablePin).getBitmap();
            Drawable secondDrawablePin = resources.getDrawable(R.drawable.secondpin);
            secondPin = ((BitmapDrawable) secondDrawablePin).getBitmap();
            mHourPaint = new Paint();
            mHourPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mMinutePaint = new Paint();
            mMinutePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mSecondPaint = new Paint();
            mSecondPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // Black panel text at a fixed size of 14 pixels, which does not scale with the frame
            // size.
            textPaint = new Paint();
            textPaint.setARGB(255, 0, 0, 0);
            textPaint.setTextSize(14);
            textPaint.setAntiAlias(true);
            calendar = Calendar.getInstance();
            mTime = new Time();

            // The receiver listens on the local broadcast manager for ACTION_SEND and stays
            // registered until onDestroy unregisters it.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            messageReceiver = new MessageReceiver();
            broadcast = LocalBroadcastManager.getInstance(AnalogWatchFaceService.this);
            broadcast.registerReceiver(messageReceiver, filter);

            // One DataRefresh thread is started per onCreate; it loops until onDestroy sets ended.
            DataRefresh dataRefreshThread = new DataRefresh();
            dataRefreshThread.start();
        }

        /**
         * Runs setupMessageNode3 off the calling thread because that method waits on a blocking
         * capability query.
         */
        public class SendMessage3Thread extends Thread {

            public void run() {
                setupMessageNode3();
            }
        }

        /**
         * Runs setupMessageNode2 off the calling thread for the same reason, since it also blocks
         * on await.
         */
        public class SendMessage2Thread extends Thread {

            public void run() {
                setupMessageNode2();
            }
        }

        /**
         * Only changed items at the path /watch_face_config/Digital are applied; other paths and
         * deletions are skipped, and the buffer is closed in finally so it is released even if
         * applying a map throws.
         */
        @Override
        public void onDataChanged(DataEventBuffer dataEventBuffer) {
            try {
                for (DataEvent dataEvent : dataEventBuffer) {
                    if (dataEvent.getType() != DataEvent.TYPE_CHANGED) {
                        continue;
                    }

                    DataItem dataItem = dataEvent.getDataItem();
                    if (!dataItem.getUri().getPath().equals(
                            "/watch_face_config/Digital")) {
                        continue;
                    }

                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    DataMap config = dataMapItem.getDataMap();
                    Log.d(null, "Config DataItem updated:" + config);
                    updateUiForConfigDataMap(config);
                }
            } finally {
                dataEventBuffer.close();
            }
        }

        /**
         * Runs once per Engine from onConnected: the fetched map is completed with defaults,
         * written back through putConfigDataItem and then applied, so a missing key falls back to
         * the defaults below.
         */
        private void updateConfigDataItemAndUiOnStartup() {
            DigitalWatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                    new DigitalWatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            setDefaultValuesForMissingConfigKeys(startupConfig);
                            DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig);
                            updateUiForConfigDataMap(startupConfig);
                        }
                    }
            );
        }

        /**
         * The defaults match the initial static values, left panel 1 and right panel 2 with both
         * toggles off, so a first start draws the same face before and after the config arrives.
         */
        private void setDefaultValuesForMissingConfigKeys(DataMap config) {
            addIntKeyIfMissing(config, "LEFT_SELECTION", 1);
            addIntKeyIfMissing(config, "RIGHT_SELECTION", 2);
            addBooleanKeyIfMissing(config, "UPDATE_TOGGLE", false);
            addBooleanKeyIfMissing(config, "TEMP_TOGGLE", false);
        }

        private void addIntKeyIfMissing(DataMap config, String key, int value) {
            if (!config.containsKey(key)) {
                config.putInt(key, value);
            }
        }

        private void addBooleanKeyIfMissing(DataMap config, String key, boolean value) {
            if (!config.containsKey(key)) {
                config.putBoolean(key, value);
            }
        }

        /**
         * Keys are routed by name: LEFT_SELECTION goes to the int handler and RIGHT_SELECTION to
         * updateUiForRightSelection. Every key except RIGHT_SELECTION also passes through the
         * boolean handler, which acts only on UPDATE_TOGGLE and TEMP_TOGGLE and logs the rest as
         * unknown.
         */
        private void updateUiForConfigDataMap(final DataMap config) {
            Iterator<String> i = config.keySet().iterator();
            String key;
            while (i.hasNext()) {
                key = i.next();
                Log.d(null, "KEYLIST: " + key);
                if (config.containsKey(key) && key != null) {
                    if (key.equals("LEFT_SELECTION")) {
                        updateUiForKey(key, config.getInt(key));
                    }
                    if (key.equals("RIGHT_SELECTION")) {
                        updateUiForRightSelection(key, config.getInt(key));
                    } else {
                        updateUiForKey(key, config.getBoolean(key));
                    }
                }
            }
        }

        /**
         * Returns true only for the two toggle keys; any other key, including a selection key
         * routed here, is logged and returns false.
         */
        private boolean updateUiForKey(String configKey, boolean value) {
            if (configKey.equals("UPDATE_TOGGLE")) {
                setAutomaticUpdates(value);
                Log.w(null, "setting HOUR_TOGGLE: " + value);
            } else if (configKey.equals("TEMP_TOGGLE")) {
                setTempToggle(value);
                Log.w(null, "setting HOUR_TOGGLE: " + value);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        /**
         * Handles only LEFT_SELECTION and returns false for any other key.
         */
        private boolean updateUiForKey(String configKey, int valueSelected) {
            if (configKey.equals("LEFT_SELECTION")) {
                setLeftSelection(valueSelected);
                Log.w(null, "setting LEFT_TOGGLE: " + valueSelected);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        /**
         * Handles only RIGHT_SELECTION and returns false for any other key.
         */
        private boolean updateUiForRightSelection(String configKey, int valueSelected) {
            if (configKey.equals("RIGHT_SELECTION")) {
                setRightSelection(valueSelected);
                Log.w(null, "setting RIGHT_TOGGLE: " + valueSelected);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        /**
         * Writes the shared static field; onDraw copies it into panelSelectionLeftX on the next
         * frame.
         */
        private void setLeftSelection(int valueSelected) {
            panelSelectionLeft = valueSelected;
        }

        private void setRightSelection(int valueSelected) {
            panelSelectionRight = valueSelected;
        }

        private void setAutomaticUpdates(boolean value) {
            automaticUpdates = value;
        }

        private void setTempToggle(boolean value) {
            tempToggle = value;
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }

        @Override
        public void onConnectionSuspended(int i) {
        }

        /**
         * Low-bit ambient switches off anti-aliasing in ambient in onAmbientModeChanged; burn-in
         * protection is stored here.
         */
        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        /**
         * In ambient the handler loop is stopped, so this once-a-minute tick is what moves the
         * hands there.
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();
            invalidate();
        }

        /**
         * Returns true when either panel needs data from the phone round (5, 7, 8, 9 or 10) or
         * when a selection has changed since the last frame; for left 1 and right 7 the inner
         * switch returns true, for left 1 and right 2 with nothing pending it returns false.
         */
        private boolean checkSync() {
            switch(panelSelectionLeftX){
                case 5:
                    return true;
                case 7:
                    return true;
                case 8:
                    return true;
                case 9:
                    return true;
                case 10:
                    return true;
                default:
                    switch(panelSelectionRightX){
                        case 5:
                            return true;
                        case 7:
                            return true;
                        case 8:
                            return true;
                        case 9:
                            return true;
                        case 10:
                            return true;
                        default:
                            // The selection fields differ only between a config change and the
                            // next onDraw, which copies the statics across, so a fresh change also
                            // allows a round.
                            if (panelSelectionLeftX != panelSelectionLeft || panelSelectionRightX != panelSelectionRight) {
                                return true;
                            }
                            return false;
                    }
            }
        }

        /**
         * Each ambient change refreshes the watch battery and, while mGoogleApiClient is
         * connected, the step total before the face is redrawn.
         */
        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            ambient = inAmbientMode;
            AppBrain.init(context);
            getBatteryPercentage();
            if(mGoogleApiClient.isConnected()){
                getTotalSteps();
            }
            // On leaving ambient, apiClient is connected only if no round has been tried since the
            // last ambient entry or hide, and refreshTrigger then blocks a second try; entering
            // ambient clears it so the next wake-up can try again.
            if (!ambient) {
                if (!refreshTrigger) {
                    // The idle check prevents a second connect while a previous round is still
                    // connected or connecting.
                    if (!apiClient.isConnected() && !apiClient.isConnecting() && checkSync()) {
                        apiClient.connect();
                    }
                }
                refreshTrigger = true;
            } else {
                refreshTrigger = false;
            }

            // On low-bit ambient screens the hands are drawn without anti-aliasing in ambient and
            // with it again when interactive.
            if (mLowBitAmbient) {
                boolean antiAlias = !inAmbientMode;
                mHourPaint.setAntiAlias(antiAlias);
                mMinutePaint.setAntiAlias(antiAlias);
                mSecondPaint.setAntiAlias(antiAlias);
            }
            invalidate();
            // Starts the 17 ms loop on leaving ambient and stops it on entering, through
            // shouldTimerBeRunning.
            updateTimer();
        }

        /**
         * Background loop that retries the phone round. Each round sleeps in 4 minute steps and
         * counts a step only while automaticUpdates is on, so two counted sleeps (480000 ms) pass
         * between rounds. With automaticUpdates off the count never grows, and the loop waits
         * until dataCount is set from outside or ended is set.
         */
        public class DataRefresh extends Thread {

            public void run() {
                // ended is read after each sleep, so the thread ends at its first wake-up, up to
                // 4 minutes, after onDestroy.
                while (!ended) {
                    // A round starts only when apiClient is idle and checkSync says a panel needs
                    // data or a selection changed; the connection callback does the sending and
                    // disconnecting.
                    if (!apiClient.isConnected() && !apiClient.isConnecting() && checkSync()) {
                        apiClient.connect();
                    }
                    // Resets the wait before each round; onVisibilityChanged sets dataCount to
                    // dataTimer to end the wait after the current sleep.
                    dataCount = 0;
                    while (dataCount < dataTimer && !ended) {
                        try {
                            // Each step sleeps 240000 ms; an interrupt is printed and counted like
                            // a finished sleep.
                            Thread.sleep(240000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(automaticUpdates) {
                            dataCount += 240000;
                        }
                    }
                }
            }
        }

        /**
         * Only a completed tap is handled; touch and cancel are ignored, and other types go to the
         * superclass.
         */
        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            switch (tapType) {
                case TAP_TYPE_TOUCH:
                    break;
                case TAP_TYPE_TOUCH_CANCEL:
                    break;
                case TAP_TYPE_TAP:
                    // Hit areas are fractions of the last frame size: on a 400 by 400 frame the
                    // left panel is x 40 to 136 and the right is x 264 to 360, both at y 168 to
                    // 232, matching the panel text near 20 percent and 80 percent of the width.
                    int percentageXLeft = Math.round(sizeW*100/1000F);
                    int percentageXRight = Math.round(sizeW*340/1000F);
                    int percentageYUp = Math.round(sizeH*420/1000F);
                    int percentageYDown = Math.round(sizeH*580/1000F);
                    int percentageXLeftRight = Math.round(sizeW*660/1000F);
                    int percentageXRightRight = Math.round(sizeW*900/1000F);
                    int percentageYUpRight = Math.round(sizeH*420/1000F);
                    int percentageYDownRight = Math.round(sizeH*580/1000F);
                    if (x >= percentageXLeft && x <= percentageXRight && y >= percentageYUp && y <= percentageYDown) {
                        leftTouchEvent();
                    } else if (x >= percentageXLeftRight && x <= percentageXRightRight && y >= percentageYUpRight && y <= percentageYDownRight) {
                        rightTouchEvent();
                    }
                    break;
                default:
                    super.onTapCommand(tapType, x, y, eventTime);
                    break;
            }
        }

        /**
         * Panels 1 to 3, the week, date and month panels, open the calendar app; any other panel
         * ignores taps. NEW_TASK is needed because the intent is started from a service, not an
         * activity.
         */
        private void leftTouchEvent(){
            switch (panelSelectionLeftX){
                case 1:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case 2:
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_MAIN);
                    intent2.addCategory(Intent.CATEGORY_APP_CALENDAR);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    break;
                case 3:
                    Intent intent3 = new Intent();
                    intent3.setAction(Intent.ACTION_MAIN);
                    intent3.addCategory(Intent.CATEGORY_APP_CALENDAR);
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent3);
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    break;
                case 8:
                    break;
                case 9:
                    break;
                case 10:
                    break;
            }
        }

        /**
         * Same mapping for the right panel: 1 to 3 open the calendar app and other values do
         * nothing.
         */
        private void rightTouchEvent(){
            switch (panelSelectionRightX){
                case 1:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case 2:
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_MAIN);
                    intent2.addCategory(Intent.CATEGORY_APP_CALENDAR);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    break;
                case 3:
                    Intent intent3 = new Intent();
                    intent3.setAction(Intent.ACTION_MAIN);
                    intent3.addCategory(Intent.CATEGORY_APP_CALENDAR);
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent3);
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    break;
                case 8:
                    break;
                case 9:
                    break;
                case 10:
                    break;
            }
        }

        /**
         * Builds a Fit view of today's step count from local midnight to now; for a call at 14:30
         * the range runs from 00:00:00.000 to 14:30 of the same day.
         */
        private void openFitActivity(){
            Calendar cal = Calendar.getInstance();
            Date now = new Date();
            cal.setTime(now);
            long endTime = cal.getTimeInMillis();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long startTime = cal.getTimeInMillis();

            DataType dataType = DataType.AGGREGATE_STEP_COUNT_DELTA;
            Intent intent = new HistoryApi.ViewIntentBuilder(context, dataType)
                    .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                    .build();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        /**
         * Day of month padded to two digits, so the 7th gives "07" and the 23rd gives "23".
         */
        private String getDate(){
            calendar = Calendar.getInstance();
            int d = calendar.get(Calendar.DATE);
            String da = "" + d;
            if(d<10){
                da = "0" + d;
            }
            return da;
        }

        /**
         * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 1 maps to "SUN".
         */
        private String getWeek(){
            calendar = Calendar.getInstance();
            int w = calendar.get(Calendar.DAY_OF_WEEK);
            String wk = "";
            if(w==1){wk = "SUN";}else if(w==2){wk = "MON";}else if(w==3){wk = "TUE";}
            else if(w==4){wk = "WED";}else if(w==5){wk = "THU";}
            else if(w==6){wk = "FRI";}else if(w==7){wk = "SAT";}
            return wk;
        }

        /**
         * Calendar.MONTH is zero-based, so 0 is "JAN" and 11 is "DEC".
         */
        private String getMonth(){
            calendar = Calendar.getInstance();
            int mo = calendar.get(Calendar.MONTH);
            String mn = "";
            if(mo==0){mn = "JAN";}else if(mo==1){mn = "FEB";}
            else if(mo==2){mn = "MAR";}else if(mo==3){mn = "APR";}
            else if(mo==4){mn = "MAY";}else if(mo==5){mn = "JUN";}
            else if(mo==6){mn = "JUL";}else if(mo==7){mn = "AUG";}
            else if(mo==8){mn = "SEP";}else if(mo==9){mn = "OCT";}
            else if(mo==10){mn = "NOV";}else if(mo==11){mn = "DEC";}
            return mn;
        }

        /**
         * Totals above 10000 are cut to whole thousands by integer division: 12345 gives "12K",
         * while exactly 10000 stays "10000".
         */
        private String getSteps(){
            int steps = mStepsTotal;
            if (steps>10000){
                return steps/1000 + "K";
            } else{
                return String.valueOf(steps);
            }
        }

        /**
         * Maps the left selection to its text; 6, 8, 9 and 10 show "-", and any number outside 1
         * to 10 keeps the "-" default.
         */
        private String getLeftString(){
            String nothing = "-";
            String panelString = nothing;
            switch(panelSelectionLeftX){
                case 1:
                    panelString = getWeek();
                    break;
                case 2:
                    panelString = getDate();
                    break;
                case 3:
                    panelString = getMonth();
                    break;
                case 4:
                    panelString = wearBatteryString;
                    break;
                case 5:
                    panelString = phoneBat;
                    break;
                case 6:
                    panelString = nothing;
                    break;
                case 7:
                    panelString = getSteps();
                    break;
                case 8:
                    panelString = nothing;
                    break;
                case 9:
                    panelString = nothing;
                    break;
                case 10:
                    panelString = nothing;
                    break;
            }
            return panelString;
        }

        /**
         * Same mapping as getLeftString, read from the right selection.
         */
        private String getRightString(){
            String nothing = "-";
            String panelString = nothing;
            switch(panelSelectionRightX){
                case 1:
                    panelString = getWeek();
                    break;
                case 2:
                    panelString = getDate();
                    break;
                case 3:
                    panelString = getMonth();
                    break;
                case 4:
                    panelString = wearBatteryString;
                    break;
                case 5:
                    panelString = phoneBat;
                    break;
                case 6:
                    panelString = nothing;
                    break;
                case 7:
                    panelString = getSteps();
                    break;
                case 8:
                    panelString = nothing;
                    break;
                case 9:
                    panelString = nothing;
                    break;
                case 10:
                    panelString = nothing;
                    break;
            }
            return panelString;
        }

        /**
         * Integer form of F = C * 1.8 + 32 that drops the fraction: 21 gives 3780 / 100 = 37, plus
         * 32, so 69 rather than 69.8.
         */
        private int celsiusToFahrenheit(int i){
            return ((i*180)/100)+32;
        }

        /**
         * Rounds to the nearest degree: 70 gives 38 / 1.8 = 21.1, so 21.
         */
        private int fahrenheitToCelsius(int i){
            return Math.round((i-32f)/1.8f);
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Picks up selection changes made by the config handlers; checkSync and the touch
            // handlers read these copies.
            if(panelSelectionLeftX!=panelSelectionLeft){
                panelSelectionLeftX = panelSelectionLeft;
            }
            if(panelSelectionRightX!=panelSelectionRight){
                panelSelectionRightX = panelSelectionRight;
            }
            // Each frame reads the clock once so every hand uses the same instant.
            time = System.currentTimeMillis();
            mTime.set(time);
            millis = (int)(time%1000);

            int width = bounds.width();
            int height = bounds.height();
            // Hand bitmaps span the full frame height at a width of 6 percent of the height, and
            // pins are 6 percent of each side: on a 400 by 400 frame, hands are 24 by 400 and pins
            // 24 by 24.
            int handWidth = (int) (bounds.height()*60/1000F);
            int handPinWidth = (int) (bounds.width()*60/1000F);
            int handPinHeight = (int) (bounds.height()*60/1000F);

            sizeW = width;
            sizeH = height;

            // Each cached bitmap is rebuilt only when missing or of another size, so normal frames
            // reuse the scaled copies.
            if (mBackgroundScaledBitmap == null || mBackgroundScaledBitmap.getWidth() != width
                    || mBackgroundScaledBitmap.getHeight() != height) {
                mBackgroundScaledBitmap = Bitmap.createScaledBitmap(mBackgroundBitmap,
                        width, height, true);
            }
            if(mHourScaledBitmap == null || mHourScaledBitmap.getWidth() != handWidth
                    || mHourScaledBitmap.getHeight() != height){
                mHourScaledBitmap = Bitmap.createScaledBitmap(mHourBitmap, handWidth, height, true);
            }
            if(mMinuteScaledBitmap == null || mMinuteScaledBitmap.getWidth() != handWidth
                    || mMinuteScaledBitmap.getHeight() != height){
                mMinuteScaledBitmap = Bitmap.createScaledBitmap(mMinuteBitmap, handWidth, height, true);
            }
            if(mSecondScaledBitmap == null || mSecondScaledBitmap.getWidth() != handWidth
                    || mSecondScaledBitmap.getHeight() != height){
                mSecondScaledBitmap = Bitmap.createScaledBitmap(mSecondBitmap, handWidth, height, true);
            }
            if(ambientFaceScaled == null || ambientFaceScaled.getWidth() != width
                    || ambientFaceScaled.getHeight() != height){
                ambientFaceScaled = Bitmap.createScaledBitmap(ambientFace, width, height, true);
            }
            if(minuteAmbientScaled == null || minuteAmbientScaled.getWidth() != handWidth
                    || minuteAmbientScaled.getHeight() != height){
                minuteAmbientScaled = Bitmap.createScaledBitmap(minuteAmbient, handWidth, height, true);
            }
            if(hourAmbientScaled == null || hourAmbientScaled.getWidth() != handWidth
                    || hourAmbientScaled.getHeight() != height){
                hourAmbientScaled = Bitmap.createScaledBitmap(hourAmbient, handWidth, height, true);
            }
            if(minutePinScaled == null || minutePinScaled.getWidth() != handPinWidth
                    || minutePinScaled.getHeight() != handPinHeight){
                minutePinScaled = Bitmap.createScaledBitmap(minutePin, handPinWidth, handPinHeight, true);
            }
            if(secondPinScaled == null || secondPinScaled.getWidth() != handPinWidth
                    || secondPinScaled.getHeight() != handPinHeight){
                secondPinScaled = Bitmap.createScaledBitmap(secondPin, handPinWidth, handPinHeight, true);
            }
            // Turns on bitmap filtering so the rotated hands are smoothed; bitmapFilterOff clears it
            // again at the end of the frame.
            canvas.setDrawFilter(bitmapFilterOn);
            // Ambient mode swaps in the ambient face and ambient hands and, further down, leaves
            // out the text, second hand and pins.
            if(!isInAmbientMode()){
                canvas.drawBitmap(mBackgroundScaledBitmap, 0, 0, mHourPaint);
            } else{
                canvas.drawBitmap(ambientFaceScaled, 0, 0, mHourPaint);
            }

            // The panel text is centred on 80.4 percent and 19.7 percent of the width at 53
            // percent of the height; since drawText places the baseline at the given y,
            // subtracting half the text height puts the baseline above that point. On 400 by 400
            // the centres are x 321 and 78 at y 212.
            if(!isInAmbientMode()) {
                Rect rightTextBounds = new Rect();
                int rightCentreX = (int) (0.804 * width);
                String rightString = getRightString();
                textPaint.getTextBounds(rightString, 0, rightString.length(), rightTextBounds);
                float textXRight = (int) (rightCentreX - rightTextBounds.width() / 2.0f);
                int rightCentreY = (int) (0.53 * height);
                float textYRight = (int) (rightCentreY - rightTextBounds.height() / 2.0f);
                canvas.drawText(rightString, textXRight, textYRight, textPaint);

                Rect leftTextBounds = new Rect();
                int leftCentreX = (int) (0.197 * width);
                String leftString = getLeftString();
                textPaint.getTextBounds(leftString, 0, leftString.length(), leftTextBounds);
                float textXLeft = (int) (leftCentreX - leftTextBounds.width() / 2.0f);
                int leftCentreY = (int) (0.53 * height);
                float textYLeft = (int) (leftCentreY - leftTextBounds.height() / 2.0f);
                canvas.drawText(leftString, textXLeft, textYLeft, textPaint);
            }

            // The hand turns 30 degrees per hour plus 0.5 per minute and smaller shares for
            // seconds and millis; at 15:30:00 that is 450 + 15 = 465 degrees, the same position as
            // 105.
            hourMatrix = new Matrix();
            double hourMath = (mTime.hour*30) + ((mTime.minute*30/60.0)+(mTime.second*30/3600.0)+(millis*30/3600000.0));
            float hours = (float)hourMath;
            // Rotating about the bitmap centre and then moving that centre onto the frame centre
            // makes the hand pivot at the middle of the face; on 400 by 400 the 24 by 400 hand is
            // shifted by 188, 0.
            hourMatrix.setRotate(hours, (mHourScaledBitmap.getWidth()/2), (mHourScaledBitmap.getHeight()/2));
            hourMatrix.postTranslate(((width / 2) - (mHourScaledBitmap.getWidth() / 2)), (height / 2) - (mHourScaledBitmap.getHeight() / 2));
            if(!isInAmbientMode()){
                canvas.drawBitmap(mHourScaledBitmap, hourMatrix, mHourPaint);
            } else{
                canvas.drawBitmap(hourAmbientScaled, hourMatrix, mHourPaint);
            }

            minuteMatrix = new Matrix();
            // 6 degrees per minute plus 0.1 per second and the millis share; at 30 minutes 15
            // seconds this gives 180 + 1.5 = 181.5 degrees.
            double minuteMath = (mTime.minute*6 + (mTime.second*6/60.0) + (millis*6/60000.0));
            float minutes = (float)minuteMath;
            minuteMatrix.setRotate(minutes, mMinuteScaledBitmap.getWidth()/2, mMinuteScaledBitmap.getHeight()/2);
            minuteMatrix.postTranslate(((width / 2) - (mMinuteScaledBitmap.getWidth() / 2)), (height / 2) - (mMinuteScaledBitmap.getHeight() / 2));
            if(!isInAmbientMode()){
                canvas.drawBitmap(mMinuteScaledBitmap, minuteMatrix, mMinutePaint);
            } else{
                canvas.drawBitmap(minuteAmbientScaled, minuteMatrix, mMinutePaint);
            }

            // The minute pin is centred on the face over the hour and minute hands and is drawn
            // only when interactive.
            int leftMinute = Math.round(width/2f - minutePinScaled.getWidth()/2f);
            int topMinute = Math.round(height/2f - minutePinScaled.getHeight()/2f);
            if(!isInAmbientMode()){
                canvas.drawBitmap(minutePinScaled, leftMinute, topMinute, mSecondPaint);
            }

            secondMatrix = new Matrix();
            // 6 degrees per second with the millis share, so 15.5 seconds gives 93 degrees.
            double secondMath = (mTime.second*6 + (millis*6/1000.0));
            float seconds = (float)secondMath;
            secondMatrix.setRotate(seconds, mSecondScaledBitmap.getWidth()/2, mSecondScaledBitmap.getHeight()/2);
            secondMatrix.postTranslate(((width / 2) - (mSecondScaledBitmap.getWidth() / 2)), (height / 2) - (mSecondScaledBitmap.getHeight() / 2));
            if(!isInAmbientMode()){
                canvas.drawBitmap(mSecondScaledBitmap, secondMatrix, mSecondPaint);
            }

            // The second pin is drawn last, centred over all hands.
            int leftSecond = Math.round(width/2f - secondPinScaled.getWidth()/2f);
            int topSecond = Math.round(height/2f - secondPinScaled.getHeight()/2f);
            if(!isInAmbientMode()){
                canvas.drawBitmap(secondPinScaled, leftSecond, topSecond, mSecondPaint);
            }

            // Removes the bitmap filtering again so the filter stays limited to this frame's
            // drawing.
            canvas.setDrawFilter(bitmapFilterOff);
        }

        /**
         * Becoming visible reconnects mGoogleApiClient, whose onConnected reads config and steps,
         * and may start a phone round; going invisible drops the listener and the connection and
         * the time zone receiver.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {

            super.onVisibilityChanged(visible);

            if (visible) {
                registerReceiver();
                mGoogleApiClient.connect();
                AppBrain.init(context);
                getBatteryPercentage();
                // Uses the same flag as onAmbientModeChanged, so becoming visible and leaving
                // ambient together start at most one round.
                if (!refreshTrigger) {
                    refreshTrigger = true;
                    if (!apiClient.isConnected() && !apiClient.isConnecting() && checkSync()) {
                        apiClient.connect();
                    }
                }
                // Makes the DataRefresh wait end after its current sleep, so another round can
                // follow sooner than the full 8 minutes.
                dataCount = dataTimer;

                // Resets mTime to the current default zone, since a zone change while hidden
                // reaches no receiver.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                refreshTrigger = false;
                // The null and connected checks keep removeListener and disconnect from running on
                // a client that is not connected.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Wearable.DataApi.removeListener(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
                unregisterReceiver();
            }

            updateTimer();
        }

        /**
         * The flag keeps the time zone receiver registered at most once, since registering twice
         * or unregistering an unregistered receiver would fail; unregisterReceiver mirrors it.
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            AnalogWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            AnalogWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

        /**
         * Stores the screen shape and the bottom inset of screens with a flat lower edge.
         */
        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            mIsRound = insets.isRound();
            mChinSize = insets.getSystemWindowInsetBottom();
        }

        /**
         * Expects a "message" extra of space-separated words whose second word is a numeric code;
         * for code 1 the third word becomes phoneBat, so "x 1 80%" sets it to "80%". Other codes
         * are ignored.
         */
        public class MessageReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                String[] messageArray = message.split(" ");
                int code = Integer.valueOf(messageArray[1]);
                switch(code){
                    case 1:
                        phoneBat = messageArray[2];
                        break;
                }
            }
        }

        /**
         * Sends HELLO_WORLD_WEAR_PATH_3 to the node without waiting for the result, which is only
         * logged on failure.
         */
        private void sendMessage3(Node node) {
            if (node != null) {
                if (apiClient != null && apiClient.isConnected()) {
                    Wearable.MessageApi.sendMessage(apiClient, node.getId(),
                            HELLO_WORLD_WEAR_PATH_3, null).setResultCallback(
                        new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                if (!sendMessageResult.getStatus().isSuccess()) {
                                    Log.e("TAG", "Failed to send message with status code: "
                                            + sendMessageResult.getStatus().getStatusCode());
                                }
                            }
                        }
                );
                }
            }
            // apiClient is disconnected after every attempt, sent or not, so the next round's idle
            // check can connect it again.
            apiClient.disconnect();
        }

        /**
         * Sends HELLO_WORLD_WEAR_PATH_5 to each connected node over mGoogleApiClient and
         * disconnects that client when there are none.
         */
        private void resolveNode2() {
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                        @Override
                        public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                            counter2 = getConnectedNodesResult.getNodes().size();
                            Log.d("COLOR", String.valueOf(counter2));
                            for (Node node : getConnectedNodesResult.getNodes())
                                sendMessage2(node);
                            if(getConnectedNodesResult.getNodes().size()==0){
                                Log.d("COLOR", String.valueOf(counter2) + "SIZE ZERO");
                                mGoogleApiClient.disconnect();
                            }
                        }
                    });
        }

        /**
         * Does nothing when the node is null or mGoogleApiClient is not connected, for example
         * when no reachable node had the capability.
         */
        private void sendMessage2(Node node) {

            if (node != null) {
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(),
                            HELLO_WORLD_WEAR_PATH_5, null).setResultCallback(
                        new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                if (!sendMessageResult.getStatus().isSuccess()) {
                                    Log.e("TAG", "Failed to send message with status code: "
                                            + sendMessageResult.getStatus().getStatusCode());
                                }
                            }
                        }
                );
                }
            }
        }

        /**
         * Sends HELLO_WORLD_WEAR_PATH_3 to each connected node over apiClient; with no nodes it
         * disconnects apiClient itself.
         */
        private void resolveNode3() {

            Wearable.NodeApi.getConnectedNodes(apiClient)
                    .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                        @Override
                        public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                            counter = getConnectedNodesResult.getNodes().size();
                            Log.d("COLOR", String.valueOf(counter));
                            for (Node node : getConnectedNodesResult.getNodes())
                                sendMessage3(node);
                            if(getConnectedNodesResult.getNodes().size()==0){
                                Log.d("COLOR", String.valueOf(counter) + "SIZE ZERO");
                                apiClient.disconnect();
                            }
                        }
                    });
        }

        /**
         * Blocks until the reachable nodes with the voice_transcription capability are known, so
         * it must run off the main thread as SendMessage3Thread does; both branches end with
         * apiClient disconnected.
         */
        private void setupMessageNode3() {
            CapabilityApi.GetCapabilityResult result = Wearable.CapabilityApi.getCapability(
                    apiClient, VOICE_TRANSCRIPTION_CAPABILITY_NAME,
                    CapabilityApi.FILTER_REACHABLE).await();
            if (result.getCapability() != null) {
                updateTranscriptionCapability(result.getCapability());
            } else{
                apiClient.disconnect();
            }
        }

        private void updateTranscriptionCapability(CapabilityInfo capabilityInfo) {
            sendMessage3(pickBestNode(capabilityInfo.getNodes()));
        }

        /**
         * Same query over mGoogleApiClient; a null capability result sends nothing and leaves the
         * client connected.
         */
        private void setupMessageNode2() {
            CapabilityApi.GetCapabilityResult result =
                    Wearable.CapabilityApi.getCapability(
                            mGoogleApiClient, VOICE_TRANSCRIPTION_CAPABILITY_NAME,
                            CapabilityApi.FILTER_REACHABLE).await();
            if (result.getCapability() != null) {
                updateTranscriptionCapability2(result.getCapability());
            }
        }

        private void updateTranscriptionCapability2(CapabilityInfo capabilityInfo) {
            sendMessage2(pickBestNode(capabilityInfo.getNodes()));
        }

        /**
         * Returns the first nearby node if there is one, otherwise the last node iterated, and
         * null for an empty set; with nodes A (not nearby) and B (nearby) it returns B.
         */
        private Node pickBestNode(Set<Node> nodes) {
            Node bestNode = null;
            for (Node node : nodes) {
                bestNode = node;
                if (node.isNearby()) {
                    return node;
                }
            }
            return bestNode;
        }

        /**
         * A read starts only on a connected client with none pending; the result arrives in the
         * Engine's onResult.
         */
        private void getTotalSteps() {
            if (Log.isLoggable("FIT", Log.DEBUG)) {
                Log.d("FIT", "getTotalSteps()");
            }
            if ((mGoogleApiClient != null) && mGoogleApiClient.isConnected() && !mStepsRequested) {
                mStepsRequested = true;
                PendingResult<DailyTotalResult> stepResult =
                        Fitness.HistoryApi.readDailyTotal(mGoogleApiClient,
                                DataType.TYPE_STEP_COUNT_DELTA);
                stepResult.setResultCallback(this);
            }
        }

        /**
         * Asks Fit to record step counts so that the daily total has data; both success codes and
         * failure are only logged.
         */
        private void subscribeToSteps() {

            Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (status.isSuccess()) {
                                if (status.getStatusCode()
                                        == FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) {
                                    Log.i("FIT", "Existing subscription for activity detected.");
                                } else {
                                    Log.i("FIT", "Successfully subscribed!");
                                }
                            } else {
                                Log.i("FIT", "There was a problem subscribing.");
                            }
                        }
                    });

        }

        /**
         * Clears the pending flag first so a later getTotalSteps can run even when this read
         * failed; on success the first data point's step field becomes mStepsTotal, and an empty
         * list keeps the old value.
         */
        @Override
        public void onResult(DailyTotalResult dailyTotalResult) {
            if (Log.isLoggable("FIT", Log.DEBUG)) {
                Log.d("FIT", "mGoogleApiAndFitCallbacks.onResult(): " + dailyTotalResult);
            }
            mStepsRequested = false;
            if (dailyTotalResult.getStatus().isSuccess()) {
                List<DataPoint> points = dailyTotalResult.getTotal().getDataPoints();
                if (!points.isEmpty()) {
                    mStepsTotal = points.get(0).getValue(Field.FIELD_STEPS).asInt();
                    Log.d("FIT", "steps updated: " + mStepsTotal);
                }
            } else {
                Log.e("FIT", "onResult() failed! " + dailyTotalResult.getStatus().getStatusMessage());
            }
        }

        @Override
        public void onDestroy() {
            // Unregisters the local receiver from onCreate and tells DataRefresh to stop after its
            // current sleep.
            broadcast.unregisterReceiver(messageReceiver);
            ended = true;
            super.onDestroy();
        }
    }
}
