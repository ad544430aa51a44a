/*
 * A shared zero-length array of v9.d_2 for callers needing no children.
 */
package coroutines;

import s9.s_2;

/**
 * An empty array of continuations.
 */
public final class EmptyChildren {
    public static final v9.d_2<s_2>[] EMPTY_CHILDREN = new v9.d_2[0];
}
