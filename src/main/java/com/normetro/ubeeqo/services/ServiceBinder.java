/*
 * Binder holding the ApplicationService that created it; same-process clients cast it and call
 * getService to reach that instance.
 */
package com.normetro.ubeeqo.services;

import android.os.Binder;

/**
 * @category Service
 *
 */
public final class ServiceBinder extends Binder {
	
    final ApplicationService service;

    public ServiceBinder(final ApplicationService service) {
        super();
        this.service = service;
    }

    public ApplicationService getService() {
        return this.service;
    }
}
