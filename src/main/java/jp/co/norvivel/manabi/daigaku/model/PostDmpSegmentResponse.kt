/*
 * Response holder whose header is always present and whose dmpSegment stays null until set.
 */
package jp.co.norvivel.manabi.daigaku.model

//DMPセグメント
class PostDmpSegmentResponse { // データ構造
    var header: DMPSegementHeaderPost = DMPSegementHeaderPost()
    var dmpSegment: DmpSegmentPost?=null
}
