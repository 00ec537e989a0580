/*
 * Bundles a record for sending: stdtRegs is always present, while attachments, open campus and
 * review may be null.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoRecordUpsert {
    var stdtRegs: PfoStdtUpsert = PfoStdtUpsert()
    var attachedFiles :List<PfoAttachedFile>? = null
    var openCampus: PfoOpenCampu? = null
    var reviewRecord: PfoReviewRecord? = null
}
