package sessions

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * Reads the text fields of a session's host, testimonial or outcome entry, whether the entry is a
 * model object, a map or a plain string.
 */
internal object SessionItemFields {

    private val gson = Gson()

    /** The first of keys that holds a non-empty value; a plain string entry is its own value. */
    fun read(item: Any?, vararg keys: String): String {
        if (item == null) return ""
        if (item is String) return item
        val tree: JsonElement = gson.toJsonTree(item)
        if (tree.isJsonPrimitive) return tree.asString
        if (!tree.isJsonObject) return ""
        val json = tree.asJsonObject
        for (key in keys) {
            val value = json.get(key)
            if (value != null && value.isJsonPrimitive && value.asString.isNotEmpty()) {
                return value.asString
            }
        }
        return ""
    }
}
