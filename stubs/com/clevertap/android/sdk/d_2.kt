// Stand-in for CleverTap's Application base class (see CleverTapAPI).
package com.clevertap.android.sdk

import android.app.Application

open class d_2 : Application()
