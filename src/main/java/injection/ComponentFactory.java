/*
 * Builds a Component from a Context and two Source values supplied by injected providers. get()
 * resolves all three providers on each call and passes them to newInstance, so each call
 * constructs a new Component. newInstance can also be called directly with values already in hand.
 */
package injection;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import source.Source;

public final class ComponentFactory implements Factory<Component>{
    private final Provider<Context> contextProvider;
    private final Provider<Source> firstProvider;
    private final Provider<Source> secondProvider;

    public ComponentFactory(Provider<Context> contextProvider, Provider<Source> firstProvider, Provider<Source> secondProvider) {
        this.contextProvider = contextProvider;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static ComponentFactory create(Provider<Context> contextProvider, Provider<Source> firstProvider, Provider<Source> secondProvider) {
        return new ComponentFactory(contextProvider, firstProvider, secondProvider);
    }

    public static Component newInstance(Context context, Source first, Source second) {
        return new Component(context, first, second);
    }

    @Override
    public Component get() {
        // The providers are resolved in the order context, first, second, matching the
        // constructor's parameter order.
        return newInstance(contextProvider.get(), firstProvider.get(), secondProvider.get());
    }
}
