// Stands in for PolyScope's Recipe: hands each published value to its consumers.
package com.ur.lang.react;

import com.ur.util.event.Subscription;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Recipe<T> {
    private final List<Consumer<T>> consumers = new CopyOnWriteArrayList<Consumer<T>>();

    public Subscription subscribe(final Consumer<T> consumer) {
        consumers.add(consumer);
        return new Subscription() {
            @Override
            public void dispose() {
                consumers.remove(consumer);
            }
        };
    }

    public void publish(T value) {
        for (Consumer<T> consumer : consumers) {
            consumer.accept(value);
        }
    }
}
