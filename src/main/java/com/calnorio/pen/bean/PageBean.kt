/*
 * Pairs an Int res with a selected flag; both are mutable.
 */
package com.calnorio.pen.bean

data class PageBean(var res: Int, var isSelect: Boolean)
