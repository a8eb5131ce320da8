/*
 * Exposes this app's package details to Flutter over a method channel. register installs a handler
 * on the given messenger, and each call named getPackageInfo asks the package manager afresh for
 * the given package, then replies with a map of its name, version name and version code.
 */
package apps

import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * Answers "getPackageInfo" with the package name, version name and version code of the given
 * package.
 */
class PackageInfoChannel {
    private val packageInfoChannelName = "com.vallelia.b2bfnl.ajiobusiness/packageInfo"
    private val getPackageInfoMethod = "getPackageInfo"

    fun register(messenger: BinaryMessenger, packageName: String, packageManager: PackageManager) {
        MethodChannel(messenger, packageInfoChannelName).setMethodCallHandler { call, result ->
            if (call.method == getPackageInfoMethod) {
                val info = packageManager.getPackageInfo(packageName, 0)
                // versionCode goes through PackageInfoCompat, so it arrives as a Long on every API
                // level.
                result.success(mapOf(
                    "packageName" to info.packageName,
                    "versionName" to info.versionName,
                    "versionCode" to PackageInfoCompat.getLongVersionCode(info)
                ))
            }
        }
    }
}
