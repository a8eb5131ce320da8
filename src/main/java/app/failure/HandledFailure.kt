/*
 * Wraps a throwable together with a handled flag, stored as a volatile int so that a field updater
 * can flip it atomically from 0 to 1.
 */
package app.failure

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * Обертка над исключением, хранящая признак того, что оно уже было обработано ([isHandled]).
 * Признак выставляется атомарно через [markHandled].
 */
open class HandledFailure(@JvmField val cause: Throwable, handled: Boolean = false) {
    @Volatile
    private var _handled = if (handled) 1 else 0

    fun isHandled(): Boolean = handledUpdater.get(this) != 0
    /**
     * Only the first caller gets true, because later calls fail the 0-to-1 compare-and-set.
     */
    fun markHandled(): Boolean = handledUpdater.compareAndSet(this, 0, 1)
    override fun toString() = "${ClassNames.simpleName(this)}[$cause]"

    private companion object {
        val handledUpdater = AtomicIntegerFieldUpdater.newUpdater(
            HandledFailure::class.java, "_handled")
    }
}
