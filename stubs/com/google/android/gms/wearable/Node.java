/*
 * Stand-in for Google Play services (see README): a node of the Wear network, here the paired phone.
 */
package com.google.android.gms.wearable;

import java.util.Set;

/**
 * Has no display name here.
 */
public class Node {
    private final String id;
    private final boolean nearby;
    final Set<String> capabilities;

    Node(String id, boolean nearby, Set<String> capabilities) {
        this.id = id;
        this.nearby = nearby;
        this.capabilities = capabilities;
    }

    public String getId() {
        return id;
    }

    public boolean isNearby() {
        return nearby;
    }
}
