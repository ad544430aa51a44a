/*
 * Three distinct e0_2 instances named NULL, UNINITIALIZED and DONE, shared as static constants.
 */
package coroutines;

import kotlinx.coroutines.internal.e0_2;

public final class Markers {
    public static final e0_2 NULL_MARKER = new e0_2("NULL");
    public static final e0_2 UNINITIALIZED_MARKER = new e0_2("UNINITIALIZED");
    public static final e0_2 DONE_MARKER = new e0_2("DONE");
}
