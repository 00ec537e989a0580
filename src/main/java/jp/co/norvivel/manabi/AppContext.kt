/*
 * Holds app-wide mutable state shared across screens: pending intents and push data for the
 * calendar, reminder and study features, cached API results, anki card and university search data,
 * questionnaire selections, and login flags. The domain and link properties are computed on each
 * read from appStorage().webEnv, so changing that setting changes every derived URL from the next
 * access.
 */
package jp.co.norvivel.manabi

import android.app.PendingIntent
import android.os.Bundle

import aws.model.Banner
import aws.model.InfomationDialogItem
import aws.model.MainColumn
import aws.model.ResAppStartItemInfo
import aws.model.StudyItem

import jp.co.norvivel.manabi.ankicard.model.AnkiCardItem
import jp.co.norvivel.manabi.ankicard.model.AnkiCardList
import jp.co.norvivel.manabi.ankicard.model.AnkiCardMst
import jp.co.norvivel.manabi.ankicard.model.AnkiCardPageInfo
import jp.co.norvivel.manabi.ankicard.model.AnkiCardRandomAnswerSelector
import jp.co.norvivel.manabi.calendar.model.CalendarPushInfo
import jp.co.norvivel.manabi.calendar.model.CalendarPushPageInfo
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import jp.co.norvivel.manabi.tekikensa.model.TekikensaSaveData

/**
 * A plain holder with no behaviour beyond getters; every property has a default, so a fresh
 * instance needs no setup before use.
 */
class AppContext{

    //カレンダーリマインダー機能プッシュ情報Intent
    var calendarIntent: PendingIntent? = null

    //カレンダーリマインダーリマインダー機能プッシュ情報Intent
    var reminderIntent: PendingIntent? = null

    //カレンダーリマインダー機能プッシュ情報（Intentで取り出すもの）
    var calendarPushInfo: CalendarPushInfo? = null

    //カレンダー現在週
    var calendarCurrentDate: String? = null

    //勉強機能Intent
    var studyIntent: PendingIntent? = null

    //学習機能プッシュ情報
    var pushData: Bundle? = null

    //プッシュから学習機能を起動したか
    var pushFlg = false

    //略語
    var manabiFlag: String = "study-portal.example"

    /**
     * Starts empty, so readers get an empty list rather than null before it is filled.
     */
    var mainColumn: List<MainColumn> = emptyList()

    //起動時バナー
    var bannerData: Banner? = null

    /**
     * DevAWSClientFactory reads its environment from appStorage().getAWSSDK(), not from this
     * field.
     */
    var awsEnv: String = ""

    // お知らせ内容
    var shirase: MutableList<InfomationDialogItem> = ArrayList()

    // 過去のお知らせ内容更新用
    var shiraseLast: MutableList<InfomationDialogItem> = ArrayList()

    // PCLログイン失敗時のエラーダイアログの表示フラグ
    var pclFinish = true

    // 内部リンク
    val manabiDomain: String get() {
        // The stored code is lowercased first. For example, "STG" gives
        // app-stg.study-portal.example, while an empty or whitespace-only value gives the
        // production domain.
        val domainCode = appStorage().webEnv.toLowerCase()
        return if (domainCode.isBlank()) "app.study-portal.example" else "app-$domainCode.study-portal.example"
    }
    /**
     * Ends with a slash, so the link lists below append paths without a leading slash.
     */
    val manabiHost: String get() = "https://$manabiDomain/"
    /**
     * Fixed arrays, unlike outerLink and the native link lists, which are rebuilt from manabiHost
     * on every read.
     */
    var innerLink = arrayOf(
            "https://gift.reward-shop.example/",
            "https://www.education-corp.example/gtec/",
            "https://www.education-corp.example/privacy/",
            "https://www.education-corp.example/tankyu/"
    )
    var innerLinkDebug = arrayOf(
            "test2.points-vendor.example"
    )
    // 外部リンク
    val outerLink: Array<String> get() { return arrayOf(
            "${manabiHost}cm/g24_shiryo/delivery_help/index.html",
            "${manabiHost}doc/g94_annai/kj.html",
            "${manabiHost}doc/rules/personalInformation.html",
            "${manabiHost}assessment/ShowAptitudeTop.do",
            "${manabiHost}doc/faq/idpw_index.html#03",
            "${manabiHost}doc/rules/rules.html",
            "https://navi.study-portal.example"
    )}
    val nativeLink1: Array<String> get() { return arrayOf(
            "${manabiHost}manabimypage/web/calendar/",
            "${manabiHost}manabimypage/web/calendar/index.html",
            "${manabiHost}seiseki/web/seiseki/select/",
            "${manabiHost}daigaku/",
            "${manabiHost}daigaku/index.html",
            "${manabiHost}manabimypage/web/mypage/",
            "${manabiHost}member/conditions/",
            "${manabiHost}member/calendar.html"
    )}

