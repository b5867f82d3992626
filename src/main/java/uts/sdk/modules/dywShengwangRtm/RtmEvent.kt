/*
 * Maps Agora RTM connection states and connection-change reasons to fixed Chinese descriptions for
 * reporting. Two overloads of getDescriptionFromEnum are picked by argument type, and each returns
 * one string per enum constant. The reason overload falls back to an unknown-state text.
 */
package uts.sdk.modules.dywShengwangRtm

import io.agora.rtm.RtmConstants

/**
 * With no else branch, this when must cover every constant of the state enum to compile, so each
 * new state needs its own branch here.
 */
fun getDescriptionFromEnum(state: RtmConstants.RtmConnectionState): String {
    return when (state) {
        RtmConstants.RtmConnectionState.DISCONNECTED -> "SDK 已和服务器断开连接"

        RtmConstants.RtmConnectionState.CONNECTING -> "SDK 正在连接服务器"

        RtmConstants.RtmConnectionState.CONNECTED -> "SDK 已连上服务器"

        RtmConstants.RtmConnectionState.RECONNECTING -> "SDK 和服务器断开连接，正在重新连接服务器"

        RtmConstants.RtmConnectionState.FAILED -> "SDK 无法连接服务器"

        null -> "未知状态"
    }
}

/**
 * Unlike the state overload, this one ends in else, so any reason without its own branch returns
 * the unknown-state text instead of stopping compilation.
 */
fun getDescriptionFromEnum(state: RtmConstants.RtmConnectionChangeReason): String {
    return when (state) {
        RtmConstants.RtmConnectionChangeReason.CONNECTING -> "建立网络连接中"
        RtmConstants.RtmConnectionChangeReason.JOIN_SUCCESS -> "成功加入频道"
        RtmConstants.RtmConnectionChangeReason.INTERRUPTED -> "网络连接中断"
        RtmConstants.RtmConnectionChangeReason.BANNED_BY_SERVER -> "网络连接被服务器禁止"
        RtmConstants.RtmConnectionChangeReason.JOIN_FAILED -> "SDK 连续 20 分钟无法加入频道，停止重连频道"
        RtmConstants.RtmConnectionChangeReason.LEAVE_CHANNEL -> "离开频道"
        RtmConstants.RtmConnectionChangeReason.INVALID_APP_ID -> "不是有效的 App ID，无法加入频道"
        RtmConstants.RtmConnectionChangeReason.INVALID_CHANNEL_NAME -> "不是有效的频道名，无法加入频道"
        RtmConstants.RtmConnectionChangeReason.INVALID_TOKEN -> "Token 无效，无法加入频道"
        RtmConstants.RtmConnectionChangeReason.TOKEN_EXPIRED -> "Token 过期，无法加入频道"
        RtmConstants.RtmConnectionChangeReason.REJECTED_BY_SERVER -> "被服务器禁止连接"
        RtmConstants.RtmConnectionChangeReason.SETTING_PROXY_SERVER -> "由于设置了代理服务器，SDK 尝试重连"
        RtmConstants.RtmConnectionChangeReason.RENEW_TOKEN -> "更新 Token 引起网络连接状态改变"
        // Covers IP changes caused by network type or carrier address changes, unlike the
        // user-initiated IP change mapped further down.
        RtmConstants.RtmConnectionChangeReason.CLIENT_IP_ADDRESS_CHANGED -> "由于网络类型，或网络运营商的 IP 或端口发生改变，客户端 IP 地址变更，SDK 尝试重连"
        RtmConstants.RtmConnectionChangeReason.KEEP_ALIVE_TIMEOUT -> "SDK 和服务器连接保活超时，进入自动重连状态"
        RtmConstants.RtmConnectionChangeReason.REJOIN_SUCCESS -> "重新加入频道成功"
        RtmConstants.RtmConnectionChangeReason.LOST -> "SDK 丢失与服务器的连接"
        RtmConstants.RtmConnectionChangeReason.ECHO_TEST -> "通话回声测试引起连接状态改变"
        RtmConstants.RtmConnectionChangeReason.CLIENT_IP_ADDRESS_CHANGED_BY_USER -> "用户变更客户端 IP 地址，SDK 尝试重连"
        RtmConstants.RtmConnectionChangeReason.SAME_UID_LOGIN -> "使用相同的用户 ID 从不同的设备加入同一频道"
        RtmConstants.RtmConnectionChangeReason.TOO_MANY_BROADCASTERS -> "频道内主播人数已达上限"
        RtmConstants.RtmConnectionChangeReason.LICENSE_VALIDATION_FAILURE -> "License 校验失败"
        RtmConstants.RtmConnectionChangeReason.CERTIFICATION_VERIFY_FAILURE -> "服务器证书校验失败"
        RtmConstants.RtmConnectionChangeReason.STREAM_CHANNEL_NOT_AVAILABLE -> "Stream Channel 不存在"
        RtmConstants.RtmConnectionChangeReason.INCONSISTENT_APPID -> "App ID 与 Token 不匹配"
        RtmConstants.RtmConnectionChangeReason.LOGIN_SUCCESS -> "SDK 登录 RTM 系统成功"
        RtmConstants.RtmConnectionChangeReason.LOGOUT -> "SDK 已退出 RTM 系统"
        // The only text that tells the caller what to do next: log in again and redo all SDK
        // operations.
        RtmConstants.RtmConnectionChangeReason.PRESENCE_NOT_READY -> "Presence 服务未就绪。你需要重新调用 login 方法登录 RTM 系统并重新执行对 SDK 的所有操作"
        else -> "未知状态"
    }
}
