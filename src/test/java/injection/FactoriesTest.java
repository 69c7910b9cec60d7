/*
 * Runs under Robolectric so that a real application Context exists. It checks that
 * ComponentFactory.create puts each provider's value into the matching Component field and that
 * get() builds a new Component on each call. It also checks that ServiceFactory feeds a built
 * Component into a Service.
 */
package injection;

import static org.junit.Assert.*;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import source.Source;

@RunWith(RobolectricTestRunner.class)
public class FactoriesTest {
    @Test
    public void factoriesBuildFromTheirProvidersInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        // The two anonymous Source instances are distinct objects, so assertSame can tell which
        // provider filled which field.
        Source first = new Source() { }, second = new Source() { };
        ComponentFactory components = ComponentFactory.create(() -> context, () -> first, () -> second);
        Component component = components.get();
        assertSame(context, component.context);
        assertSame(first, component.first);
        assertSame(second, component.second);
        assertNotSame(component, components.get());

        Service service = ServiceFactory.create(() -> context, () -> component).get();
        assertSame(context, service.context);
        assertSame(component, service.component);
    }
}
