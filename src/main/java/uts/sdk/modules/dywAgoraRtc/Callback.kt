/*
 * Turns native return codes and results into a single success or failure call, so subclasses
 * implement only those two.
 */
package uts.sdk.modules.dywAgoraRtc

import kotlin.math.abs

abstract class Callback {
	abstract fun success(data: Any);
	abstract fun failure(code: String, message: String);
	/**
	 * 处理返回码的回调, 非负为成功, 负数或空为失败
	 * 1. runnable回调参数为code
	 * 2. runnable回调返回值会回传js
	 */
	fun code(code: Int?, runnable: ((code: Int) -> Any)? = null){
		// E.g. -7 fails with "7", null fails with "999", and 0 without a runnable succeeds with
		// "success".
		if(code == null || code < 0){
			failure(abs(code ?: 999).toString(), "我是错误描述");
		}else{
			success(runnable?.invoke(code) ?: "success");
		}
	}
	/**
	 * 处理原生异步回调, 以及需要成功时返回原生数据回js
	 * 1. runnable回调参数为原生回传数据, 必须 T?
	 * 2. runnable回调返回值会回传js
	 */
	fun<T> resolve(source: T?, runnable: (source: T) -> Any){
		if(source == null){
			failure(999.toString(), "我是错误描述");
		}else{
			success(runnable(source) ?: "success");
		}
	}
}
