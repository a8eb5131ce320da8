/*
 * Subclasses the AndroidX FileProvider unchanged, adding no behavior of its own.
 */
package com.vallelia.b2bfnl.ajioBusiness

import androidx.core.content.FileProvider

class AppFileProvider : FileProvider()
