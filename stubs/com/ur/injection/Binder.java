// Stands in for PolyScope's Binder: hands on to a Guice binder.
package com.ur.injection;

import com.google.inject.multibindings.Multibinder;

public class Binder {
    private final com.google.inject.Binder binder;

    public Binder(com.google.inject.Binder binder) {
        this.binder = binder;
    }

    public <T> void bindToExtensionPoint(Class<T> extensionPoint, Class<? extends T> extension) {
        Multibinder.newSetBinder(binder, extensionPoint).addBinding().to(extension);
    }
}
