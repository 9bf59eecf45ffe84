/*
 * Stand-in for Google Play services (see README): a capability is reachable on the connected nodes that advertise it.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.LinkedHashSet;
import java.util.Set;

public class CapabilityApi {
    public static final int FILTER_REACHABLE = 1;

    public static class GetCapabilityResult {
        private final CapabilityInfo capability;

        GetCapabilityResult(CapabilityInfo capability) {
            this.capability = capability;
        }

        public CapabilityInfo getCapability() {
            return capability;
        }
    }

    /**
     * The filter is ignored here, so every paired node that advertises the capability is returned.
     */
    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability,
            int nodeFilter) {
        Set<Node> nodes = new LinkedHashSet<>();
        for (Node node : PairedPhone.nodes) {
            if (node.capabilities.contains(capability)) {
                nodes.add(node);
            }
        }
        return new PendingResult<>(new GetCapabilityResult(new CapabilityInfo(nodes)));
    }
}
