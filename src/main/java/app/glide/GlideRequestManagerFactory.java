/*
 * Supplies Glide with request managers of the GlideRequests type, passing along every argument
 * Glide gives unchanged.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.dalratia.dialer.glide.GlideRequests;

import androidx.annotation.NonNull;

public final class GlideRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {

    @NonNull
    public RequestManager build(@NonNull final Glide glide, @NonNull final Lifecycle lifecycle, @NonNull final RequestManagerTreeNode requestManagerTreeNode, @NonNull final Context context) {
        // A new manager is built on each call; the factory has no fields, so nothing is kept
        // between builds.
        return new GlideRequests(glide, lifecycle, requestManagerTreeNode, context);
    }
}
