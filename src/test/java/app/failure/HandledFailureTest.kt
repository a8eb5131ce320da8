/*
 * Checks that HandledFailure's handled flag flips only once, and that its text is the simple name
 * of the runtime class followed by the cause's toString in brackets.
 */
package app.failure

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HandledFailureTest {
    /**
     * A subclass, to show that toString uses the subclass's own name rather than HandledFailure.
     */
    private class NetworkFailure(cause: Throwable) : HandledFailure(cause)

    @Test
    fun isMarkedHandledOnce() {
        val failure = HandledFailure(IllegalStateException("boom"))
        assertFalse(failure.isHandled())
        assertTrue(failure.markHandled())
        assertFalse(failure.markHandled())
        assertTrue(failure.isHandled())
        /**
         * A failure built already handled can't be marked again.
         */
        assertFalse(HandledFailure(RuntimeException(), handled = true).markHandled())
    }

    @Test
    fun toStringNamesTheClassAndCause() {
        assertEquals("HandledFailure[java.lang.IllegalStateException: boom]", HandledFailure(IllegalStateException("boom")).toString())
        assertEquals("NetworkFailure[java.io.IOException]", NetworkFailure(java.io.IOException()).toString())
    }
}
