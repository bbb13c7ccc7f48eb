// Stands in for PolyScope's ServicesBinder: what a bundle hands PolyScope to join its injector.
package com.ur.injection;

public interface ServicesBinder {
    void bind(Binder binder);

    void load(Builder builder);
}
