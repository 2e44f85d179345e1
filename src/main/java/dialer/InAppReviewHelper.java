/*
 * Wraps the Play in-app review request: requestReviewFlow asks the review manager for review info,
 * and the completion listener stores it through onReviewInfoReceived.
 */
package dialer;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;

public class InAppReviewHelper {
    public Activity activity;

    public InAppReviewHelper(Activity activity) {
        this.activity = activity;
    }

    public Object reviewInfo;
    public Object reviewManager;

    public void launchReviewFlow() {
    }

    public final void onReviewInfoReceived(Task task) {
        if (task.isSuccessful()) {
            this.reviewInfo = task.getResult();
        } else {
            // On failure reviewInfo keeps its previous value and the error is only printed.
            task.getException().printStackTrace();
        }
    }

    public final void requestReviewFlow() {
        // reviewManager must already hold a ReviewManager, because the field is cast without a
        // check.
        Task task = ((ReviewManager) this.reviewManager).requestReviewFlow();
        task.addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                onReviewInfoReceived(task);
            }
        });
    }

    public static void ignoreResult(Task task) {
    }
}
