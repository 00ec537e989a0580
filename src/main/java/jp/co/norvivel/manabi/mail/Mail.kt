/*
 * Holds the in-memory mail list, which is replaced wholesale or cleared; counts unread items,
 * fetches by index, and searches appMail()'s list by anaId.
 */
package jp.co.norvivel.manabi.mail

import jp.co.norvivel.manabi.appMail

class Mail {
    var mails: List<MailItem> = emptyList()

    fun clear() {
        mails = emptyList()
    }

    fun unreadCount(): Int = mails.filter { !it.alppeadFlg }.size

    fun findById(id: String): MailItem? = appMail().mails.find { it.anaId == id }

    fun getAt(index: Int): MailItem? {
        return mails.getOrNull(index)
    }
}
