/*
 * Holds shared helpers for the card screens: the HTML templates and URLs used to show card
 * content, the drawable and title tables indexed by answer or favorite state, a date stamp, and a
 * click throttle. setWebViewText sets up a WebView, wraps the card HTML in one of the two
 * templates through its %s slot, and loads it with REFERER as the base URL. Relative paths in the
 * templates, such as ./img/btn_sound_sp.png, then resolve against the card host.
 */
package jp.co.norvivel.manabi.ankicard

import android.webkit.WebView

import java.text.SimpleDateFormat
import java.util.Date

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage

private const val MIN_CLICK_DELAY_TIME = 2000
/**
 * Starts at 0, so the first isFastClick call always returns true.
 */
private var lastClickTime: Long = 0

/**
 * Used when the type is "math": it adds MathJax from a CDN so TeX in the card body renders.
 */
const val webViewMathTemplate =  """
<html><head>
<link type="text/css" rel="stylesheet" href="file:///android_asset/ankicard/card.css" />
<script type="text/javascript" async src="https://cdn.jsdelivr.net/npm/mathjax@3/es5/tex-mml-chtml.js"></script>
</head>
<body>
%s
</body>
</html>
"""

/**
 * Styles the sound buttons. The trailing jQuery script plays the audio element inside a clicked
 * .btnKeywordSaisei, shifts that button's sprite to the 0 -20px frame, and resets every button to
 * 0 0 when playback ends. ${'$'} writes a literal $ inside the raw string.
 */
const val webViewTemplate =  """
<html><head>
<link type="text/css" rel="stylesheet" href="file:///android_asset/ankicard/card.css" /> 
 <style>
.btnKeywordSaisei {
    position: relative;
    z-index: 35;
    display: inline-block;
    width: 40px;
    height: 20px;
    margin: 0 5px 7px 5px;
    padding: 0;
    text-indent: -9999em;
    background: url(./img/btn_sound_sp.png) no-repeat;
    background-size: cover;
    vertical-align: middle;
    overflow: hidden;
    cursor: pointer;
}

@font-face {
	font-family: "Hatuon";
	src: url("/ext/card/Hatuon-Kouzemi.otf") format("opentype");
	font-style: normal;
}

.hatsuon {
	font-family: "Hatuon";
}

.hatuon01 {
	height: 20px;
	vertical-align: middle;
}
</style>
</head>
<body>
%s
</body>
</html>
<script type="text/javascript" src="https://cdnjs.cloudflare.com/ajax/libs/jquery/3.6.0/jquery.min.js"></script>
<script type="text/javascript">
		${'$'}("audio").each(function () {
			${'$'}(this)[0].addEventListener('ended', function () {
				${'$'}(this)[0].pause();
				${'$'}(".btnKeywordSaisei").css('background-position','0 0');
			}, false);
        });
		${'$'}(".btnKeywordSaisei").on('click',function () {
			var TARGET = ${'$'}(this).children('audio')[0];
			${'$'}(".btnKeywordSaisei").css('background-position','0 0');
            ${'$'}(this).css('background-position','0 -20px');
			TARGET.play();
		});
</script>
"""

/**
 * Chosen once, when the file's top-level properties are first initialized: a blank webEnv selects
 * the www host and any other value the test host. The URLs below are built from it at that moment,
 * so reassigning ANKICARD_HOST later does not change them.
 */
var ANKICARD_HOST = if (appStorage().webEnv.isBlank()) {
    "https://www.study-app.example/"
} else {
    "https://test.study-app.example/"
}

var ANKICARDLIST_BASEURL = ANKICARD_HOST + "ext/card/cardList/"
var ANKICARDITEM_BASEURL = ANKICARD_HOST + "ext/card/data/"
var REFERER = ANKICARD_HOST + "ext/card/"

/**
 * Indexed by answer state in parallel with buttonImageList; AnkiCardGridViewAdapter uses index 0
 * for answer code "2" and index 1 for code "1".
 */
val buttonBackgroundList = arrayOf(R.drawable.ankicard_answer_button_normal_corner, R.drawable.ankicard_answer_button_mouseover_corner, R.drawable.ankicard_answer_button_mukou_corner, R.drawable.ankicard_answer_button_correct_corner)
val buttonImageList = arrayOf(R.drawable.ic_baseline_close_24, R.drawable.ankicard_circle_shape, R.drawable.ic_baseline_done_24, R.drawable.ankicard_maruselect_spn)
/**
 * Paired by index with favoriteIconList: index 0 is the add title with the empty star, and index 1
 * is the remove title with the filled star.
 */
val favoriteTitleList = listOf("お気に入り追加","お気に入り削除")
val favoriteIconList = listOf(R.drawable.ic_star_border_blue_24dp, R.drawable.ic_star_blue_24dp)
var ANKICARDMST_URL = ANKICARD_HOST + "ext/card/mst/FC_Kyouka_Kamoku_Mst.json"
fun translateHtmlDoubleQuot(str: String) : String {
    return if (str.isNotBlank() && str.indexOf('"') != -1) {
        str.replace('"','"')
    } else {
        str
    }
}

fun setWebViewText(wevView: WebView, webViewText: String, type: String = "") {
    var setting = wevView.settings
    setting.javaScriptEnabled = true
    setting.loadWithOverviewMode = true
    setting.javaScriptCanOpenWindowsAutomatically = true
    // Lets the template's audio play from script without a separate user gesture.
    setting.mediaPlaybackRequiresUserGesture = false

    wevView.isFocusable = true
    val strHtml = translateHtmlDoubleQuot(webViewText)
    // Any type other than "math", including the default "", gets the sound-button template.
    var webData = if (type == "math") { String.format(webViewMathTemplate, strHtml ) } else {String.format(webViewTemplate, strHtml) }
    wevView.loadDataWithBaseURL(REFERER, webData, "text/html", "UTF-8", "")
}

fun getLocalDate(): String {
    val date = Date(System.currentTimeMillis())
    // Uses the device's default time zone and locale, giving a ten-character year-month-day
    // string.
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    return sdf.format(date)
}

// Returns true when at least MIN_CLICK_DELAY_TIME ms have passed since the previous call.
fun isFastClick(): Boolean {
    val curClick = System.currentTimeMillis();
    val ret = if (curClick - lastClickTime >= MIN_CLICK_DELAY_TIME) true else false
    // The time is stored even when the call returns false. For example, taps at 1000, 2500 and
    // 4000 ms give true, false, false, because each tap restarts the 2000 ms window.
    lastClickTime = curClick
    return ret
}
