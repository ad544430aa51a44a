/*
 * Decides whether a value matches and lists that value's child continuations.
 */
package coroutines;

import s9.s_2;

public abstract class Selector<F> {
    public abstract boolean matches(F focused);

    public abstract  v9.d_2<s_2>[] childrenOf (F focused);
}
