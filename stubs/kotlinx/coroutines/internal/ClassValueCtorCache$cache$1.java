package kotlinx.coroutines.internal;

/**
 * Compile-only declaration, seen by kotlinc and kept from javac (pom.xml). The real class is the
 * anonymous ClassValue in kotlinx-coroutines-core-jvm's ClassValueCtorCache, which kotlinc cannot
 * resolve from the jar; at run time that real class is used.
 */
public final class ClassValueCtorCache$cache$1 extends ClassValue<Object> {
    @Override
    protected Object computeValue(Class<?> type) {
        // Always throws, unlike the real class, which builds a constructor for the given exception
        // type.
        throw new UnsupportedOperationException("compile-only declaration");
    }
}
