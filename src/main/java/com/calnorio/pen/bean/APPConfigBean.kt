/*
 * Serializable version name, code and url holder; the constructor is private.
 */
package com.calnorio.pen.bean

import java.io.Serializable

class APPConfigBean private constructor() : Serializable {
    var versionName = "2.0.0"
    var versionCode = 200
    var url = ""
}
