/*
 * Parses a value's text as a Double and formats it with two decimals.
 */
package com.calnorio.pen.utils

import java.text.DecimalFormat

class StringUtil {

    companion object {
        fun format(value: Any): String {
            val df = DecimalFormat("#0.00")
            return df.format(value.toString().toDouble())
        }
    }

}
