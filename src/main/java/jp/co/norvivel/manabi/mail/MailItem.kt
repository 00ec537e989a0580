package jp.co.norvivel.manabi.mail

import android.text.Spanned

class MailItem (
        var alppeadFlg: Boolean = true,
        var anaId: String = "",
        var infCnts: String = "",
        var senderNm: String = "",
        var titl: String = "",
        var rptnDate: String = "",
        var senderCtg: String = "") {
    // Styled title shown in the list instead of titl when set
    @Transient
    var titleHtml: Spanned? = null
}
