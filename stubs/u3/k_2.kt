// Stand-in for CleverTap's web-view interface (see com.clevertap.android.sdk.CleverTapAPI): each
// method takes JSON text and applies it to the instance's events and profile. Null text does
// nothing.
package u3

import com.clevertap.android.sdk.CleverTapAPI
import org.json.JSONArray
import org.json.JSONObject

class k_2(private val cleverTap: CleverTapAPI) {
    fun pushEvent(eventName: String) = cleverTap.e0(eventName)

    fun pushEvent(eventName: String, eventActions: String?) {
        cleverTap.events.add(eventName to toMap(eventActions ?: return))
    }

    fun pushProfile(profile: String?) {
        cleverTap.a0(toMap(profile ?: return))
    }

    fun removeValueForKey(key: String) {
        cleverTap.profile.remove(key)
    }

    fun setMultiValueForKey(key: String, values: String?) {
        cleverTap.profile[key] = toList(values ?: return).distinct()
    }

    fun addMultiValueForKey(key: String, value: String) = addMultiValues(key, listOf(value))

    fun addMultiValuesForKey(key: String, values: String?) {
        addMultiValues(key, toList(values ?: return))
    }

    fun removeMultiValueForKey(key: String, value: String) = removeMultiValues(key, listOf(value))

    fun removeMultiValuesForKey(key: String, values: String?) {
        removeMultiValues(key, toList(values ?: return))
    }

    private fun multiValues(key: String): List<String> = when (val value = cleverTap.profile[key]) {
        null -> emptyList()
        is List<*> -> value.map { it.toString() }
        else -> listOf(value.toString())
    }

    private fun addMultiValues(key: String, values: List<String>) {
        cleverTap.profile[key] = (multiValues(key) + values).distinct()
    }

    private fun removeMultiValues(key: String, values: List<String>) {
        cleverTap.profile[key] = multiValues(key) - values.toSet()
    }

    private fun toMap(json: String): Map<String, Any> {
        val data = JSONObject(json)
        return data.keys().asSequence().associateWith { data.get(it) }
    }

    private fun toList(json: String): List<String> {
        val array = JSONArray(json)
        return (0 until array.length()).map { array.getString(it) }
    }
}
