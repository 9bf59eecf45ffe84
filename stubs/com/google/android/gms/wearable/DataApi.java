/*
 * Stand-in for Google Play services (see README): the watch's data layer, one store of data items for the process,
 * kept by path. Putting an item hands every added listener one TYPE_CHANGED event for it.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class DataApi {
    static final Map<String, DataItem> items = new ConcurrentHashMap<>();
    static final Set<DataListener> listeners = new CopyOnWriteArraySet<>();

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult {
        private final DataItem dataItem;

        DataItemResult(DataItem dataItem) {
            this.dataItem = dataItem;
        }

        /** The item, or null when none is stored at the asked path. */
        public DataItem getDataItem() {
            return dataItem;
        }
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
        return new PendingResult<>(new Status(0, null));
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
        return new PendingResult<>(new Status(0, null));
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        return new PendingResult<>(new DataItemResult(items.get(uri.getPath())));
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        // The uri has no host here, where Play services puts the node id.
        DataItem item = new DataItem(new Uri.Builder().scheme("wear").path(request.path).build(),
                request.dataMap);
        items.put(request.path, item);
        // Listeners run on the putting thread before the call returns, even for unchanged data,
        // where Play services delivers later and only on a change.
        for (DataListener listener : listeners) {
            listener.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
        }
        return new PendingResult<>(new DataItemResult(item));
    }
}
