// Stand-in for the uni-app runtime (host): the JS types and helpers that the modules call.
package io.dcloud.uts

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class UTSObject

/** A JS array. */
open class UTSArray<E> : ArrayList<E>()

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

/** A JS function handed to native code; `fnJS` is where the modules cache the Kotlin function made for it. */
open class UTSCallback(private val body: (List<Any?>) -> Unit) {
    var fnJS: Any? = null

    fun invoke(vararg args: Any?) = body(args.toList())
}

/** A JS promise, settled once. A promise that resolves with another promise takes that one's outcome. */
class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    internal val deferred = CompletableDeferred<Any?>()

    init {
        executor({ settle(it) }, { reject(it) })
    }

    private fun settle(value: Any?) {
        if (value is UTSPromise<*>) {
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    settle(value.deferred.await())
                } catch (e: Throwable) {
                    reject(e)
                }
            }
        } else {
            deferred.complete(value)
        }
    }

    private fun reject(reason: Any?) {
        deferred.completeExceptionally(reason as? Throwable ?: Exception(reason.toString()))
    }
}

/** Runs an async function body as the host does: its value resolves the promise, a throw rejects it. */
fun <T> wrapUTSPromise(block: suspend () -> T): UTSPromise<T> = UTSPromise { resolve, reject ->
    CoroutineScope(Dispatchers.Default).launch {
        try {
            resolve(block())
        } catch (e: Throwable) {
            reject(e)
        }
    }
}

suspend fun <T> await(value: T): T = value

@Suppress("UNCHECKED_CAST")
fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = deferred as Deferred<T>

/** JS `toString(radix)`: whole numbers in the radix, anything else as its text. */
fun Any?.toString(radix: Int): String = when (this) {
    is Int, is Long, is Short, is Byte -> java.lang.Long.toString((this as Number).toLong(), radix)
    else -> this.toString()
}

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}
