// Stands in for PolyScope's Subscription: ends what was subscribed or started.
package com.ur.util.event;

public interface Subscription {
    void dispose();
}
