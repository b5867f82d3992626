/*
 * Holds a single RTM client, its login token and a login flag, and passes SDK events to callbacks
 * registered by event name. init creates the client with the shared event listener and must come
 * first. login signs in with the stored token. The channel calls and renewToken check only that a
 * client exists. Each SDK call takes a ResultCallback that turns onSuccess into JsResult code 0
 * and onFailure into code -1 with the error text. The login flag is set by a successful login and
 * cleared by a successful logout or by release.
 */
package uts.sdk.modules.dywShengwangRtm

import io.agora.rtm.ErrorInfo
import io.agora.rtm.PublishOptions
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmConfig
import io.agora.rtm.RtmConstants
import io.agora.rtm.RtmEventListener
import io.agora.rtm.SubscribeOptions
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

object RtmManager {
	/**
	 * Null until init succeeds and again after release; every operation treats null as not
	 * initialized.
	 */
	private var rtmClient: RtmClient? = null
	private var appId: String = ""
	private var userId: String = ""
	/**
	 * Read only by login; set by init and replaced after a successful renewToken.
	 */
	private var token: String = ""
	internal var isLoggedIn = false

	/**
	 * Built once and handed to every client that init creates, so handlers registered through on
	 * keep working after a re-init.
	 */
	private val eventListener: RtmEventListener = UtsRtmEventListener(
		emit = { eventName, eventData ->
			emit(eventName, eventData)
		}
	)
	/**
	 * One handler per name: calling on again for the same name replaces the earlier callback.
	 */
	private var eventListenerHandlerMap: MutableMap<String, (UTSJSONObject) -> Unit> = mutableMapOf()

	fun on(eventName: String, callback: (UTSJSONObject) -> Unit) {
		eventListenerHandlerMap[eventName] = callback
	}

	fun removeEventListener(eventName: String) {
		eventListenerHandlerMap.remove(eventName)
	}

	fun removeAllEventListener() {
		eventListenerHandlerMap.clear()
	}

	internal fun emit(eventName: String, eventData: UTSJSONObject) {
		// Events with no registered handler are dropped.
		eventListenerHandlerMap.get(eventName)?.invoke(eventData)
	}

	/**
	 * Calling init again first releases the previous client, which ends its login.
	 */
	fun init(appId: String, userId: String, token: String, callback: (JsResult) -> Unit) {
		release()
		this.appId = appId
		this.userId = userId
		this.token = token
		try {
			// If create throws, rtmClient stays null because release has already cleared it.
			rtmClient = RtmClient.create(RtmConfig.Builder(appId, userId).eventListener(eventListener).build())
			callback(JsResult(0, "初始化成功"))
		} catch (e: Exception) {
			callback(JsResult(-1, "初始化失败：" + e.message))
		}
	}

	fun login(callback: (JsResult) -> Unit) {
		if (rtmClient == null) {
			callback(JsResult(-1, "请先初始化"))
			return
		}
		// Answers success without contacting the SDK, so a second login sends nothing.
		if (isLoggedIn) {
			callback(JsResult(0, "已登录"))
			return
		}
		try {
			rtmClient?.login(token, object : ResultCallback<Void?> {
				override fun onSuccess(responseInfo: Void?) {
					isLoggedIn = true
					callback(JsResult(0, "登录成功"))
				}

				override fun onFailure(errorInfo: ErrorInfo?) {
					callback(JsResult(-1, errorInfo?.toString()))
				}
			})
		} catch (e: Exception) {
			callback(JsResult(-1, "登录出错：" + e.message))
		}
	}

	fun subscribe(channel: String, options: UTSJSONObject?, callback: (JsResult) -> Unit) {
		val option = SubscribeOptions().apply {
			withMessage = true
		}
		// With no client the callback answers at once, so the JS promise settles. The same holds
		// for unsubscribe, publish and renewToken.
		rtmClient?.subscribe(channel, option, object : ResultCallback<Void?> {
			override fun onSuccess(responseInfo: Void?) {
				callback(JsResult(0, "subscribe message from channel success"))
			}

			override fun onFailure(errorInfo: ErrorInfo?) {
				callback(JsResult(-1, errorInfo?.toString()))
			}
		}) ?: callback(JsResult(-1, "请先初始化"))
	}

