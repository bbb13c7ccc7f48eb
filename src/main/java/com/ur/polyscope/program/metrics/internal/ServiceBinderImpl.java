/*
 * Injection hooks for the bundle. bind registers ProgramStatisticsProbe as a flight-recorder
 * probe. load starts the program-state listener and the periodic file saving and keeps both
 * subscriptions, and unsubscribe, called from Activator.stop, disposes them.
 */
package com.ur.polyscope.program.metrics.internal;

import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.util.event.Subscription;

public class ServiceBinderImpl implements ServicesBinder {
    private Subscription programInfoSubscription;
    private Subscription persistMetricsSubscription;

    @Override
    public void bind(Binder binder) {
        binder.bindToExtensionPoint(FlightRecorderProbe.class, ProgramStatisticsProbe.class);
    }

    @Override
    public void load(Builder builder) {
        programInfoSubscription = builder.get(ProgramInfoListener.class).subscribe();
        persistMetricsSubscription = builder.get(ProgramStatisticStorage.class).startSaving();
    }

    void unsubscribe() {
        // The null checks cover a stop that happens before load has run.
        if (programInfoSubscription != null) {
            programInfoSubscription.dispose();
        }
        if (persistMetricsSubscription != null) {
            persistMetricsSubscription.dispose();
        }
    }
}
