/*
 * Carries an array of ExmntExamItem, which stays empty until assigned.
 */
package jp.co.norvivel.manabi.home.model

class PostRdCtlRequest {
    var exam: Array<ExmntExamItem> = emptyArray()
}
