/*
 * OSGi bundle entry point. On start it registers one ServiceBinderImpl as the ServicesBinder
 * service. On stop it disposes that binder's subscriptions, then unregisters the service.
 */
package com.ur.polyscope.program.metrics.internal;

import com.ur.injection.ServicesBinder;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {
    private ServiceRegistration registration;
    /**
     * Created with the activator, so the instance that stop unsubscribes is the same one the
     * framework received in start.
     */
    private ServiceBinderImpl serviceBinder = new ServiceBinderImpl();

    @Override
    public void start(BundleContext bundleContext) {
        registration = bundleContext.registerService(ServicesBinder.class, serviceBinder, null);
    }

    @Override
    public void stop(BundleContext bundleContext) {
        serviceBinder.unsubscribe();
        registration.unregister();
    }
}
