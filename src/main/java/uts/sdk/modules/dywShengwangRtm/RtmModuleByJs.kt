/*
 * Exposes companion functions for the JS side, each delegating to the matching RtmModule function.
 * Operations that finish later return RtmModule's result converted with toDeferred, so the caller
 * gets a Deferred to await. Event registration, listener removal and release return at once with
 * no result.
 */
package uts.sdk.modules.dywShengwangRtm

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toDeferred
import kotlinx.coroutines.Deferred

/**
 * 供 JS 侧调用的入口，将 RtmModule 返回的 Promise 转为 Deferred。
 */
open class RtmModuleByJs: RtmModule() {
    companion object {
        /**
         * Wraps the UTSCallback in a Kotlin lambda so each event object reaches the JS callback
         * through invoke.
         */
        fun onEventByJs(eventName: String, callback: UTSCallback) {
            return RtmModule.onEvent(eventName) { event: UTSJSONObject ->
                callback.invoke(event)
            }
        }
        
        suspend fun initRtmByJs(
            appId: String, userId: String, token: String
        ): Deferred<Any?> {
            // Passes the three credentials straight through; the Deferred completes when
            // RtmModule's result does.
            return RtmModule.initRtm(appId, userId, token).toDeferred()
        }

        suspend fun loginByJs(): Deferred<Any?> {
            return RtmModule.login().toDeferred()
        }

        suspend fun subscribeByJs(
            channel: String,
            options: UTSJSONObject?,
        ): Deferred<Any?> {
            return RtmModule.subscribe(channel, options).toDeferred()
        }

        suspend fun unsubscribeByJs(channel: String): Deferred<Any?> {
            return RtmModule.unsubscribe(channel).toDeferred()
        }

        suspend fun publishByJs(
            channel: String,
            message: String,
            options: UTSJSONObject?,
        ): Deferred<Any?> {
            return RtmModule.publish(
                channel,
                message,
                options,
            ).toDeferred()
        }

        suspend fun renewTokenByJs(token: String): Deferred<Any?> {
            return RtmModule.renewToken(token).toDeferred()
        }

        /**
         * Runs synchronously and returns no result to the JS side.
         */
        fun releaseByJs() {
            RtmModule.release()
        }

		suspend fun logoutByJs(): Deferred<Any?> {
			return RtmModule.logout().toDeferred()
		}
        
		fun removeEventListenerByJs(eventName: String) {
			return RtmModule.removeEventListener(eventName)
		}
        fun removeAllEventListenerByJs() {
            return RtmModule.removeAllEventListener()
        }
    }
}
