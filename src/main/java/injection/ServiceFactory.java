/*
 * Builds a Service from a Context and a Component taken from injected providers. Each get()
 * resolves both providers and constructs a new Service.
 */
package injection;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceFactory implements Factory<Service>{
    private final Provider<Context> contextProvider;
    private final Provider<Component> dependencyProvider;

    public ServiceFactory(Provider<Context> contextProvider, Provider<Component> dependencyProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static ServiceFactory create(Provider<Context> contextProvider, Provider<Component> dependencyProvider) {
        return new ServiceFactory(contextProvider, dependencyProvider);
    }

    /**
     * The dependency is typed Object, but it is cast to Component, so any other type throws
     * ClassCastException here.
     */
    public static Service newInstance(Context context, Object dependency) {
        return new Service(context, (Component) dependency);
    }

    @Override
    public Service get() {
        // The Context provider is resolved before the Component provider.
        return newInstance(contextProvider.get(), dependencyProvider.get());
    }
}
