/*
 * Guards its one cookie list with a lock in add, getValue and loadForRequest, so calls from OkHttp
 * and from app code do not interleave.
 */
package jp.co.norvivel.manabi

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * OkHttp のクッキー入れ
 * add で入れたクッキーをどのリクエストにも送り、応答で受け取ったクッキーも同じ名前・ドメイン・パスのものを置き換えて持つ
 */
class CookieHandler : CookieJar {

    val cookieStore = mutableListOf<Cookie>()

    fun add(cookie: Cookie) {
        synchronized(cookieStore) {
            // Removing first keeps one cookie per name, domain and path: saving a=1 and then a=2
            // there leaves only a=2.
            cookieStore.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            cookieStore.add(cookie)
        }
    }

    /**
     * 名前が一致する最後のクッキーの値。無ければ ""
     */
    fun getValue(name: String): String {
        synchronized(cookieStore) {
            return cookieStore.lastOrNull { it.name == name }?.value ?: ""
        }
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) add(cookie)
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        synchronized(cookieStore) {
            val now = System.currentTimeMillis()
            // Expired cookies are skipped here but stay in the list.
            return cookieStore.filter { it.expiresAt > now }
        }
    }
}
