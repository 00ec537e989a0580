// Stand-in for play-services-oss-licenses' menu: lists the libraries named in res/raw/third_party_license_metadata and shows each one's text from res/raw/third_party_licenses (the files its Gradle plugin writes).
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityTitle?.let { title = it }
        val texts = readRaw("third_party_licenses")
        // Each metadata line is "<byte offset>:<byte length> <library name>".
        val licenses = String(readRaw("third_party_license_metadata")).lines().filter { it.isNotBlank() }.map { line ->
            val (range, name) = line.split(" ", limit = 2)
            val (start, length) = range.split(":").map { it.toInt() }
            name to String(texts, start, length)
        }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, licenses.map { it.first })
        // The text is shown in a dialog. The library opens a separate screen for each license.
        list.setOnItemClickListener { _, _, position, _ ->
            AlertDialog.Builder(this)
                .setTitle(licenses[position].first)
                .setMessage(licenses[position].second)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        setContentView(list)
    }

    private fun readRaw(name: String): ByteArray {
        val id = resources.getIdentifier(name, "raw", packageName)
        return if (id == 0) ByteArray(0) else resources.openRawResource(id).use { it.readBytes() }
    }

    companion object {
        private var activityTitle: String? = null

        @JvmStatic
        fun setActivityTitle(title: String) {
            activityTitle = title
        }
    }
}
