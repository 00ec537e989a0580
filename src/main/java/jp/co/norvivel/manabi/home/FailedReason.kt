/*
 * Six failure categories with no explicit codes; None is first, with ordinal zero.
 */
package jp.co.norvivel.manabi.home

enum class FailedReason {
    None,
    NetError,
    NotMatch,
    AccountLock,
    PageError,
    FirstLogin
}
