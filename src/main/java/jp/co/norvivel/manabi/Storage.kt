/*
 * Keeps the app's small persisted values and cached objects in three stores: a private
 * SharedPreferences file named "manabi" for flags, ids, timer state and other primitives, a
 * SecuredPreferenceStore for the password, and MMKV for lists and objects serialized to JSON with
 * Moshi. init must run before any other call, since it assigns the lateinit sharedPref, loads the
 * read-notice set and initializes MMKV. Many MMKV accessors choose their instance by SASSI: when
 * it is not blank they use an instance with that ID in multi-process mode, otherwise the default
 * instance, so such values are kept apart per SASSI value. Readers return an empty list, a default
 * object, null, 0, false or "" when nothing is stored.
 */
package jp.co.norvivel.manabi

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import aws.model.FlashcardLog
import aws.model.TimerKamokuItem
import aws.model.TimerKyoukaItem

import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.tencent.mmkv.MMKV

import devliving.online.securedpreferencestore.SecuredPreferenceStore

import jp.co.norvivel.manabi.calendar.model.CalendarPushPageInfo
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstItem
import jp.co.norvivel.manabi.daigaku.model.DmpSegmentPost
import jp.co.norvivel.manabi.home.SASSI
import jp.co.norvivel.manabi.home.model.ShikenItem
import jp.co.norvivel.manabi.home.model.SnsLoginInfo
import jp.co.norvivel.manabi.home.model.StdtBasicInfo
import jp.co.norvivel.manabi.home.model.SuiiInfo
import jp.co.norvivel.manabi.timer.model.ReminderModel
import jp.co.norvivel.manabi.timer.model.TopPageInfo

/**
 * Apart from sharedPref and shirase, no state is held here; every other call goes straight to a
 * store, so separate instances read and write the same keys but each keeps its own copy of
 * shirase.
 */
class Storage {
    // lambda toString() results that must not be parsed as JSON
    private val mmkvObjStr = arrayOf(
        "() -> kotlin.String?",
        "() -> kotlin.String!",
        "() -> kotlin.String"
    )

    /**
     * Assigned only in init; any accessor backed by it throws UninitializedPropertyAccessException
     * if it is called earlier.
     */
    private lateinit var sharedPref: SharedPreferences

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this call already sees the new value.
     */
    fun saveString(key: String, value: String) {
        sharedPref.edit().apply {
            putString(key, value)
            apply()
        }
    }

    /**
     * A one-argument call such as getString("uuid") resolves to this overload rather than the one
     * with a default, because Kotlin prefers the candidate that needs no default arguments; both
     * return "" for a missing key.
     */
    fun getString(key: String): String {
        return sharedPref.getString(key, "") ?: ""
    }

    fun saveLoginId(value: String) {
        var id = value
        // Ids that look like SASSI ids are stored upper-cased: "sassi0012" becomes "SASSI0012" and
        // "Sassi7" becomes "SASSI7", while any value containing "@" is kept as given.
        // setSnsLoginInfo applies the same rule.
        if(!id.contains("@") && id.toLowerCase().startsWith("sassi")) {
            id = id.toUpperCase()
        }
        saveString("userId", id)
    }

    fun getLoginId(): String {
        return getString("userId")
    }

    /**
     * The key carries the AWS environment, so each environment keeps its own UUID: with awsEnv
     * "dev" the key is "uuid_dev", and with a blank awsEnv it is plain "uuid". saveUUID builds the
     * same key, so both calls must see the same awsEnv for a value to round-trip.
     */
    fun getUUID(): String {
        val awsEnv = appContext().awsEnv
        return if (awsEnv.isBlank())
            getString("uuid")
        else
            getString("uuid_${appContext().awsEnv}")
    }

    fun saveUUID(v: String) {
        val awsEnv = appContext().awsEnv
        if(awsEnv.isBlank())
            saveString("uuid", v)
        else
            saveString("uuid_${appContext().awsEnv}", v)
    }

    fun getPushToken(): String {
        return getString("push_token")
    }

    fun savePushToken(v: String) {
        saveString("push_token", v)
    }

    /**
     * Reads the "send_manabi_id_failed" key that saveSendManabiIDFailed writes; false when it was
     * never set.
     */
    fun isSendManbiIDFailed(): Boolean {
        return sharedPref.getBoolean("send_manabi_id_failed", false)
    }

    fun saveSendManabiIDFailed(v: Boolean) {
        sharedPref.edit().apply {
            putBoolean("send_manabi_id_failed", v)
            apply()
        }
    }

