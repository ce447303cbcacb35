/*
 * Holds the service instance handed in at construction and gives that same instance to each client
 * that binds.
 */
package com.mivorio.dev86290.app248382;

import android.os.Binder;

/**
 * Binder of a local service: clients in this process get the service itself from it.
 */
public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
