/*
 * Stand-in for the paired phone, a device (see README). A run pairs the phone's node here, with
 * the capabilities it advertises, and reads the paths of the messages that reached it. reset()
 * unpairs it and empties the watch's data layer, so that each run starts from a fresh watch.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PairedPhone {
    static final List<Node> nodes = new CopyOnWriteArrayList<>();
    private static final Map<String, List<String>> received = new ConcurrentHashMap<>();

    public static void pair(String id, boolean nearby, String... capabilities) {
        nodes.add(new Node(id, nearby, new HashSet<>(Arrays.asList(capabilities))));
        received.put(id, new CopyOnWriteArrayList<>());
    }

    /** The paths of the messages that the node received, oldest first. */
    public static List<String> messagesReceived(String id) {
        return new ArrayList<>(received.get(id));
    }

    public static void reset() {
        nodes.clear();
        received.clear();
        DataApi.items.clear();
        DataApi.listeners.clear();
    }

    static boolean receive(String id, String path) {
        List<String> messages = received.get(id);
        if (messages == null) {
            return false;
        }
        messages.add(path);
        return true;
    }
}