    /**
     * The last two entries are fixed URLs ending in "?", so they do not follow webEnv.
     */
    val nativeLink2: Array<String> get() { return arrayOf(
            "${manabiHost}member/",
            "${manabiHost}portfolio/",
            "https://learning.study-portal.example/ext/card/ichiran/index.html?",
            "https://learning-t.study-portal.example/ext/card/ichiran/index.html?"
    )}

    // AWS APIキー
    var awsApiKey: String = ""

    /**
     * カレンダーPCL用PushInfo
     */
    var calendarPushPageInfo: CalendarPushPageInfo? = null

    /**
     * 暗記カードPCL用PageInfo
     */
    var ankiCardPageInfo: AnkiCardPageInfo? = null

    /**
     * 暗記カードダウンロードコンテンツ(マスタ)
     */
    var ankiCardMst: AnkiCardMst = AnkiCardMst()


    /**
     * コンテンツ大分類(リスト)
     */
    var ankicardList: AnkiCardList = AnkiCardList()

    /**
     * 出題単元ごとのアイテムリスト
     */
    var cardItemList: List<AnkiCardItem> = ArrayList()

    /**
     * カードアイテムの回答リスト
     */
    var cardItemAnswerList: List<String>? = null

    /**
     * 暗記カードアイテムランダム表示用
     */
    var answerAllRandomList: List<List<AnkiCardRandomAnswerSelector>> = ArrayList()

    /* 志望大学 */
    /**
     * 大学マスターデータ
     */
    var daigakuMstData = DaigakuMstResult()

    /**
     * リクエスト（クエリー）パラメタ
     */
    var queryParams = DaigakuQueryParams()

    var daigakuQueryCount = 0

    /* 問診機能 */
    var monshinSelectedData = MonshinSelectModel()

    /**
     * Created as its own MonshinSelectModel instance, so it does not share the object held by
     * monshinSelectedData.
     */
    var monshinSelectedDataBk = MonshinSelectModel()

    var isMonshinInterviewed = false

    // 適性検査用
    var tekikensaSaveData = TekikensaSaveData()

    /*
     * OCANアプリの機能OFFチェックリスト
     */
    var ocanCodes: MutableSet<String> = linkedSetOf()

    /*
     *  OCAN用のURL引継ぎ
     */
    var outUrl: String = ""

    var messageBannerShowFlg = true


    //ログイン後連続日数
    var cameraTotalLoginDays = 0

    /**
     * PSV有効期限切れフラグ
     */
    var psvExpired = false

    var isRefreshingLogin = false

    /**
     * SNSログイン関連
     */
    var snsLoginNonce = ""
    var snsProviderId = ""
    /**
     * Can refer to snsAuthDomain declared below because both are getters, evaluated only when
     * accessed.
     */
    val snsAuthHost: String get() = "https://${snsAuthDomain}/"
    val snsAuthDomain: String get() {
        val domainCode = appStorage().webEnv.toLowerCase()
        // Unlike manabiDomain, any non-blank webEnv maps to the single test auth domain instead of
        // embedding the code in the host name.
        return if (domainCode.isBlank()) "auth.study-portal.example" else "auth-test.study-portal.example"
    }

    var applinkUrl = ""

    /** 起動情報キャッシュ */
    var startInfo: ResAppStartItemInfo? = null

    /**
     * タイマーに保存している勉強機能の情報
     */
    var timerStudyItem: StudyItem? = null
}
