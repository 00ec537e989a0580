/*
 * Open base class holding a label, a key and an html flag, all mutable.
 */
package jp.co.norvivel.manabi.portfolio

open class JepDetailItem(var label: String, var key: String, var html: Boolean)
