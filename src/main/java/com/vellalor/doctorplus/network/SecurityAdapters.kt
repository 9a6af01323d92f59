package com.vellalor.doctorplus.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Gson adapters that read a number the server sent as null, "" or text without failing the whole
 * answer: what can't be read as a number becomes 0.
 */
private fun JsonElement.numberOrNull(): Number? = try {
    // A string is trimmed and read as BigDecimal, so " 12 " gives 12 and "1e3" gives 1000. "",
    // "abc" and true all give null here, and so 0.
    if (isJsonPrimitive) asJsonPrimitive.let { if (it.isNumber) it.asNumber else it.asString.trim().toBigDecimal() } else null
} catch (e: NumberFormatException) {
    null
}

class LongSecurityAdapter : JsonDeserializer<Long> {
    /**
     * The fraction is dropped, so 12.7 reads as 12.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Long =
        json.numberOrNull()?.toLong() ?: 0L
}

class IntSecurityAdapter : JsonDeserializer<Int> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Int =
        json.numberOrNull()?.toInt() ?: 0
}

class FloatSecurityAdapter : JsonDeserializer<Float> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Float =
        json.numberOrNull()?.toFloat() ?: 0f
}

/**
 * A list that the server sent as anything but an array ("", null, an object) reads as empty.
 */
class ArraySecurityAdapter : JsonDeserializer<MutableList<Any?>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MutableList<Any?> {
        // A non-array gives an empty list, never null.
        if (!json.isJsonArray) return mutableListOf()
        // Each element is read as the list's element type (List<out X> comes as a wildcard).
        val element = ((typeOfT as? java.lang.reflect.ParameterizedType)?.actualTypeArguments?.get(0) as? java.lang.reflect.WildcardType)?.upperBounds?.get(0)
            ?: (typeOfT as? java.lang.reflect.ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
        // An element that fails to parse becomes null in its place, so the list keeps its length
        // and order.
        return json.asJsonArray.mapTo(mutableListOf()) {
            try {
                context.deserialize<Any?>(it, element)
            } catch (e: JsonParseException) {
                null
            }
        }
    }
}
