/*
 * A singleton v9.d_2 whose context is always v9.h_2.n. Its resumeWith discards every result.
 */
package coroutines;

/**
 * A continuation that ignores the result it is resumed with.
 */
final class EmptyContinuation implements v9.d_2<Object> {

    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    private static final v9.g_2 EMPTY_CONTEXT = v9.h_2.n;

    /**
     * Private, so INSTANCE is the only object.
     */
    private EmptyContinuation() {}

    @Override
    public v9.g_2 getContext() {
        return EMPTY_CONTEXT;
    }

    @Override
    public void resumeWith(Object result) {}
}
