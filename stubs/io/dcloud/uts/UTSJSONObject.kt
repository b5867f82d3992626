// Stand-in for the uni-app runtime (host): a JS object as the host hands it to native code.
// Its own key/value map plus the properties that a subclass or object expression declares.
package io.dcloud.uts

import java.lang.reflect.Field
import java.lang.reflect.Modifier

open class UTSJSONObject() {
    private val map = LinkedHashMap<String, Any?>()

    constructor(entries: Map<String, Any?>) : this() {
        map.putAll(entries)
    }

    private fun fields(): List<Field> {
        val out = ArrayList<Field>()
        var c: Class<*>? = javaClass
        while (c != null && c != UTSJSONObject::class.java) {
            c.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic && !it.name.contains('$') }
                .forEach { it.isAccessible = true; out.add(it) }
            c = c.superclass
        }
        return out
    }

    operator fun get(key: String): Any? =
        if (map.containsKey(key)) map[key] else fields().firstOrNull { it.name == key }?.get(this)

    operator fun set(key: String, value: Any?) {
        val field = fields().firstOrNull { it.name == key }
        if (field != null) field.set(this, value) else map[key] = value
    }

    fun getString(key: String): String? = get(key) as? String

    override fun toString(): String = toJson(this)

    companion object {
        fun keys(obj: UTSJSONObject): UTSArray<String> {
            val keys = UTSArray<String>()
            obj.fields().forEach { if (it.name !in obj.map) keys.add(it.name) }
            keys.addAll(obj.map.keys)
            return keys
        }

        private fun toJson(value: Any?): String = when (value) {
            null -> "null"
            is String -> "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""
            is Number, is Boolean -> value.toString()
            is UTSJSONObject -> keys(value).joinToString(",", "{", "}") { toJson(it) + ":" + toJson(value[it]) }
            is Map<*, *> -> value.entries.joinToString(",", "{", "}") { toJson(it.key.toString()) + ":" + toJson(it.value) }
            is Iterable<*> -> value.joinToString(",", "[", "]") { toJson(it) }
            is Array<*> -> value.joinToString(",", "[", "]") { toJson(it) }
            else -> toJson(value.toString())
        }
    }
}

/** A JS object literal: `{ a: 1 }` is `_uO("a" to 1)`. */
fun _uO(vararg entries: Pair<String, Any?>): UTSJSONObject = UTSJSONObject(linkedMapOf(*entries))