    fun hasShownLogin(): Boolean {
        return sharedPref.getBoolean("shown_login", false)
    }

    fun saveHasShownLogin(v: Boolean) {
        sharedPref.edit().apply {
            putBoolean("shown_login", v)
            apply()
        }
    }

    fun hasShownTutorial(): Boolean {
        return sharedPref.getBoolean("shown_tutorial", false)
    }

    /**
     * This method only ever sets the flag to true; setBool("shown_tutorial", false) is the only
     * way in this class to clear it.
     */
    fun setShownTutorial() {
        sharedPref.edit().apply {
            putBoolean("shown_tutorial", true)
            apply()
        }
    }

    /**
     * The password goes to SecuredPreferenceStore, not sharedPref. Any exception, including one
     * from getSharedInstance, is logged and swallowed, so a failed save leaves the old value and
     * the caller is not told.
     */
    fun savePassword(v: String) {
        try {
            SecuredPreferenceStore.getSharedInstance()
                .edit()
                .run {
                    putString("password", v)
                    apply()
                }
        } catch (e: Exception) {
            Logger.e(e, e.localizedMessage ?: "")
        }
    }

    /**
     * Returns "" both when no password is stored and when reading throws, so callers cannot tell
     * the two cases apart.
     */
    fun loadPassword(): String {
        return try {
            SecuredPreferenceStore.getSharedInstance()
                .getString("password", "") ?: ""
        } catch (e: Exception) {
            Logger.e(e, e.localizedMessage ?: "")
            ""
        }
    }

    /**
     * Generic typed setters and getters over sharedPref; most named accessors below delegate to
     * them, and each getter's second argument is the value returned when the key is absent.
     */
    fun setBool(k: String, v: Boolean) {
        sharedPref.edit().apply {
            putBoolean(k, v)
            apply()
        }
    }

    /**
     * Like every SharedPreferences getter, this throws ClassCastException if the key holds a value
     * of another type, so each key must keep a single type.
     */
    fun getBool(k: String, z: Boolean = false): Boolean = sharedPref.getBoolean(k, z)

    fun setLong(k:String, v: Long) {
        sharedPref.edit().apply {
            putLong(k, v)
            apply()
        }
    }

    fun getLong(k: String, l: Long = 0L): Long = sharedPref.getLong(k, l)

    fun setInt(k: String, v:Int) {
        sharedPref.edit().apply {
            putInt(k, v)
            apply()
        }
    }

    fun getInt(k: String, i: Int = 0): Int = sharedPref.getInt(k, i)

    fun setString(k: String, v: String) {
        sharedPref.edit().apply {
            putString(k, v)
            apply()
        }
    }

    fun getString(k: String, s: String = ""): String = sharedPref.getString(k, s) ?: s

    fun setAutoLogin(v: Boolean) {
        setBool("auto_login", v)
    }

    fun getAutoLogin(): Boolean {
        return getBool("auto_login")
    }

    fun setSnsAutoLogin(v: Boolean) {
        setBool("sns_auto_login", v)
    }

    fun getSnsAutoLogin(): Boolean {
        return getBool("sns_auto_login")
    }

    /**
     * In-memory copy of the "shiraseLast" set of notice ids already shown; init fills it and
     * addShiraseShown extends it while keeping the stored set in step.
     */
    var shirase = mutableSetOf<String>()

    /**
     * A duplicate id is ignored without any write; a new id is added to memory first, and then the
     * whole set is saved.
     */
    fun addShiraseShown(id: String) {
        if(!shirase.contains(id)) {
            shirase.add(id)
            sharedPref.edit().apply {
                putStringSet("shiraseLast", shirase)
                apply()
            }
        }
    }

    /**
     * Checks memory only, so the answer covers what init loaded plus ids added since; before init
     * it is false for every id.
     */
    fun isShiraseShown(id: String): Boolean {
        return shirase.contains(id)
    }

    /**
     * Must run once before any other call, because sharedPref and MMKV are both set up here.
     */
    fun init(context: Application) {
        sharedPref = context.getSharedPreferences("manabi", Context.MODE_PRIVATE)

        // 配信お知らせの既読保存リストを初期化
        shirase.addAll(sharedPref.getStringSet("shiraseLast", setOf()) as Set<String>)
        // MMKV needs initialize before defaultMMKV or mmkvWithID can be used, so every MMKV-backed
        // accessor also depends on init.
        MMKV.initialize(context)
    }

