package jp.co.norvivel.manabi.portfolio.model

import com.squareup.moshi.Json

/**
 * Sent under the same "tag" key that PfoTag is read from.
 */
class PfoTagUpsert(@Json(name = "tag") val value: String)
