package uts.sdk.modules.dywAgoraRtc

import io.dcloud.uts.UTSJSONObject

/**
 * Turns a JS value into plain Kotlin values for the managers: a UTSJSONObject becomes a Map and an
 * array a List, nested ones too; anything else stays as it is.
 */
fun convertNestedJson(value: Any?): Any? {
	// An Array also comes out as a List, so callers only need to handle Map, List and plain
	// values.
	return when (value) {
		is UTSJSONObject -> UTSJSONObject.keys(value).associateWith { convertNestedJson(value.get(it)) }
		is List<*> -> value.map { convertNestedJson(it) }
		is Array<*> -> value.map { convertNestedJson(it) }
		else -> value
	}
}

/**
 * Sets the fields of an SDK object from a map whose keys are the fields' names; a nested map fills
 * the nested object, numbers take the field's number type. Keys without a field are ignored, and a
 * value of the wrong type throws.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> toSdkObject(target: T, values: Map<String, Any?>?): T {
	// A null map leaves the target as it was.
	values?.forEach { (key, value) ->
		val field = target.javaClass.declaredFields.firstOrNull { it.name == key } ?: return@forEach
		// Needed because SDK fields may be private. Only fields declared on the class itself are
		// searched, not inherited ones.
		field.isAccessible = true
		field.set(target, when {
			// A nested map fills the object already in the field. If the field is null, a new one
			// is built with the no-argument constructor, which throws if the type has none.
			value is Map<*, *> -> toSdkObject(field.get(target) ?: field.type.getDeclaredConstructor().newInstance(), value as Map<String, Any?>)
			// JS numbers can arrive as any Number, e.g. 7.0 for an Int field. They are converted
			// to the field's type, because field.set does not convert them.
			value is Number && field.type == Int::class.javaPrimitiveType -> value.toInt()
			value is Number && field.type == Float::class.javaPrimitiveType -> value.toFloat()
			value is Number && field.type == Double::class.javaPrimitiveType -> value.toDouble()
			value is Number && field.type == Long::class.javaPrimitiveType -> value.toLong()
			else -> value
		})
	}
	return target
}

/** The fields of an SDK object as a map, for the JS side. */
fun fromSdkObject(source: Any): Map<String, Any?> =
	source.javaClass.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
		.associate { it.isAccessible = true; it.name to it.get(source) }
