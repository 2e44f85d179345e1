/*
 * Hosts a WebView that shows a live board from a bundled HTML shell, with the theme color,
 * paddings and fade filled in, and pushes content into it by calling the page's board.render with
 * a JSON payload. The WebView is locked down: network, file and storage access are off, only the
 * first data: main-frame document is served, and navigation, dialogs, permissions and auth or
 * certificate requests are refused or cancelled. A render call made before the page finishes
 * loading is parked, only the latest one is kept, and onPageFinished runs it. After release() or a
 * lost renderer, destroyed is set and render does nothing; a lost renderer also calls onGone so
 * the owner can drop this view.
 */
package com.dalratia.app.ui.live

import logging.Logger2
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.http.SslError
import android.os.Message
import android.os.SystemClock
import android.util.Base64
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.security.SecureRandom
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
internal class LiveBoardView(
    context: Context,
    color: Int,
    padStartPx: Int,
    padEndPx: Int,
    fadePx: Int,
    private val onGone: () -> Unit,
) : FrameLayout(context) {

    /**
     * Baseline for the load and first-paint timings logged later.
     */
    private val createdAtMillis = SystemClock.elapsedRealtime()
    private val webView = run {
        val before = SystemClock.elapsedRealtime()
        WebView(context).also {
            Logger2.debug("[LiveUI] web create=%d", SystemClock.elapsedRealtime() - before)
        }
    }
    /**
     * Set once by onPageFinished; until then render parks its script in pendingRender instead of
     * evaluating it.
     */
    private var pageLoaded = false

    // Only the first main-frame data: document (the shell itself) is let through.
    @Volatile
    private var mainFrameAllowed = false
    /**
     * First paint is measured at most once per view.
     */
    private var firstPaintRequested = false
    private var destroyed = false
    /**
     * Holds the script and whether it carried bright content; a newer render before load replaces
     * the older one.
     */
    private var pendingRender: Pair<String, Boolean>? = null

    init {
        configureWebView(webView)
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val density = resources.displayMetrics.density
        // Pixel values are divided by density and rounded, so padStartPx 44 at density 2.75
        // becomes 16. For an opaque color, FG gets alpha 1.00 and GLOW gets 0.28.
        val html = loadShellHtml(context)
            .replace("{{NONCE}}", newNonce())
            .replace("{{FG}}", toRgbaString(color, 1f))
            .replace("{{GLOW}}", toRgbaString(color, 0.2784314f))
            .replace("{{PAD_START}}", (padStartPx / density).roundToInt().toString())
            .replace("{{PAD_END}}", (padEndPx / density).roundToInt().toString())
            .replace("{{FADE}}", (fadePx / density).roundToInt().toString())
        // The document comes from this string, and BASE_URL gives it an https origin; any
        // subresource the page asks for is answered with an empty 204 by shouldInterceptRequest.
        webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null)
    }

    /**
     * Sets destroyed first so later render calls and a late onPageFinished return early; the
     * WebView cannot be used after destroy().
     */
    fun release() {
        destroyed = true
        pendingRender = null
        removeView(webView)
        webView.destroy()
    }

    private fun configureWebView(view: WebView) {
        // Transparent background lets the parent show through until the page paints.
        view.setBackgroundColor(0)
        view.isVerticalScrollBarEnabled = false
        view.isHorizontalScrollBarEnabled = false
        view.overScrollMode = View.OVER_SCROLL_NEVER
        view.isLongClickable = false
        // Consuming long clicks keeps text selection and context menus from appearing.
        view.setOnLongClickListener { true }
        view.isHapticFeedbackEnabled = false
        view.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)
            allowFileAccess = false
            allowContentAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            blockNetworkLoads = true
            blockNetworkImage = true
            loadsImagesAutomatically = false
            domStorageEnabled = false
            databaseEnabled = false
            setGeolocationEnabled(false)
            mediaPlaybackRequiresUserGesture = true
            saveFormData = false
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Follows the system font scale; for example, fontScale 1.15 gives textZoom 115.
            textZoom = (resources.configuration.fontScale * 100).roundToInt()
            safeBrowsingEnabled = false
        }
        view.webViewClient = BoardWebViewClient()
        view.webChromeClient = BoardChromeClient()
    }

    /**
     * Both HTML strings are sanitized before they go into the payload; a null bright or past is
     * sent as JSON null so the page can tell absent from empty.
     */
    fun render(bright: Pair<String, String>?, past: List<String>?, moved: Boolean, animate: Boolean) {
        if (destroyed) return
        val call = JSONObject()
            .put(
                "bright",
                bright?.let { JSONObject().put("kind", it.first).put("html", HtmlSanitizer.sanitize(it.second)) }
                    ?: JSONObject.NULL,
            )
            .put(
                "past",
                past?.map { JSONObject().put("html", HtmlSanitizer.sanitize(it)) }
                    ?.let { JSONArray(it) } ?: JSONObject.NULL,
            )
            .put("moved", moved)
            .put("animate", animate)
        // The JSON text is valid as a JS object literal; the window.board guard turns the call
        // into a no-op if the shell did not define board.
        val script = "window.board&&board.render($call)"
        if (!pageLoaded) {
            pendingRender = script to (bright != null)
            return
        }
        evaluateScript(script, bright != null)
    }

    /**
     * The paint callback is only requested for a render with bright content, so an empty board is
     * not counted as first paint.
     */
    private fun evaluateScript(script: String, measurePaint: Boolean) {
        webView.evaluateJavascript(script, null)
        if (measurePaint && !firstPaintRequested) {
            firstPaintRequested = true
            // Fires once the content drawn after this point is on screen; the delay is measured
            // from construction.
            webView.postVisualStateCallback(1L, object : WebView.VisualStateCallback() {
                override fun onComplete(requestId: Long) {
                    Logger2.debug("[LiveUI] web firstPaint=%d", SystemClock.elapsedRealtime() - createdAtMillis)
                }
            })
        }
    }

    private inner class BoardWebViewClient : WebViewClient() {
        /**
         * Returning true cancels every navigation, so the page can never leave the shell.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            Logger2.warn("[LiveUI] web navigation refused")
            return true
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = true

        override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
            // Form data is never sent again.
            dontResend.sendToTarget()
        }

        override fun onPageFinished(view: WebView, url: String?) {
            // onPageFinished can fire more than once; only the first call flushes the parked
            // render.
            if (destroyed || pageLoaded) return
            pageLoaded = true
            Logger2.debug("[LiveUI] web loaded=%d", SystemClock.elapsedRealtime() - createdAtMillis)
            val pending = pendingRender
            if (pending != null) {
                pendingRender = null
                evaluateScript(pending.first, pending.second)
            }
        }

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            // Returning null lets the WebView load the shell normally. Any other request,
            // including a second main-frame load, gets an empty 204 response.
            return if (request.isForMainFrame && request.url.scheme == "data" && !mainFrameAllowed) {
                mainFrameAllowed = true
                null
            } else {
                Logger2.warn("[LiveUI] web request refused %s", "")
                WebResourceResponse(
                    "text/plain",
                    "utf-8",
                    HttpURLConnection.HTTP_NO_CONTENT,
                    "No Content",
                    emptyMap(),
                    ByteArrayInputStream(ByteArray(0)),
                )
            }
        }

        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String?, realm: String?) {
            handler.cancel()
        }

        override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
            request.cancel()
        }

        @SuppressLint("WebViewClientOnReceivedSslError")
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }

        /**
         * Returning true keeps the app process alive after the renderer is lost. This WebView is
         * now unusable, so it is marked destroyed and the owner is told through onGone.
         */
        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            Logger2.warn("[LiveUI] web renderer gone crashed=%s", detail.didCrash())
            destroyed = true
            onGone()
            return true
        }
    }

    // Rejects every dialog/popup/window so a renderer message can never raise UI.
    private class BoardChromeClient : WebChromeClient() {
        /**
         * Cancelling and returning true tells the WebView the dialog was handled, so nothing is
         * shown and the script sees a dismissal.
         */
        private fun cancelDialog(result: JsResult): Boolean {
            result.cancel()
            return true
        }

        override fun onJsAlert(view: WebView, url: String?, message: String?, result: JsResult): Boolean = cancelDialog(result)

        override fun onJsConfirm(view: WebView, url: String?, message: String?, result: JsResult): Boolean = cancelDialog(result)

        override fun onJsBeforeUnload(view: WebView, url: String?, message: String?, result: JsResult): Boolean = cancelDialog(result)

        override fun onJsPrompt(
            view: WebView,
            url: String?,
            message: String?,
            defaultValue: String?,
            result: JsPromptResult,
        ): Boolean {
            result.cancel()
            return true
        }

        /**
         * Console output from the page is swallowed.
         */
        override fun onConsoleMessage(message: ConsoleMessage): Boolean = true

        /**
         * False means no new window is ever created.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean = false

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
            // Denies the request, and retain false means the denial is not remembered.
            callback.invoke(origin, false, false)
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            request.deny()
        }
    }

    private companion object {
        /**
         * The .invalid top-level domain is reserved and never resolves.
         */
        const val BASE_URL = "https://board.invalid/"
        const val SHELL_PATH = "live/board_shell.html"
        const val FALLBACK_CODE = 71

        /**
         * The shell is read once per process and shared by all instances. Two views created at the
         * same time may both read the asset; each stores the same text.
         */
        @Volatile
        private var cachedShellHtml: String? = null

        private fun toRgbaString(color: Int, alphaFactor: Float): String {
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            // Multiplies the color's own alpha by the factor. For example, alpha 128 with factor 1
            // gives 0.50. Locale.ROOT keeps the decimal point from becoming a comma.
            val alpha = "%.2f".format(Locale.ROOT, Color.alpha(color) / 255f * alphaFactor)
            return "rgba($red, $green, $blue, $alpha)"
        }

        /**
         * 16 random bytes encode to 22 URL-safe characters without padding. A fresh value is made
         * for each view and fills the shell's {{NONCE}} slot.
         */
        private fun newNonce(): String {
            val bytes = ByteArray(16)
            SecureRandom().nextBytes(bytes)
            return Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        }

        private fun loadShellHtml(context: Context): String {
            cachedShellHtml?.let { return it }
            // Reads the whole asset as UTF-8 text and closes the stream.
            val html = context.assets.open(SHELL_PATH).bufferedReader().use { it.readText() }
            cachedShellHtml = html
            return html
        }
    }

}
