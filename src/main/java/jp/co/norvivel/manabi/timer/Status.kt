package jp.co.norvivel.manabi.timer

/**
 * タイマー・ストップウォッチの状態。Storageには name の文字列で保存する
 */
enum class Status {
    NONE,
    RUN,
    PAUSE,
    FINISH
}
