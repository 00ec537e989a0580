/*
 * Groups three nullable objects, each null until assigned.
 */
package jp.co.norvivel.manabi.daigaku.model

class DmpSegmentPost { // データ構造
    var scchRcmdInfo: ScchRcmdInfo? = null
    var stdt: Stdt? = null
    var shsLoct: ShsLoct? = null
}