    /**
     * Each JSON accessor builds a new Moshi with KotlinJsonAdapterFactory, which maps Kotlin
     * classes by reflection; the object is then stored as one JSON string under a fixed key.
     */
    fun setTimerTopPageInfo(timerTopPageInfo: TopPageInfo) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(TopPageInfo::class.java, TopPageInfo::class.java)
        val adapter: JsonAdapter<TopPageInfo> = moshi.adapter(type)
        val data = adapter.toJson(timerTopPageInfo)
        MMKV.defaultMMKV().encode("timerTopPageInfo",data)
    }

    /**
     * A missing key decodes to the "" default, and an empty value or a JSON null falls back to a
     * new TopPageInfo(), so callers get a non-null object unless parsing throws.
     */
    fun getTimerTopPageInfo(): TopPageInfo {
        val data:String? = MMKV.defaultMMKV().decodeString("timerTopPageInfo","")
        return if(data.isNullOrBlank()){
            TopPageInfo()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(TopPageInfo::class.java, TopPageInfo::class.java)
            val adapter: JsonAdapter<TopPageInfo> = moshi.adapter(type)
            adapter.fromJson(data) ?: TopPageInfo()
        }
    }

    //学習時間
    fun setStudyTime(sec: Int) = setInt("study_time", sec)
    /**
     * Returns 0 when nothing was saved; the other timer values below likewise default to 0, 0L or
     * "".
     */
    fun getStudyTime(): Int = getInt("study_time")

    //pass学習時間
    fun setStudyPassTime(sec: Int) = setInt("study_pass_time", sec)
    fun getStudyPassTime(): Int = getInt("study_pass_time")

    //pause/resumeチェック
    fun setStudyStartTime(t: Long) = setLong("study_start", t)
    fun getStudyStartTime(): Long = getLong("study_start")

    //ステータス
    fun setStudyStatus(t: String) = setString("study_status", t)
    fun getStudyStatus(): String = getString("study_status")

    //ストップウォッチ経過時間
    fun setStopWatchTime(sec: Int) = setInt("stopwatch_time", sec)
    fun getStopWatchTime(): Int = getInt("stopwatch_time")

    //ストップウォッチCurrentTime
    fun setStopWatchStartTime(t: Long) = setLong("stopwatch_start", t)
    fun getStopWatchStartTime(): Long = getLong("stopwatch_start")

    //ストップウォッチステータス
    fun setStopWatchStatus(t: String) = setString("stopwatch_status", t)
    fun getStopWatchStatus(): String = getString("stopwatch_status")

    //タイマーサウンドステータス
    fun setTimerSoundStatus(t: String) = setString("sound_status", t)
    fun getTimerSoundStatus(): String = getString("sound_status")

    //学習、休憩モード両方のサウンドチェックの状態を一時的に保存用
    fun setTimerSoundCheckFlg(t: String) = setString("timer_sound_check_flg", t)
    fun getTimerSoundCheckFlg(): String = getString("timer_sound_check_flg")
    //学習、休憩モード両方のサウンドチェックの状態を一時的に保存用
    fun setTimerVibratorCheckFlg(t: String) = setString("timer_vibrator_check_flg", t)
    fun getTimerVibratorCheckFlg(): String = getString("timer_vibrator_check_flg")

    //最大回数
    fun setAlarmTimes(sec: Int) = setInt("alarm_times", sec)
    fun getAlarmTimes(): Int = getInt("alarm_times")

    //ログイン情報を最後のリフレッシュ時間呼び出し
    fun setLoginRefreshTime(t: Long) = setLong("login_refresh_time", t)
    fun getLoginRefreshTime(): Long = getLong("login_refresh_time")

    // ポートフォリオ
    fun setPortfolioShown() = setBool("is_portfolio_shown", true)
    /**
     * Stays false until setPortfolioShown is called; no method in this class resets it.
     */
    fun isPortfolioShown(): Boolean = getBool("is_portfolio_shown", false)

    // ユーザ個別記録
    fun portfolioSet(record: String, key: String, value: String) {
        // Keys are namespaced as "__pfo__<record>__<key>", so record "r1" and key "score" give
        // "__pfo__r1__score". The String and Int variants and portfolioRemove all build the same
        // key string.
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("__pfo__${record}__$key", value)
        } else {
            MMKV.defaultMMKV().encode("__pfo__${record}__$key", value)
        }
    }

    /**
     * Returns s when the key is absent. The instance chosen by SASSI must be the same one used
     * when writing, or the value is not found.
     */
    fun portfolioGetString(record: String, key: String, s: String = ""): String {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeString("__pfo__${record}__$key", s)
        } else {
            MMKV.defaultMMKV().decodeString("__pfo__${record}__$key", s)
        }
    }

    // ユーザ個別記録
    fun portfolioSet(record: String, key: String, value: Int) {
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("__pfo__${record}__$key", value)
        } else {
            MMKV.defaultMMKV().encode("__pfo__${record}__$key", value)
        }
    }

    /**
     * Returns i when the key is absent, reading from the same SASSI-chosen instance that
     * portfolioSet writes to.
     */
    fun portfolioGetInt(record: String, key: String, i: Int = 0): Int {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeInt("__pfo__${record}__$key", i)
        } else {
            MMKV.defaultMMKV().decodeInt("__pfo__${record}__$key", i)
        }
    }

    /**
     * Removes the entry only from the instance SASSI currently selects; a value written under
     * another SASSI value stays in that instance.
     */
    fun portfolioRemove(record: String, key: String) {
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).remove("__pfo__${record}__$key")
        } else {
            MMKV.defaultMMKV().remove("__pfo__${record}__$key")
        }
    }

    //ブックマークリストを呼び出し
    fun getBookmarks():List<Bookmark>{
        // A missing key decodes to "", which gives an empty list. Bookmarks live only in the
        // default instance, whatever SASSI is.
        val data = MMKV.defaultMMKV().decodeString("bookmarks","")
        return if(data.toString().isBlank()){
            listOf()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            // Types.newParameterizedType(List, Bookmark) describes List<Bookmark>, so Moshi can
            // build an element-aware adapter at runtime despite generic erasure.
            val type = Types.newParameterizedType(List::class.java, Bookmark::class.java)
            val adapter: JsonAdapter<List<Bookmark>> = moshi.adapter(type)
            adapter.fromJson(data!!) ?: listOf()
        }
    }

    //ブックマークリストを保存
    fun setBookmarks(list: List<Bookmark>) {
        // Replaces the whole stored list, so adding one bookmark means reading the list, changing
        // it and saving all of it back.
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(List::class.java, Bookmark::class.java)
        val adapter: JsonAdapter<List<Bookmark>> = moshi.adapter(type)
        val data = adapter.toJson(list)
        MMKV.defaultMMKV().encode("bookmarks",data)
    }

    //WebEnvを呼び出して保存するため
    var webEnv: String
        get() = getString("WebEnv")
        set(v) = setString("WebEnv", v)

    /**
     * Defaults to false when the flag was never set.
     */
    fun getBrowserCloseQuery(): Boolean = getBool("BrowserCloseQuery", false)
    fun setBrowserCloseQuery(v: Boolean) = setBool("BrowserCloseQuery", v)

    //カレンダー　プッシュ情報引継ぎ
    fun getCalendarPush(): MutableList<CalendarPushPageInfo> {
        // toString turns the decoded value into a non-null String before the blank check.
        val data: String = if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeString("calendarpush","")
                .toString()
        } else {
            MMKV.defaultMMKV().decodeString("calendarpush","").toString()
        }
        return if(data.isBlank()){
            mutableListOf()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(List::class.java, CalendarPushPageInfo::class.java)
            val adapter: JsonAdapter<List<CalendarPushPageInfo>> = moshi.adapter(type)
            var list = mutableListOf<CalendarPushPageInfo>()
            // A stored value equal to one of the mmkvObjStr texts counts as no data and gives an
            // empty list, rather than being handed to Moshi as JSON.
            if(data !in mmkvObjStr){
                list = adapter.fromJson(data)?.toMutableList()!!
            }
            list
        }
    }

    /**
     * Writes to the same SASSI-chosen instance and "calendarpush" key that getCalendarPush reads.
     */
    fun setCalendarPush(list: MutableList<CalendarPushPageInfo>) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(List::class.java, CalendarPushPageInfo::class.java)
        val adapter: JsonAdapter<List<CalendarPushPageInfo>> = moshi.adapter(type)
        val data = adapter.toJson(list)
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("calendarpush",data)
        } else {
            MMKV.defaultMMKV().encode("calendarpush",data)
        }
    }

    //アンキがグラス用ログを呼び出し
    fun getAnkicardFlashcardLogList(): List<FlashcardLog> {
        // Each branch is a lambda that is invoked right away, so data ends up as the decoded
        // string itself rather than the lambda's text.
        val data = if (SASSI.isNotBlank()) {
            { MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeString("flashcardLog","") }
        } else {
            { MMKV.defaultMMKV().decodeString("flashcardLog","") }
        }.invoke().toString()
        return if(data.isBlank()){
            mutableListOf()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(List::class.java, FlashcardLog::class.java)
            val adapter: JsonAdapter<List<FlashcardLog>> = moshi.adapter(type)
            var list = mutableListOf<FlashcardLog>()
            // Same guard as in getCalendarPush: the mmkvObjStr texts are skipped instead of being
            // parsed.
            if(data !in mmkvObjStr){
                list = adapter.fromJson(data)?.toMutableList()!!
            }
            list
        }
    }

    //アンキがグラス用ログを保存
    fun setAnkicardFlashcardLogList(list: List<FlashcardLog>) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(List::class.java, FlashcardLog::class.java)
        val adapter: JsonAdapter<List<FlashcardLog>> = moshi.adapter(type)
        val data = adapter.toJson(list)
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("flashcardLog",data)
        } else {
            MMKV.defaultMMKV().encode("flashcardLog",data)
        }
    }

    //スクリーンOn-Off用
    fun setKeepScreen(v: Boolean) = setBool("KeepScreen", v)
    fun getKeepScreen(): Boolean = getBool("KeepScreen", false)

    //AWS SDK
    fun getAWSSDK(): String = sharedPref.getString("aws_sdk", "") ?: ""

    /**
     * commit writes synchronously on the calling thread, unlike the apply used elsewhere, so the
     * value is on disk when this returns; its Boolean result is not used.
     */
    fun setAWSSDK(v: String) {
        sharedPref.edit().apply {
            putString("aws_sdk", v)
            commit()
        }
    }

    //aws level list_0d
    fun getKyoukaList():List<TimerKyoukaItem>{
        // Reads from the default instance whatever SASSI is; null or blank data gives an empty
        // list.
        val data = MMKV.defaultMMKV().decodeString("kyouka_list","")
        return if(data.isNullOrBlank()){
            listOf()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(List::class.java, TimerKyoukaItem::class.java)
            val adapter: JsonAdapter<List<TimerKyoukaItem>> = moshi.adapter(type)
            adapter.fromJson(data) ?: listOf()
        }
    }

    fun setKyoukaList(list: List<TimerKyoukaItem>) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(List::class.java, TimerKyoukaItem::class.java)
        val adapter: JsonAdapter<List<TimerKyoukaItem>> = moshi.adapter(type)
        val data = adapter.toJson(list)
        MMKV.defaultMMKV().encode("kyouka_list",data)
    }

    fun getKamokuList():List<TimerKamokuItem>{
        val data = MMKV.defaultMMKV().decodeString("kamoku_list","")
        return if(data.isNullOrBlank()){
            listOf()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(List::class.java, TimerKamokuItem::class.java)
            val adapter: JsonAdapter<List<TimerKamokuItem>> = moshi.adapter(type)
            adapter.fromJson(data) ?: listOf()
        }
    }

    /**
     * Pairs with getKamokuList through the "kamoku_list" key in the default instance.
     */
    fun setKamokuaList(list: List<TimerKamokuItem>) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(List::class.java, TimerKamokuItem::class.java)
        val adapter: JsonAdapter<List<TimerKamokuItem>> = moshi.adapter(type)
        val data = adapter.toJson(list)
        MMKV.defaultMMKV().encode("kamoku_list",data)
    }

    //DMP_time
    fun setDMPTime(t: Long = 0L) = setLong("dmp_time", t)
    /**
     * 0L when never set; calling setDMPTime with no argument stores 0L.
     */
    fun getDMPTime(): Long = getLong("dmp_time")

    //DMP curl結果の保存用
    fun setDMPSegment(dmpSegment: DmpSegmentPost?) {
        // The segment is stored as JSON in the default instance under "DMPSegment"; getDMPSegment
        // returns null when that entry is blank or missing.
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(DmpSegmentPost::class.java, DmpSegmentPost::class.java)
        val adapter: JsonAdapter<DmpSegmentPost> = moshi.adapter(type)
        val data = adapter.toJson(dmpSegment)
        MMKV.defaultMMKV().encode("DMPSegment",data)
    }
    fun getDMPSegment(): DmpSegmentPost? {
        val data = MMKV.defaultMMKV().decodeString("DMPSegment","")
        return if(data.isNullOrBlank()){
            null
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(DmpSegmentPost::class.java, DmpSegmentPost::class.java)
            val adapter: JsonAdapter<DmpSegmentPost> = moshi.adapter(type)
            adapter.fromJson(data)
        }
    }

    //daigaku Id List
    fun getDaigakuIDList():List<String>{
        val data = MMKV.defaultMMKV().decodeString("daigaku_id_list","")
        return if(data.isNullOrBlank()){
            listOf()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(List::class.java, String::class.java)
            val adapter: JsonAdapter<List<String>> = moshi.adapter(type)
            adapter.fromJson(data) ?: listOf()
        }
    }

    fun setDaigakuIDList(list: List<String>) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val adapter: JsonAdapter<List<String>> = moshi.adapter(type)
        val data = adapter.toJson(list)
        MMKV.defaultMMKV().encode("daigaku_id_list",data)
    }

    /**
     * As with the other SASSI-branching setters, the value exists only in the instance chosen at
     * write time; getAppReviewTime returns 0L if SASSI has changed since.
     */
    fun setAppReviewTime(t: Long) {
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("app_review_time", t)
        } else {
            MMKV.defaultMMKV().encode("app_review_time", t)
        }
    }

    fun getAppReviewTime(): Long {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeLong("app_review_time", 0L)
        } else {
            MMKV.defaultMMKV().decodeLong("app_review_time", 0L)
        }
    }

    fun setTimerSaved10(t: Boolean) {

        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("timer_saved_10", t)
        } else {
            MMKV.defaultMMKV().encode("timer_saved_10", t)
        }
    }

    /**
     * false when the value was never set in the selected instance.
     */
    fun getTimerSaved10(): Boolean {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeBool("timer_saved_10", false)
        } else {
            MMKV.defaultMMKV().decodeBool("timer_saved_10", false)
        }
    }

    fun setMjOrderCheck(t: Boolean) {
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("mj_order_check", t)
        } else {
            MMKV.defaultMMKV().encode("mj_order_check", t)
        }
    }

    fun getMjOrderCheck(): Boolean {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeBool("mj_order_check", false)
        } else {
            MMKV.defaultMMKV().decodeBool("mj_order_check", false)
        }
    }

    /**
     * Uses data?.isBlank() == true, so only a non-null blank value takes the empty-list branch.
     */
    fun getStdtRireki(): List<ShikenItem>{
        val data = if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeString("shikenList","")
        } else {
            MMKV.defaultMMKV().decodeString("shikenList","")
        }
        return if(data?.isBlank() == true){
            listOf()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(List::class.java, ShikenItem::class.java)
            val adapter: JsonAdapter<List<ShikenItem>> = moshi.adapter(type)
            adapter.fromJson(data) ?: listOf()
        }
    }

    fun setStdtRireki(list: List<ShikenItem>) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(List::class.java, ShikenItem::class.java)
        val adapter: JsonAdapter<List<ShikenItem>> = moshi.adapter(type)
        val data = adapter.toJson(list)
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("shikenList",data)
        } else {
            MMKV.defaultMMKV().encode("shikenList",data)
        }
    }

    /**
     * Unlike setStdtSuii, this always writes to the default instance, whatever SASSI is.
     */
    fun setStdtBasicInfo(stdtBasicInfo: StdtBasicInfo?) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(StdtBasicInfo::class.java, StdtBasicInfo::class.java)
        val adapter: JsonAdapter<StdtBasicInfo> = moshi.adapter(type)
        val data = adapter.toJson(stdtBasicInfo)
        MMKV.defaultMMKV().encode("stdt_basic_info",data)
    }

    /**
     * null when nothing is stored, so callers must handle a missing profile.
     */
    fun getStdtBasicInfo(): StdtBasicInfo? {
        val data = MMKV.defaultMMKV().decodeString("stdt_basic_info","")
        return if(data.isNullOrBlank()){
            null
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(StdtBasicInfo::class.java, StdtBasicInfo::class.java)
            val adapter: JsonAdapter<StdtBasicInfo> = moshi.adapter(type)
            adapter.fromJson(data)
        }
    }

    /**
     * Stores the raw string with no JSON conversion; getStorageStdtBasic returns "" when it is
     * absent.
     */
    fun setStorageStdtBasic(t: String) {
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("storage_stdt_basic", t)
        } else {
            MMKV.defaultMMKV().encode("storage_stdt_basic", t)
        }
    }

    fun getStorageStdtBasic(): String {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeString("storage_stdt_basic", "") ?: ""
        } else {
            MMKV.defaultMMKV().decodeString("storage_stdt_basic", "") ?: ""
        }
    }

    /**
     * Raw string as well, in the SASSI-chosen instance; getStorageExamSearch returns "" when it is
     * absent.
     */
    fun setStorageExamSearch(t: String) {
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("storage_exam_search", t)
        } else {
            MMKV.defaultMMKV().encode("storage_exam_search", t)
        }
    }

    fun getStorageExamSearch(): String {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeString("storage_exam_search", "") ?: ""
        } else {
            MMKV.defaultMMKV().decodeString("storage_exam_search", "") ?: ""
        }
    }

    fun setStpOrderCheck(t: Boolean) {
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("stp_order_check", t)
        } else {
            MMKV.defaultMMKV().encode("stp_order_check", t)
        }
    }

    fun getStpOrderCheck(): Boolean {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeBool("stp_order_check", false)
        } else {
            MMKV.defaultMMKV().decodeBool("stp_order_check", false)
        }
    }

    /**
     * Kept under "jobcode_list" in the default instance as a JSON array of DaigakuMstItem.
     */
    fun getJobCodeList():List<DaigakuMstItem> {
        val data = MMKV.defaultMMKV().decodeString("jobcode_list","")
        return if(data.isNullOrBlank()){
            listOf()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(List::class.java, DaigakuMstItem::class.java)
            val adapter: JsonAdapter<List<DaigakuMstItem>> = moshi.adapter(type)
            adapter.fromJson(data) ?: listOf()
        }
    }

    fun setJobCodeList(list: List<DaigakuMstItem>) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(List::class.java, DaigakuMstItem::class.java)
        val adapter: JsonAdapter<List<DaigakuMstItem>> = moshi.adapter(type)
        val data = adapter.toJson(list)
        MMKV.defaultMMKV().encode("jobcode_list",data)
    }

    // set suii info
    fun setStdtSuii(suiiInfo: SuiiInfo?) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(SuiiInfo::class.java, SuiiInfo::class.java)
        val adapter: JsonAdapter<SuiiInfo> = moshi.adapter(type)
        val data = adapter.toJson(suiiInfo)
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("stdt_suii",data)
        } else {
            MMKV.defaultMMKV().encode("stdt_suii",data)
        }
    }

    /**
     * Reads from the instance chosen by SASSI, as setStdtSuii writes; returns null for blank or
     * missing data.
     */
    fun getStdtSuii(): SuiiInfo? {
        val data = if(SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeString("stdt_suii","")
        } else {
            MMKV.defaultMMKV().decodeString("stdt_suii","")
        }
        return if(data.isNullOrBlank()){
            null
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(SuiiInfo::class.java, SuiiInfo::class.java)
            val adapter: JsonAdapter<SuiiInfo> = moshi.adapter(type)
            adapter.fromJson(data)
        }
    }

    // stdt basic api time
    fun setStdtBasicAPITime(t: Long) {
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("stdt_basic_api_time", t)
        } else {
            MMKV.defaultMMKV().encode("stdt_basic_api_time", t)
        }
    }

    fun getStdtBasicAPITime(): Long {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeLong("stdt_basic_api_time", 0L)
        } else {
            MMKV.defaultMMKV().decodeLong("stdt_basic_api_time", 0L)
        }
    }

    // suii api time
    fun setSuiiAPITime(t: Long) {
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("suii_api_time", t)
        } else {
            MMKV.defaultMMKV().encode("suii_api_time", t)
        }
    }

    fun getSuiiAPITime(): Long {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeLong("suii_api_time", 0L)
        } else {
            MMKV.defaultMMKV().decodeLong("suii_api_time", 0L)
        }
    }

    fun setGradeLevel(gradeLevel: String) {
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("grade_level", gradeLevel)
        } else {
            MMKV.defaultMMKV().encode("grade_level", gradeLevel)
        }
    }

    /**
     * Defaults to "0" rather than "" when nothing is stored, on both branches.
     */
    fun getGradeLevel(): String {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeString("grade_level", "0") ?: "0"
        } else {
            MMKV.defaultMMKV().decodeString("grade_level", "0") ?: "0"
        }
    }

    fun getCameraPushDayList():MutableList<String> {
        // Only the SASSI instance is read: with SASSI blank, data is "" and an empty list is
        // returned. The string template turns a null decode into text, so data is never null.
        val data = if (SASSI.isNotBlank()) {
            "${MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeString("camera_push_days","")}"
        } else {
            ""
        }
        return if(data.isBlank()){
            mutableListOf()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(List::class.java, String::class.java)
            val adapter: JsonAdapter<List<String>> = moshi.adapter(type)
            var list = mutableListOf<String>()
            // Same mmkvObjStr guard as in the other list readers.
            if(data !in mmkvObjStr){
                list = adapter.fromJson(data)?.toMutableList()!!
            }
            list
        }
    }

    fun setCameraPushDayList(list: List<String>) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val adapter: JsonAdapter<List<String>> = moshi.adapter(type)
        val data = adapter.toJson(list)
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("camera_push_days",data)
        } else {
            MMKV.defaultMMKV().encode("camera_push_days",data)
        }
    }

    fun getCameraPushFinishedList():List<String> {
        val data = MMKV.defaultMMKV().decodeString("camera_push_finished_list","")
        return if(data.isNullOrBlank()){
            listOf()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(List::class.java, String::class.java)
            val adapter: JsonAdapter<List<String>> = moshi.adapter(type)
            adapter.fromJson(data) ?: listOf()
        }
    }

    fun setCameraPushFinishedList(list: List<String>) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val adapter: JsonAdapter<List<String>> = moshi.adapter(type)
        val data = adapter.toJson(list)
        MMKV.defaultMMKV().encode("camera_push_finished_list",data)
    }

    /**
     * Stores the reminders as one JSON array in the default instance; getReminderList reads the
     * same key.
     */
    fun setReminderList(list: List<ReminderModel>) {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(List::class.java, ReminderModel::class.java)
        val adapter: JsonAdapter<List<ReminderModel>> = moshi.adapter(type)
        val data = adapter.toJson(list)
        MMKV.defaultMMKV().encode("reminder_list",data)
    }

    fun getReminderList():List<ReminderModel> {
        val data = MMKV.defaultMMKV().decodeString("reminder_list","")
        return if(data.isNullOrBlank()){
            listOf()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(List::class.java, ReminderModel::class.java)
            val adapter: JsonAdapter<List<ReminderModel>> = moshi.adapter(type)
            adapter.fromJson(data) ?: listOf()
        }
    }

    // 成長期ポップアップ表示の現在時刻表示用
    fun setSeiseiPopupTime(t: Long) {
        // Writes only when SASSI is not blank; otherwise the call does nothing and
        // getSeiseiPopupTime reports 0L.
        if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).encode("seiseiki_popup_time", t)
        }
    }

    fun getSeiseiPopupTime(): Long {
        return if (SASSI.isNotBlank()) {
            MMKV.mmkvWithID(SASSI, MMKV.MULTI_PROCESS_MODE).decodeLong("seiseiki_popup_time", 0L)
        } else {
            0L
        }
    }

    //SNS ログイン情報を保存し、最後のリフレッシュ時間呼び出し
    fun setSnsLoginInfo(snsLoginInfo: SnsLoginInfo) {

        //　saasiの場合アップケースへ
        if(!snsLoginInfo.userid.contains("@") && snsLoginInfo.userid.toLowerCase().startsWith("sassi")) {
            // The passed object is changed in place, so the caller's instance also holds the
            // upper-cased userid and loginid after this call; for example "sassi42" becomes
            // "SASSI42", and ids with "@" stay as given.
            snsLoginInfo.userid = snsLoginInfo.userid.toUpperCase()
        }
        if(!snsLoginInfo.loginid.contains("@") && snsLoginInfo.loginid.toLowerCase().startsWith("sassi")) {
            snsLoginInfo.loginid = snsLoginInfo.loginid.toUpperCase()
        }

        // Stored in the default instance under "snsLoginInfo", whatever SASSI is.
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val type = Types.newParameterizedType(SnsLoginInfo::class.java, SnsLoginInfo::class.java)
        val adapter: JsonAdapter<SnsLoginInfo> = moshi.adapter(type)
        val data = adapter.toJson(snsLoginInfo)
        MMKV.defaultMMKV().encode("snsLoginInfo",data)
    }

    //SNS ログイン情報を最後のリフレッシュ時間呼び出し
    fun getSnsLoginInfo(): SnsLoginInfo{
        // Returns a new SnsLoginInfo() when nothing is stored, so callers get an object rather
        // than null unless parsing throws.
        val data:String? = MMKV.defaultMMKV().decodeString("snsLoginInfo","")
        return if(data.isNullOrBlank()){
            SnsLoginInfo()
        } else {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(SnsLoginInfo::class.java, SnsLoginInfo::class.java)
            val adapter: JsonAdapter<SnsLoginInfo> = moshi.adapter(type)
            adapter.fromJson(data) ?: SnsLoginInfo()
        }
    }

}
