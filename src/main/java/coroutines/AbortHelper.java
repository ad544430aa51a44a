/*
 * Rethrows an abort exception unless it belongs to the given flow.
 */
package coroutines;

public final class AbortHelper {
    public static final void checkAbortOwner(FlowAbortException e, kotlinx.coroutines.flow.c_2<?> flow) {
        // Compares by reference, so an equal but distinct flow still rethrows.
        if (e.flow != flow) {
            throw e;
        }
    }

}
