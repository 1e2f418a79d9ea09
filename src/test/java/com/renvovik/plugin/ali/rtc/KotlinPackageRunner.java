/*
 * Runs tests in a Robolectric sandbox whose class loader also loads one Kotlin package itself. It
 * rebuilds the base runner's instrumentation configuration with the same field values and a wider
 * acquire rule. equals and hashCode are overridden so that the changed configuration is never
 * mistaken for the base one.
 */
package com.renvovik.plugin.ali.rtc;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric keeps "kotlin." classes out of its sandbox, so kotlin.streams.jdk8 would link against
 * the unshadowed android classes; this runner has the sandbox acquire that package too.
 */
public class KotlinPackageRunner extends RobolectricTestRunner {
    private static final String PREFIX = "kotlin.streams.jdk8.";

    public KotlinPackageRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The configuration's private fields are read by reflection and passed unchanged, in
        // constructor order, into an anonymous subclass.
        InstrumentationConfiguration base = super.createClassLoaderConfig(method);
        return new InstrumentationConfiguration(
                (Map<String, String>) get(base, "classNameTranslations"),
                (Collection) get(base, "interceptedMethods"),
                (Collection<String>) get(base, "instrumentedPackages"),
                (Collection<String>) get(base, "instrumentedClasses"),
                (Collection<String>) get(base, "classesToNotAcquire"),
                (Collection<String>) get(base, "packagesToNotAcquire"),
                (Collection<String>) get(base, "classesToNotInstrument"),
                (Collection<String>) get(base, "packagesToNotInstrument"),
                (String) get(base, "classesToNotInstrumentRegex")) {
            @Override
            public boolean shouldAcquire(String name) {
                // Classes under the prefix are loaded inside the sandbox, and every other name
                // keeps the base rule.
                return name.startsWith(PREFIX) || super.shouldAcquire(name);
            }

            // Sandboxes are cached by configuration: this one must not equal the plain runner's.
            @Override
            public boolean equals(Object o) {
                return o != null && o.getClass() == getClass() && super.equals(o);
            }

            @Override
            public int hashCode() {
                // Mixing in the prefix hash keeps this hash apart from the base configuration's
                // while staying consistent with equals.
                return 31 * super.hashCode() + PREFIX.hashCode();
            }
        };
    }

    /**
     * Any reflection failure, such as a field that is not found, becomes an IllegalStateException
     * that fails the test.
     */
    private static Object get(Object o, String field) {
        try {
            Field f = InstrumentationConfiguration.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
