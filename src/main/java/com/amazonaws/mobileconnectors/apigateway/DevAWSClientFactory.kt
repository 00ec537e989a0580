/*
 * Builds an API Gateway client as a dynamic proxy. It first rewrites the SDK environment saved in
 * appStorage from older values to current ones, then picks the endpoint from the rewritten value.
 * Any value other than "dev" gets the production endpoint.
 */
package com.amazonaws.mobileconnectors.apigateway

import java.lang.reflect.Proxy

import jp.co.norvivel.manabi.appStorage

class DevAWSClientFactory : ApiClientFactory() {
    override fun <T> build(apiClass: Class<T>?): T {
        if (apiClass == null) {
            throw IllegalArgumentException("Missing API class")
        }

        // 旧形式のAWSSDK設定値を現在の値に置き換える。
        val awsEnv = appStorage().getAWSSDK()
        if (awsEnv == "dev-js" || awsEnv == "dev-java") {
            appStorage().setAWSSDK("dev")
        }
        // Matches the value read before the rewrite above. So "dev-js" only gets the first change,
        // while the three production spellings are cleared to the empty string.
        when (awsEnv) {
            "本番-js", "本番-java", "本番" -> appStorage().setAWSSDK("")
            else -> {
                /* 掃除済みなのでNOP */
            }
        }

        val host = when (appStorage().getAWSSDK()) {
            "dev" -> "https://DEV_API_ID.execute-api.ap-northeast-1.amazonaws.com/dev"
            "本番" -> "https://PROD_API_ID.execute-api.ap-northeast-1.amazonaws.com/v1"
            else -> "https://PROD_API_ID.execute-api.ap-northeast-1.amazonaws.com/v1"
        }

        val invocationHandler = getHandler(host, getApiName(apiClass))
        val proxy = Proxy.newProxyInstance(apiClass.classLoader, arrayOf<Class<*>>(apiClass), invocationHandler)

        return apiClass.cast(proxy)
    }
}
