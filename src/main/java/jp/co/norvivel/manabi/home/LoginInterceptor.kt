/*
 * Logs each request's method and URL before passing it down the chain, then logs the response
 * status code and returns the response unchanged.
 */
package jp.co.norvivel.manabi.home

import com.orhanobut.logger.Logger

import okhttp3.Interceptor
import okhttp3.Response

/**
 * ログイン通信の各リクエスト（リダイレクトを含む）をログに出す
 */
class LoginInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Logger.d("login request ${request.method} ${request.url}")
        val response = chain.proceed(request)
        Logger.d("login response ${response.code} ${request.url}")
        return response
    }
}
