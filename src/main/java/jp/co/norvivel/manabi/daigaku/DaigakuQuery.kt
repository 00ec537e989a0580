/*
 * Searches the daigaku API. start builds a GET URL from the held DaigakuQueryParams and enqueues
 * it on the OkHttp client inherited from DaigakuRequest, passing itself as the callback. OkHttp
 * then calls either onFailure, which reports finish(false), or onResponse, which decodes the body
 * with Moshi into searchResult and reports finish(true) only if decoding succeeded.
 * setDaigakuQueryParams decides which filters reach the query string: a non-blank q replaces every
 * other filter, and sort and order are always appended.
 */
package jp.co.norvivel.manabi.daigaku

import android.app.Activity

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams
import jp.co.norvivel.manabi.daigaku.model.SearchResult

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

class DaigakuQuery : DaigakuRequest, Callback {

    private val queryParam: DaigakuQueryParams
    /**
     * Stays null if the request fails at the network level. If decoding fails, it holds the blank
     * SearchResult assigned just before decoding, so the finish outcome, not this value, tells
     * success from failure.
     */
    var searchResult: SearchResult? = null

    constructor(callback: RequestCallback, activity: Activity?,queryParams: DaigakuQueryParams) : super(callback, activity) {
        this.queryParam = queryParams
    }

    override fun start(): Boolean {
        val baseUrl : String
        // Any awsEnv other than exactly "dev", including an unset one, selects the production
        // endpoint.
        if (appContext().awsEnv == "dev") {
            baseUrl = "https://api-dev.example/dev/search"
        } else {
            baseUrl = "https://api-prod.example/prod/search"
        }
        // toHttpUrlOrNull returns null for a string that does not parse, which is why the builder
        // and every addQueryParameter call below go through safe calls.
        val urlBuilder = baseUrl.toHttpUrlOrNull()?.newBuilder()
        setDaigakuQueryParams(urlBuilder,this.queryParam)

        val url: String = urlBuilder?.build().toString()


        val request = Request.Builder()
                .url(url)
                .addHeader("accept-language", "ja-jp")
                .build()

        // enqueue returns at once and the outcome arrives later on an OkHttp worker thread, so
        // returning true only means the call was queued.
        client.newCall(request).enqueue(this)

        return true
    }

    override fun onFailure(call: Call, e: IOException) {
        e?.let { Logger.e(it, "request daigaku query failed") }
        finish(false);
    }

    /**
     * Every HTTP status reaches here and the body is decoded whatever the code is, so a body that
     * does not parse as SearchResult ends in finish(false) through the catch.
     */
    override fun onResponse(call: Call, response: Response) {
        Logger.d("request daigaku query done")
        val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

        val jsonAdapter = moshi.adapter<SearchResult>(SearchResult::class.java)
        val json = response.body?.string()
        try {
                this.searchResult = SearchResult()
                // A JSON null body makes fromJson return null and !! throw, which the catch treats
                // like malformed JSON.
                this.searchResult = jsonAdapter.fromJson(json)!!
        } catch (ex: Exception) {
                Logger.e(ex, "Moshi Json Adapter failed")
                finish(false);
                return;
        }
        finish(true);
    }

