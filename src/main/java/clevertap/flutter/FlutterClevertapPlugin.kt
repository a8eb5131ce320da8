/*
 * Bridges Flutter's "clevertap_flutter" method channel to the CleverTap Android SDK. onMethodCall
 * dispatches each call by name and stores its Result in pendingResult, so helpers such as
 * handleWebviewEvent and createNotificationChannel can answer or fail the call; the field is
 * cleared once the call returns. "initialise" must come first, because it sets the lateinit SDK
 * instance and web interface that most branches use, and it answers only after the FCM token fetch
 * completes. Web-view events arrive as JSON text and are routed by their "action" field to
 * CTWebInterface. Profile updates get a push_opt_out flag computed from the device notification
 * settings.
 */
package clevertap.flutter

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import com.clevertap.android.sdk.CTWebInterface

/** FlutterClevertapPlugin */

class FlutterClevertapPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  /**
   * Application context set in onAttachedToEngine and used for SDK lookups and notification
   * checks.
   */
  lateinit var context: Context
  /**
   * This field and cleverTapWebInterface are set only by initPlugin, so a call that reaches them
   * before "initialise" fails with an uninitialized lateinit access.
   */
  lateinit var clevertapDefaultInstance: CleverTapAPI;
  lateinit var cleverTapWebInterface: CTWebInterface;
  /**
   * Holds the Result of the call now running in onMethodCall and is null outside it, so helpers
   * can answer through it only while they run synchronously inside that call.
   */
  private var pendingResult : MethodChannel.Result?
  private var channelId: String? = "";

  constructor(){
    pendingResult = null
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {

    // The channel lives in the companion object, so every plugin instance shares it and each
    // attach replaces it.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "clevertap_flutter")
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext
  }

  /**
   * Its inverse becomes the push_opt_out flag sent by updateProfile and pushProfile.
   */
  private fun isNotificationEnabled(context: Context): Boolean {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // With a remembered channel on Android O and later, a channel set to IMPORTANCE_NONE counts
      // as disabled even if app-wide notifications are on. A channel that no longer exists leaves
      // only the app-wide setting.
      if (channelId!!.isNotEmpty()) {
        val manager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(channelId)
        Log.d("FlutterClevertapPlugin", " Notification importance "+channel?.importance+"  && "+NotificationManagerCompat.from(context).areNotificationsEnabled())
        return !(channel?.importance == NotificationManager.IMPORTANCE_NONE || !NotificationManagerCompat.from(context).areNotificationsEnabled())
      }
    }
    Log.d("FlutterClevertapPlugin", NotificationManagerCompat.from(context).areNotificationsEnabled().toString())
    return NotificationManagerCompat.from(context).areNotificationsEnabled();

  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is removed; the channel object stays in the companion.
    channel.setMethodCallHandler(null)
  }

  companion object {
    lateinit var channel : MethodChannel

    /**
     * Answers the "initialise" call with true whether or not the fetch succeeded; a null or blank
     * token is simply not registered.
     */
    private fun onFcmTokenFetched(plugin: FlutterClevertapPlugin, result: MethodChannel.Result?, task: Task<String>) {
      if (!task.isSuccessful) {
        Log.w("FlutterClevertapPlugin", "Fetching FCM registration token failed", task.exception)
        result?.success(true)
        return
      }
      // Get new FCM registration token
      val token = task.result
      if (!token.isNullOrBlank()) {
        plugin.clevertapDefaultInstance.pushFcmRegistrationId(token, true);
      }
      result?.success(true)
    }
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    // Set first so the helpers dispatched below can reply to or fail this call.
    pendingResult = result;
      when (call.method ) {
        "initialise" -> {

          initPlugin();
        }
        "webviewEvent" -> {
          // The arguments are parsed as JSON text. A JSONException from parsing, or from the field
          // reads in handleWebviewEvent, becomes an error reply; otherwise handleWebviewEvent
          // sends the reply itself.
          val data: JSONObject
          try {
            val arguments = call.arguments.toString()
            data = JSONObject(arguments);
            handleWebviewEvent(data);
          }catch (error: JSONException){
            result.error("Unable to Parse event to json: ${error.message}",null,null );
            pendingResult = null
          }
        }

        "pushEvent" ->{
          // The event is sent only when the arguments are a map with a non-null "argument", but
          // the reply is true in every case.
          val data = call.arguments as? Map<String, Any>
          if(data != null) {
            if(data["argument"] != null) {
              pushEvent(data["argument"].toString());
            }
          }
          result.success(true)

        }
        "updateProfile"->{
          var data: Map<String, Any>? = call.arguments as? Map<String, Any>;

          if(context != null && data != null) {
            // Map.plus returns a new map that overrides any push_opt_out sent by the caller; for
            // example, disabled notifications give push_opt_out = true.
            data = data.plus(Pair("push_opt_out", !isNotificationEnabled(context)));
          }
          if(data!=null) {
            updateProfile(data);
          }
          result.success(true)
        }

        "setDebugLogLevel" -> {
          // The argument must be an Int, or the cast throws.
          CleverTapAPI.setDebugLevel(call.arguments as Int);
          result.success(true)
        }
        "createNotificationChannel"->{
          var data: Map<String, String>? = call.arguments as? Map<String, String>;
          if(data  != null) {
            createNotificationChannel(data);
          }
          // If channel creation failed, pendingResult is already null, so this reply is skipped
          // and the error stays the only answer.
          pendingResult?.success(true)
        }
        "enableDeviceNetworkInfoReporting"->{
          clevertapDefaultInstance.enableDeviceNetworkInfoReporting(call.arguments as Boolean);
          result.success(true)
        }

      else -> {
        result.notImplemented()
      }
    }
    // Cleared after every call, so an asynchronous reply must capture the result beforehand, as
    // initPlugin does.
    pendingResult = null
  }

  /**
   * Without properties only the event name is sent. "Charged", in any case, splits off the
   * required "Items" array, whose object entries become the item list while the remaining
   * properties become the details map; a missing "Items" throws JSONException. Any other event
   * sends its properties as indented JSON text.
   */
  fun recordEvent(event: String, properties: JSONObject?) {
    if(properties == null) {
      cleverTapWebInterface.pushEvent(event)
    } else {
      if (event.equals("Charged", true)) {
        val items: JSONArray = properties.getJSONArray("Items");
        properties.remove("Items");
        val instance = CleverTapAPI.getDefaultInstance(context)
        // With no default instance, the charged event is dropped without an error.
        if (instance != null) {
          instance.pushChargedEvent(jsonToMap(properties), jsonArrayToList(items));
        }
      } else {

        cleverTapWebInterface.pushEvent(event, properties?.toString(2));
      }
  }


  }

  /**
   * Copies args into a HashMap for pushProfile; for example, {name: "A", age: null} sends only
   * name.
   */
  fun updateProfile(args: Map<String, Any>) {
    val profile = HashMap<String, Any>();

    Log.d(FlutterClevertapPlugin::class.java.name, "updateProfile : ${args}");
    for (key in args.keys) {
      // A null value is skipped.
      val value = args[key] ?: continue;

      profile[key] = value;
    }
    clevertapDefaultInstance.pushProfile(profile);
  }

  /**
   * opt returns null for an absent key; a present value that is not an object, JSON null included,
   * makes getJSONObject throw JSONException.
   */
  fun getProperties(event: JSONObject): JSONObject? {
    if(event.opt("properties") != null) {
      return event.getJSONObject("properties")
    }
    return null;
  }
  /**
   * getString throws JSONException when the key is missing, and the same holds for getKey and
   * getValue; onMethodCall turns that into an error reply.
   */
  fun getEventName(event: JSONObject): String {
    return event.getString("event")
  }

  fun getKey(event: JSONObject): String {
    return event.getString("key")
  }

  /**
   * Follows the same absent-key rule as getProperties, but for the "value" array.
   */
  fun getValueArray(event: JSONObject): JSONArray? {
    if(event.opt("value") != null) {
      return event.getJSONArray("value")
    }
    return null;
  }

  fun getValue(event: JSONObject): String {
    return event.getString("value")
  }

  /**
   * Routes a web-view event by its "action" field. An unlisted action is ignored but still
   * answered with true, while a failed field read throws out to onMethodCall's catch before any
   * reply is sent.
   */
  fun handleWebviewEvent(event: JSONObject) {
    val action: String? = event.getString("action");
    Log.d(FlutterClevertapPlugin::class.java.name, "webview event : ${action} :: ${event}");
    if (action == null) {
      pendingResult?.error("Action is null", null,null)
      pendingResult = null
      return
    }
    when (action) {
      "recordEventWithProps" ->  recordEvent(getEventName(event), getProperties(event));

      "profileAddMultiValues" -> addMultiValues(getKey(event), getValueArray(event));

      "profileSetMultiValues" ->  setMultiValues(getKey(event), getValueArray(event));

      "profileRemoveMultiValues" ->  removeMultiValues(getKey(event), getValueArray(event));

      "profileRemoveValueForKey" -> removeValueForKey(getKey(event));

      "profilePush" -> pushProfile(getProperties(event));

      "profileAddMultiValue" -> addMultiValue(getKey(event), getValue(event));

      "profileRemoveMultiValue" -> removeMultiValue(getKey(event), getValue(event));

    }
    pendingResult?.success(true)
    pendingResult = null
  }


  /**
   * This method and the other array-taking profile methods pass a null array on as null, and any
   * other array as indented JSON text.
   */
  fun setMultiValues(key: String, array: JSONArray?) {
    cleverTapWebInterface.setMultiValueForKey(key, array?.toString(2));
  }

  fun removeValueForKey(key: String) {
    cleverTapWebInterface.removeValueForKey(key)
  }

  fun addMultiValues(key: String, array: JSONArray?) {
    cleverTapWebInterface.addMultiValuesForKey(key, array?.toString(2));
  }

  fun addMultiValue(key: String, value: String) {
    cleverTapWebInterface.addMultiValueForKey(key, value);
  }

  fun removeMultiValue(key: String, value: String) {

    cleverTapWebInterface.removeMultiValueForKey(key, value);
  }

  fun removeMultiValues(key: String, array:  JSONArray?) {
    cleverTapWebInterface.removeMultiValuesForKey(key, array?.toString(2))
  }

  fun pushEvent(event: String) {
    clevertapDefaultInstance.pushEvent(event);
  }

  /**
   * Adds push_opt_out to the given JSONObject itself, so both onUserLogin and the web interface
   * receive the flag. A null profile gives onUserLogin an empty map.
   */
  fun pushProfile(profile: JSONObject?) {

    if(profile != null) {
      profile.put("push_opt_out", !isNotificationEnabled(context));
    }
    // Requires a default instance, because the !! throws when there is none.
    val instance = CleverTapAPI.getDefaultInstance(context)!!
    instance.onUserLogin(jsonToMap(profile));
    cleverTapWebInterface.pushProfile(profile?.toString(2));
    Log.d("FlutterClevertapPlugin", "Profile Push :: ${profile?.toString(2)}");
  }

  /**
   * Converts recursively: nested objects become maps, and nested arrays go through
   * jsonArrayToList. A null input gives an empty map, and JSONObject.NULL values are not Kotlin
   * null, so they are stored as they are.
   */
  fun jsonToMap(data: JSONObject?): HashMap<String, Any> {
    val map = HashMap<String, Any> ();

    val keysItr: Iterator<String>? = data?.keys();
    while(keysItr?.hasNext() == true) {
      val key: String? = keysItr?.next();

      if (key != null) {
        var value: Any? = data?.get(key);
        if (value is JSONArray) {
          value = jsonArrayToList(value);
        } else if (value is JSONObject) {
          value = jsonToMap(value);
        }

        if (value != null) {
          map[key] = value;
        }
      }
    }
    return map;
  }

  @Throws(JSONException::class)
  fun jsonArrayToList(array: JSONArray): ArrayList<HashMap<String, Any>> {
    val list = ArrayList<HashMap<String, Any>>()
    for (i in 0 until array.length()) {
      val value = array[i]
      if (value is JSONObject) {
        val map = jsonToMap(value)
        list.add(map)
      }
    }
    return list
  }

  /**
   * Handles "initialise" by setting the SDK instance and web interface and then starting the FCM
   * token fetch. A default CleverTap instance must exist, or the !! throws.
   */
  fun initPlugin(){
    //Initializing CleverTap API
    clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(context)!!;
    cleverTapWebInterface = CTWebInterface(clevertapDefaultInstance)


    // The token arrives asynchronously, after pendingResult has been cleared, so the call's result is
    // kept here for the reply.
    val result = pendingResult
    FirebaseMessaging.getInstance().token.addOnCompleteListener { onFcmTokenFetched(this, result, it) }

  }


  /**
   * Creates the channel at maximum importance from the given id, name and description.
   */
  @TargetApi(Build.VERSION_CODES.N)
  fun createNotificationChannel(args: Map<String, String>) {
    try {
      CleverTapAPI.createNotificationChannel(context,
              args["channelId"],
              args["channelName"],
              args["channelDescription"],
              NotificationManager.IMPORTANCE_MAX,
              true);
      // Remembered once created, so isNotificationEnabled checks this channel's importance. A
      // NullPointerException from the call is answered as an error, and channelId stays as it was.
      channelId = args["channelId"];
    }catch (e: NullPointerException){
      pendingResult?.error("Unable to create notification channel: ${e.message}", null, null)
      pendingResult = null
    }

  }

}