	fun unsubscribe(channel: String, callback: (JsResult) -> Unit) {
		rtmClient?.unsubscribe(channel, object : ResultCallback<Void?> {
			override fun onSuccess(responseInfo: Void?) {
				callback(JsResult(0, "unsubscribe message from channel success"))
			}

			override fun onFailure(errorInfo: ErrorInfo?) {
				callback(JsResult(-1, errorInfo?.toString()))
			}
		}) ?: callback(JsResult(-1, "请先初始化"))
	}

	fun publish(
		channel: String,
		message: String,
		options: UTSJSONObject?,
		callback: (JsResult) -> Unit
	) {
		val option = PublishOptions()
		option.apply {
			// Only the string USER changes the channel type; any other value or a missing key
			// keeps the PublishOptions default. Example: {channelType: "USER", customType: " "}
			// sets USER but leaves customType unset because it is blank.
			when (options?.get("channelType") as? String) {
				"USER" -> {
					console.log("channelType.USER")
					channelType = RtmConstants.RtmChannelType.USER
				}
			}
			val customTypeValue = options?.get("customType") as? String
			if (customTypeValue?.isNotBlank() == true) {
				customType = customTypeValue
			}
			// The cast accepts only a Boolean, so a string such as "true" is ignored.
			val storeInHistoryValue = options?.get("storeInHistory") as? Boolean
			if (storeInHistoryValue != null) {
				storeInHistory = storeInHistoryValue
			}
		}
		rtmClient?.publish(channel, message, option, object : ResultCallback<Void?> {
			override fun onSuccess(responseInfo: Void?) {
				callback(JsResult(0, "send message to channel success"))
			}

			override fun onFailure(errorInfo: ErrorInfo?) {
				callback(JsResult(-1, errorInfo?.toString()))
			}
		}) ?: callback(JsResult(-1, "请先初始化"))
	}

	fun renewToken(token: String, callback: (JsResult) -> Unit) {
		// A failed renewal leaves the stored token unchanged.
		rtmClient?.renewToken(token, object : ResultCallback<Void?> {
			override fun onSuccess(responseInfo: Void?) {
				// The session stays logged in; the renewed token is kept for the next login.
				this@RtmManager.token = token
				callback(JsResult(0, "renewToken成功"))
			}

			override fun onFailure(errorInfo: ErrorInfo?) {
				callback(JsResult(-1, errorInfo?.toString()))
			}
		}) ?: callback(JsResult(-1, "请先初始化"))
	}

	fun release() {
		// Releasing the client ends its login, so logout afterwards has nothing to log out.
		if (rtmClient != null) {
			// RtmClient.release is a static call, and it is skipped when this object holds no
			// client.
			RtmClient.release()
		}
		rtmClient = null
		isLoggedIn = false
	}

	fun logout(callback: (JsResult) -> Unit) {
		// The login flag is checked before the client, so a released client reports success.
		if (!isLoggedIn) {
			callback(JsResult(0, "未登录，无需退出"))
			return
		}
		if (rtmClient == null) {
			callback(JsResult(-1, "客户端未初始化"))
			return
		}
		try {
			rtmClient?.logout(object : ResultCallback<Void?> {
				override fun onSuccess(responseInfo: Void?) {
					// The flag stays true on failure, so logout can be called again.
					isLoggedIn = false
					callback(JsResult(0, "登出成功"))
				}

				override fun onFailure(errorInfo: ErrorInfo?) {
					callback(JsResult(-1, errorInfo?.toString()))
				}
			})
		} catch (e: Exception) {
			callback(JsResult(-1, "登出出错：" + e.message))
		}
	}
}