    private fun setDaigakuQueryParams(urlBuilder: HttpUrl.Builder?, queryParams: DaigakuQueryParams) {

            // A non-blank q sends only q, sort and order; every range and list filter is skipped
            // in that case, even if set.
            if (!queryParams.q.isBlank()) {
                    urlBuilder?.addQueryParameter("q", queryParams.q)
            }
            else {

                // Each parameter of a pair is added only when non-blank, so either member of a
                // pair can be sent without the other.
                if(!queryParams.dtf.isBlank()) urlBuilder?.addQueryParameter("dtf",queryParams.dtf)
                if(!queryParams.dtt.isBlank()) urlBuilder?.addQueryParameter("dtt",queryParams.dtt)

                if(!queryParams.edf.isBlank()) urlBuilder?.addQueryParameter("edf",queryParams.edf)
                if(!queryParams.edt.isBlank()) urlBuilder?.addQueryParameter("edt",queryParams.edt)

                if(!queryParams.ef.isBlank()) urlBuilder?.addQueryParameter("ef",queryParams.ef)
                if(!queryParams.et.isBlank()) urlBuilder?.addQueryParameter("et",queryParams.et)

                if(!queryParams.hf.isBlank()) urlBuilder?.addQueryParameter("hf",queryParams.hf)
                if(!queryParams.ht.isBlank()) urlBuilder?.addQueryParameter("ht",queryParams.ht)

                if(!queryParams.gf.isBlank()) urlBuilder?.addQueryParameter("gf",queryParams.gf)
                if(!queryParams.gt.isBlank()) urlBuilder?.addQueryParameter("gt",queryParams.gt)

                if(!queryParams.ocf.isBlank()) urlBuilder?.addQueryParameter("ocf",queryParams.ocf)
                if(!queryParams.oct.isBlank()) urlBuilder?.addQueryParameter("oct",queryParams.oct)

                if(!queryParams.nk_type.isBlank()) urlBuilder?.addQueryParameter("nk_type",queryParams.nk_type)

                // nk1, nk2, st and sh are joined with a bare comma: the loop appends a comma after
                // every element but the last, so ["a","b","c"] gives "a,b,c". A null or empty list
                // sends nothing.
                if(!queryParams.nk1.isNullOrEmpty()) {
                    var nk1 = ""
                    for (i in 0 until queryParams.nk1.size) {
                        if (i<queryParams.nk1.size-1) {
                            nk1 = "${nk1+queryParams.nk1.get(i)},"
                        }else{
                            nk1 = "${nk1+queryParams.nk1.get(i)}"
                        }
                    }
                    urlBuilder?.addQueryParameter("nk1",nk1)
                }

                if(!queryParams.nk2.isNullOrEmpty()) {
                    var nk2 = ""
                    for (i in 0 until queryParams.nk2.size) {
                        if (i<queryParams.nk2.size-1) {
                            nk2 = "${nk2+queryParams.nk2.get(i)},"
                        }else{
                            nk2= "${nk2+queryParams.nk2.get(i)}"
                        }
                    }
                    urlBuilder?.addQueryParameter("nk2", nk2)
                }

                if(!queryParams.sk.isNullOrEmpty()) {
                        // joinToString uses its default separator ", ", so ["a","b"] becomes "a,
                        // b" with a space, unlike the hand-built lists. addQueryParameter then
                        // encodes the whole value.
                        urlBuilder?.addQueryParameter("sk",queryParams.sk.joinToString())
                }

                if(!queryParams.pc.isNullOrEmpty()) {
                        urlBuilder?.addQueryParameter("pc",queryParams.pc.joinToString())
                }

                if(!queryParams.kt.isNullOrEmpty()) {
                        urlBuilder?.addQueryParameter("kt",queryParams.kt.joinToString())
                }

                if(!queryParams.lc.isNullOrEmpty()) {
                        urlBuilder?.addQueryParameter("lc",queryParams.lc.joinToString())
                }

                if(!queryParams.op.isNullOrEmpty()) {
                        urlBuilder?.addQueryParameter("op",queryParams.op.joinToString())
                }

                if(!queryParams.st.isNullOrEmpty()) {
                    var st = ""
                    for (i in 0 until queryParams.st.size) {
                        if (i<queryParams.st.size-1) {
                            st = "${st+queryParams.st.get(i)},"
                        }else{
                            st= "${st+queryParams.st.get(i)}"
                        }
                    }
                    urlBuilder?.addQueryParameter("st",st)
                }

                if(!queryParams.sh.isNullOrEmpty()) {
                    var sh = ""
                    for (i in 0 until queryParams.sh.size) {
                        if (i<queryParams.sh.size-1) {
                            sh = "${sh+queryParams.sh.get(i)},"
                        }else{
                            sh= "$sh"+queryParams.sh.get(i)
                        }
                    }
                    urlBuilder?.addQueryParameter("sh",sh)
                }

                if(!queryParams.ap.isNullOrEmpty()) {
                        urlBuilder?.addQueryParameter("ap",queryParams.ap.joinToString())
                }
            }
            // Appended on both branches, after any filters.
            urlBuilder?.addQueryParameter("sort",queryParams.sort)
            urlBuilder?.addQueryParameter("order",queryParams.order.toString())
    }
}
