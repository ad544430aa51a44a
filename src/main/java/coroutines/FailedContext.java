/*
 * Pairs a Throwable cause with a wrapped v9.g_2. Each interface method forwards unchanged to that
 * wrapped instance, so this object adds no behaviour apart from carrying the cause.
 */
package coroutines;

import ca.p_2;

public final class FailedContext implements v9.g_2 {
    public final Throwable cause;
    private final v9.g_2 context;

    public FailedContext(Throwable cause, v9.g_2 context) {
        this.cause = cause;
        this.context = context;
    }

    @Override
    public v9.g_2 E(v9.g_2.c_2<?> key) {
        return context.E(key);
    }

    @Override
    public <E extends v9.g_2.b_2> E a(v9.g_2.c_2<E> key) {
        return context.a(key);
    }

    @Override
    public v9.g_2 d(v9.g_2 context) {
        // Delegates to the wrapped context, so the result no longer carries the cause.
        return this.context.d(context);
    }

    @Override
    public <R> R t(R initial, p_2<? super R, ? super v9.g_2.b_2, ? extends R> operation) {
        return this.context.t(initial, operation);
    }
}
