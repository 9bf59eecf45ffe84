/*
 * Stand-in for Google Play services (see README).
 */
package com.google.android.gms.wearable;

import java.util.Set;

/**
 * Has no getName here, unlike Play services.
 */
public class CapabilityInfo {
    private final Set<Node> nodes;

    CapabilityInfo(Set<Node> nodes) {
        this.nodes = nodes;
    }

    public Set<Node> getNodes() {
        return nodes;
    }
}
