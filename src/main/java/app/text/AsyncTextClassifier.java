/*
 * Runs text classification off the main thread and reports back on it. onSummaryReady posts to the
 * main-thread handler. dispatchClassification signals onStarted and queues classifyAndDeliver on a
 * single-thread executor, which builds the message text and asks TextClassificationHelper for a
 * classification and a selection. deliverResult is then posted back to derive the actions, the
 * address and date-time flags and an intent before calling onResult.
 */
package app.text;

import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.textclassifier.TextClassification;
import android.view.textclassifier.TextSelection;

import analytics.StringUtils;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncTextClassifier {
  public final Context context;
  public Executor executor;
  public Handler handler;
  public Callback callback;

  public interface Callback {
    void onStarted();
    void onResult(TextSelection selection, boolean address, boolean datetime, Intent intent,
        String messageText, String summary, List<RemoteAction> actions);
  }

  public AsyncTextClassifier(Context context, Callback callback) {
    // A single worker thread, so queued classifications run one at a time in the order they were
    // submitted.
    this.executor = Executors.newSingleThreadExecutor();
    // Bound to the main looper, so anything posted here runs on the main thread.
    this.handler  = new Handler(Looper.getMainLooper());
    this.context  = context;
    this.callback = callback;
  }

  /**
   * May be called from any thread; because of the post, dispatchClassification and therefore
   * onStarted run on the main thread.
   */
  public void onSummaryReady(final String noteText, final String calleeNumber, final String calleeDisplayName,
                             final String textSummary) {
    // Only textSummary and noteText are used; the callee number and name are ignored.
    handler.post(() -> dispatchClassification(textSummary, noteText));
  }

  public final void dispatchClassification(final String summary, final String noteText) {
    // onStarted is reported before the work is queued, on whatever thread calls this method.
    callback.onStarted();

    executor.execute(() -> classifyAndDeliver(summary, noteText));
  }

  public final void classifyAndDeliver(final String summary, final String noteText) {
    // A fresh helper is made on each call, using the helper's English default locales.
    TextClassificationHelper helper      = new TextClassificationHelper(context);
    final String              messageText;
           TextClassification result;
           TextSelection      selection;

    // A null or empty summary leaves just noteText. Otherwise the two are joined with no
    // separator, e.g. "Call" and "Ann" give "CallAnn".
    messageText = StringUtils.isEmpty(summary)
                  ? noteText
                  : summary + noteText;
    // classify runs suggestSelection itself, so the selection is computed twice: once inside
    // classify and once on the next line.
    result      = helper.classify(messageText);
    // Both values are null when messageText is null or empty.
    selection   = helper.suggestSelection(messageText);

    // Results return to the main thread before any callback sees them.
    handler.post(() -> deliverResult(result, selection, messageText, summary));
  }

  public final void deliverResult(TextClassification result, TextSelection selection,
                             String messageText, String summary)
  {
    // Called outside the null check because getActions returns an empty list for a null result.
    List<RemoteAction> actions = TextClassificationHelper.getActions(context, result);
    boolean address            = false;
    boolean datetime           = false;
    Intent  intent             = null;

    // With no result, the flags stay false and the intent stays null, yet onResult is still
    // called.
    if (result != null) {
      address  = TextClassificationHelper.isAddress(result);
      datetime = TextClassificationHelper.isDateTime(result);
      intent   = TextClassificationHelper.resolveIntent(result, actions);
    }

    callback.onResult(selection, address, datetime, intent, messageText, summary, actions);
  }
}
