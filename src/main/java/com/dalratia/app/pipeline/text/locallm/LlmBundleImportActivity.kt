package com.dalratia.app.pipeline.text.locallm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.dalratia.app.R

/**
 * Lets the user pick the downloaded model bundle (a `.zip`) and imports it with BundleImporter off
 * the main thread; a bundle that does not match LocalLlmBundleSpec is refused. Started by the offline
 * card's import action.
 */
class LlmBundleImportActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/zip")
            startActivityForResult(pick, REQUEST_PICK_BUNDLE)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != REQUEST_PICK_BUNDLE || resultCode != RESULT_OK || uri == null) {
            finish()
            return
        }
        Thread {
            val ok = BundleImporter(applicationContext).importBundle(uri)
            runOnUiThread {
                LocalLlmManager.get(this).onBundleImported(ok)
                Toast.makeText(
                    this,
                    if (ok) R.string.llm_bundle_import_done else R.string.llm_bundle_import_failed,
                    Toast.LENGTH_LONG,
                ).show()
                finish()
            }
        }.start()
    }

    companion object {
        private const val REQUEST_PICK_BUNDLE = 1
    }
}
