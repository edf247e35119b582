/*
 * Serializable set of string fields, all empty by default, behind a private constructor.
 */
package com.calnorio.pen.bean

import java.io.Serializable

class UpdateInfo private constructor() : Serializable {
    var code = ""
    var name = ""
    var filename = ""
    var url = ""
    var time = ""
    var des = ""
    var size = ""
}
