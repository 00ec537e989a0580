/*
 * Wraps a single error reason, which is empty when none was given.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoJepLinkResponseError {
    var reason: String = ""
}
