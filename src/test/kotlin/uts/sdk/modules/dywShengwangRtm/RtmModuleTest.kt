/*
 * Drives RtmModuleByJs end to end through its JS-facing calls. Each step awaits a call's Deferred
 * through call, which reduces the UTSJSONObject reply to its code and message, while listen
 * records every emitted event in events in arrival order. fresh runs before each test to log out,
 * release and drop listeners, because RtmModuleByJs is one shared object whose state would
 * otherwise carry across tests. The tests cover init before login, repeated login and logout,
 * delivery only while subscribed, the order of connection reasons, and release ending both client
 * and login.
 */
package uts.sdk.modules.dywShengwangRtm

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class RtmModuleTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time even though
     * fresh never clears it.
     */
    private val events = ArrayList<Pair<String, UTSJSONObject>>()

    private fun call(block: suspend () -> Deferred<Any?>): Pair<Any?, Any?> {
        // The 5-second timeout makes a Deferred that never completes fail the test instead of
        // hanging it. The cast assumes every call answers a UTSJSONObject.
        val result = runBlocking { withTimeout(5_000) { block().await() } } as UTSJSONObject
        return result["code"] to result["message"]
    }

    /**
     * Keeps only the first callback argument, cast to UTSJSONObject, and pairs it with the event
     * name.
     */
    private fun listen(name: String) =
        RtmModuleByJs.onEventByJs(name, UTSCallback { events.add(name to it[0] as UTSJSONObject) })

    @Before
    fun fresh() {
        // Logout comes before release so that a login left by the previous test is ended. On an
        // idle module it just answers that there is nothing to log out.
        call { RtmModuleByJs.logoutByJs() }
        RtmModuleByJs.releaseByJs()
        RtmModuleByJs.removeAllEventListenerByJs()
    }

    @Test
    fun initLoginAndLogout() {
        assertEquals(-1 to "请先初始化", call { RtmModuleByJs.loginByJs() })
        // An empty app id is refused with code -1 and a message that names INVALID_APP_ID.
        val refused = call { RtmModuleByJs.initRtmByJs("", "u1", "t") }
        assertEquals(-1, refused.first)
        assertTrue(refused.second.toString(), refused.second.toString().contains("INVALID_APP_ID"))
        assertEquals(0, call { RtmModuleByJs.initRtmByJs("app", "u1", "t") }.first)
        assertEquals(0 to "登录成功", call { RtmModuleByJs.loginByJs() })
        // A repeated login is not an error: it answers 0 with an "already logged in" message. A
        // repeated logout likewise answers 0.
        assertEquals(0 to "已登录", call { RtmModuleByJs.loginByJs() })
        assertEquals(0 to "登出成功", call { RtmModuleByJs.logoutByJs() })
        assertEquals(0 to "未登录，无需退出", call { RtmModuleByJs.logoutByJs() })
    }

    @Test
    fun publishedMessageReachesSubscriber() {
        listen("onMessageEvent")
        call { RtmModuleByJs.initRtmByJs("app", "u1", "t") }
        call { RtmModuleByJs.loginByJs() }
        assertEquals(0, call { RtmModuleByJs.subscribeByJs("room", null) }.first)
        assertEquals(0, call { RtmModuleByJs.publishByJs("room", "hello", _uO("customType" to "chat", "storeInHistory" to true)) }.first)
        // Publishing to the user's own id with channelType USER is also delivered, as the second
        // event.
        assertEquals(0, call { RtmModuleByJs.publishByJs("u1", "direct", _uO("channelType" to "USER")) }.first)
        assertEquals(0, call { RtmModuleByJs.unsubscribeByJs("room") }.first)
        // This is sent after unsubscribing, so it must not arrive. The next assertion expects
        // exactly two messages.
        call { RtmModuleByJs.publishByJs("room", "unheard", null) }

        assertEquals(listOf("hello", "direct"), events.map { it.second["messageContent"] })
        val first = events[0].second
        assertEquals(listOf("room", "u1", "chat"), listOf(first["channelName"], first["publisher"], first["customType"]))
        assertTrue((first["timestamp"] as Long) > 0)
    }

    @Test
    fun connectionEventsAndRenewToken() {
        listen("onConnectionStateChanged")
        call { RtmModuleByJs.initRtmByJs("app", "u1", "t") }
        call { RtmModuleByJs.loginByJs() }
        assertEquals(0, call { RtmModuleByJs.renewTokenByJs("t2") }.first)
        assertEquals(0 to "已登录", call { RtmModuleByJs.loginByJs() })
        assertEquals(0 to "登出成功", call { RtmModuleByJs.logoutByJs() })
        assertEquals(0 to "登录成功", call { RtmModuleByJs.loginByJs() })
        // Expected order: the first login gives connecting then success, renewToken adds one,
        // logout adds one, and the second login adds two more.
        assertEquals(
            listOf("建立网络连接中", "SDK 登录 RTM 系统成功", "更新 Token 引起网络连接状态改变", "SDK 已退出 RTM 系统", "建立网络连接中", "SDK 登录 RTM 系统成功"),
            events.map { it.second["reason"] })
        assertEquals("SDK 已连上服务器", events[1].second["ConnectionState"])

        RtmModuleByJs.removeEventListenerByJs("onConnectionStateChanged")
        call { RtmModuleByJs.logoutByJs() }
        // After the listener is removed, logout adds no event, so the count stays at the six
        // checked above.
        assertEquals(6, events.size)
    }

    @Test
    fun releaseEndsTheClientAndItsLogin() {
        listen("onMessageEvent")
        assertEquals(-1 to "请先初始化", call { RtmModuleByJs.subscribeByJs("room", null) })
        call { RtmModuleByJs.initRtmByJs("app", "u1", "t") }
        call { RtmModuleByJs.loginByJs() }
        call { RtmModuleByJs.subscribeByJs("room", null) }
        // Release without a logout still ends the login. The next logout reports no login, and
        // publish again needs init.
        RtmModuleByJs.releaseByJs()
        assertEquals(0 to "未登录，无需退出", call { RtmModuleByJs.logoutByJs() })
        assertEquals(-1 to "请先初始化", call { RtmModuleByJs.publishByJs("room", "lost", null) })

        call { RtmModuleByJs.initRtmByJs("app", "u1", "t") }
        assertEquals(0 to "登录成功", call { RtmModuleByJs.loginByJs() })
        call { RtmModuleByJs.subscribeByJs("room", null) }
        // A second init and login while subscribed must not duplicate delivery: the publish below
        // yields one event.
        call { RtmModuleByJs.initRtmByJs("app", "u1", "t") }
        call { RtmModuleByJs.loginByJs() }
        assertEquals(0, call { RtmModuleByJs.subscribeByJs("room", null) }.first)
        assertEquals(0, call { RtmModuleByJs.publishByJs("room", "hello", null) }.first)
        // The listener added before release still receives events, so release leaves listeners in
        // place. Only removeAllEventListenerByJs in fresh drops them.
        assertEquals(listOf("hello"), events.map { it.second["messageContent"] })
    }
}
