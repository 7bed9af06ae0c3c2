/*
 * Shows version notes as HTML in a web view, with a button that opens a feedback page in
 * WebActivity.
 */
package nl.tortatia.android.activities

import android.os.Bundle
import android.widget.Button
import android.webkit.WebView
import nl.tortatia.android.R

class VersionInfoActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_version_info)
        setHomeAsUpEnabled(true)
        setTitle(R.string.version_info)

        // The base and history URLs are null, and the HTML comes from a string resource decoded as
        // UTF-8.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
            null,
            getString(R.string.version_info_text),
            "text/html",
            "utf-8",
            null
        )
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        findViewById<Button>(R.id.btnShareOpinion).setOnClickListener {
            WebActivity.start(this, "https://www.rides.example/mijn-mening")
        }
    }
}
