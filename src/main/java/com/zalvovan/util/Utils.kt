package com.zalvovan.util

import org.json.JSONArray
import org.json.JSONObject

object Utils {
    /**
     * Converts a JSON object to a map, nested objects to maps and arrays to lists.
     */
    fun toMap(json: JSONObject): Map<String, Any> {
        return json.keys().asSequence().associateWith { toValue(json.get(it)) }
    }

    private fun toValue(value: Any): Any = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { toValue(value.get(it)) }
        else -> value
    }
}
