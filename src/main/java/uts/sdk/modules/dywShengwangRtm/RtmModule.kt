/*
 * Exposes the RTM messaging operations as static entry points by passing every call on to the
 * shared RtmManager. Each method that returns a UTSPromise turns RtmManager's callback into a
 * promise and resolves it with an object holding only the result's code and message. None of these
 * promises calls reject, so a failure reaches the caller as a resolved object whose code tells it
 * apart. If RtmManager never invokes a callback, that promise stays pending. Event handling,
 * release and listener removal are synchronous and return nothing.
 */
package uts.sdk.modules.dywShengwangRtm

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.wrapUTSPromise

open class RtmModule {
    /**
     * The companion object lets callers use these functions without an instance, and all of them
     * act on RtmManager's single shared state.
     */
    companion object {
        /**
         * The callback is stored under eventName, and that same name is what removeEventListener
         * takes to drop it.
         */
        fun onEvent(eventName: String, callback: (result: UTSJSONObject) -> Unit) {
            RtmManager.on(eventName, callback);
        }
        fun initRtm(appId: String, userId: String, token: String): UTSPromise<Any> {
            // The suspend block only builds the inner promise, and that promise settles when
            // RtmManager calls back.
            return wrapUTSPromise(suspend {
                UTSPromise { resolve, _reject ->
                    RtmManager.init(appId, userId, token) { result ->
                        resolve(
                            object : UTSJSONObject() {
                                // An anonymous UTSJSONObject subclass exposes code and message as
                                // properties, copied from the callback result at the moment it
                                // resolves.
                                var code = result.code;
                                var message = result.message;
                            }
                        )
                    }
                }
            })
        }
        fun login(): UTSPromise<Any> {
            return wrapUTSPromise(suspend {
                UTSPromise { resolve, _reject ->
                    RtmManager.login { result ->
                        resolve(
                            object : UTSJSONObject() {
                                var code = result.code;
                                var message = result.message;
                            }
                        )
                    }
                }
            })
        }
        /**
         * A null options value is passed to RtmManager unchanged.
         */
        fun subscribe(channel: String, options: UTSJSONObject?): UTSPromise<Any> {
            return wrapUTSPromise(suspend {
                UTSPromise { resolve, _reject ->
                    RtmManager.subscribe(channel, options) { result ->
                        resolve(
                            object : UTSJSONObject() {
                                var code = result.code;
                                var message = result.message;
                            }
                        )
                    }
                }
            })
        }
        fun unsubscribe(channel: String): UTSPromise<Any> {
            return wrapUTSPromise(suspend {
                UTSPromise { resolve, _reject ->
                    RtmManager.unsubscribe(channel) { result ->
                        resolve(
                            object : UTSJSONObject() {
                                var code = result.code;
                                var message = result.message;
                            }
                        )
                    }
                }
            })
        }

        fun publish(channel: String, message: String, options: UTSJSONObject?): UTSPromise<Any> {
            return wrapUTSPromise(suspend {
                UTSPromise { resolve, _reject ->
                    RtmManager.publish(channel, message, options) { result ->
                        resolve(
                            object : UTSJSONObject() {
                                var code = result.code;
                                // Inside the anonymous object, message refers to the result's
                                // message and not to the text that was published, so the caller
                                // gets the status message back.
                                var message = result.message;
                            }
                        )
                    }
                }
            })
        }

        fun renewToken(token: String): UTSPromise<Any> {
            return wrapUTSPromise(suspend {
                UTSPromise { resolve, _reject ->
                    RtmManager.renewToken(token) { result ->
                        resolve(
                            object : UTSJSONObject() {
                                var code = result.code;
                                var message = result.message;
                            }
                        )
                    }
                }
            })
        }
        /**
         * Unlike logout, release gives no promise and reports no outcome.
         */
        fun release() {
            RtmManager.release();
        }

        fun logout(): UTSPromise<Any> {
            return wrapUTSPromise(suspend {
                UTSPromise { resolve, _reject ->
                    RtmManager.logout { result ->
                        resolve(
                            object : UTSJSONObject() {
                                var code = result.code;
                                var message = result.message;
                            }
                        )
                    }
                }
            })
        }

        fun removeEventListener(eventName: String) {
            RtmManager.removeEventListener(eventName);
        }
        /**
         * Clears the listeners for every event name at once, while removeEventListener clears them
         * for one name only.
         */
        fun removeAllEventListener() {
            RtmManager.removeAllEventListener();
        }
    }
}
