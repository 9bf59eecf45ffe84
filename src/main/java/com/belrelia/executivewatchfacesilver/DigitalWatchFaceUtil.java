/*
 * Static helpers only. The read is asynchronous and answers through FetchConfigDataMapCallback
 * when the data layer returns. The write is fire-and-forget, with no result checked.
 */
package com.belrelia.executivewatchfacesilver;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Reads and writes the face's config, kept as one data item at the path that
 * AnalogWatchFaceService.Engine.onDataChanged listens to.
 */
public final class DigitalWatchFaceUtil {
    /**
     * Must equal the path that the tests and the example write to, because items put under any
     * other path never reach the face.
     */
    private static final String PATH_WITH_FEATURE = "/watch_face_config/Digital";

    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }

    /**
     * Hands the stored config to the callback, or an empty map when none is stored yet.
     */
    public static void fetchConfigDataMap(GoogleApiClient client,
            final FetchConfigDataMapCallback callback) {
        Uri uri = new Uri.Builder().scheme("wear").path(PATH_WITH_FEATURE).build();
        Wearable.DataApi.getDataItem(client, uri).setResultCallback(
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        // A missing item still calls back, with an empty map, so callers always
                        // get a non-null map and must treat absent keys as unset.
                        if (dataItemResult.getDataItem() != null) {
                            callback.onConfigDataMapFetched(
                                    DataMapItem.fromDataItem(dataItemResult.getDataItem()).getDataMap());
                        } else {
                            callback.onConfigDataMapFetched(new DataMap());
                        }
                    }
                });
    }

    /**
     * Stores the whole map as the config data item, which the data layer then hands to its
     * listeners.
     */
    public static void putConfigDataItem(GoogleApiClient client, DataMap config) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PATH_WITH_FEATURE);
        // Copies every key of config into a new request; nothing from the item already stored is
        // merged in here.
        putDataMapRequest.getDataMap().putAll(config);
        Wearable.DataApi.putDataItem(client, putDataMapRequest.asPutDataRequest());
    }

    /**
     * Not instantiable; every member is static.
     */
    private DigitalWatchFaceUtil() {
    }
}
