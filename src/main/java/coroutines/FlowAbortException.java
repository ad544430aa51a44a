/*
 * A CancellationException that records which flow it aborts. AbortHelper compares against that
 * flow. The stack trace is captured only when s0_2.c() is true.
 */
package coroutines;

import java.util.concurrent.CancellationException;

import la.s0_2;

/**
 * Thrown to abort a flow when no more of its elements are needed.
 */
public final class FlowAbortException extends CancellationException {

    /**
     * Transient, so Java serialization skips it.
     */
    public final transient kotlinx.coroutines.flow.c_2<?> flow;

    public FlowAbortException(kotlinx.coroutines.flow.c_2<?> flow) {
        super("Flow was aborted, no more elements needed");
        this.flow = flow;
    }

    @Override
    public Throwable fillInStackTrace() {
        if (s0_2.c()) {
            return super.fillInStackTrace();
        }
        // Without calling super, no frames are captured and the trace stays empty.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
