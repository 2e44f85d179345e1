/*
 * Sets a contact photo, or a default image, on an ImageView, working on the calling thread.
 * loadThumbnail queries one Data row's PHOTO blob and loadPhoto opens a stream on a URI, both
 * through the context's ContentResolver. Each catches and logs a read failure, leaving the bitmap
 * null, and ends in show. show either wraps the bitmap in a rounded drawable or hands the request
 * to the given DefaultImageProvider. getInstance caches one manager over the application context.
 */
package com.dalratia.dialer.contactphoto;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.dalratia.dialer.lettertile.LetterTileDrawable;

import logging.Logger2;

import java.io.InputStream;

/**
 * Puts contact photos into image views: a stored thumbnail by photo id, or a photo by URI. When
 * there is no photo, the DefaultImageProvider of the call draws the default image; the plain
 * loadPhoto draws a letter tile.
 */
public class ContactPhotoManager {

    /**
     * Set by getInstance on its first call; managers made with the public constructor are separate
     * and do not touch it.
     */
    public static ContactPhotoManager instance;
    public final Context context;

    /** What a default image shows: the contact's letter in the colour of its identifier. */
    public static class DefaultImageRequest {
        public final String displayName;
        public final String identifier;
        public final int contactType;
        public final float scale;
        public final float offset;
        public final boolean isCircular;

        public DefaultImageRequest(String displayName, String identifier, int contactType,
                float scale, float offset, boolean isCircular) {
            this.displayName = displayName;
            this.identifier = identifier;
            this.contactType = contactType;
            this.scale = scale;
            this.offset = offset;
            this.isCircular = isCircular;
        }
    }

    /**
     * Called by show only when no bitmap could be read; it receives the extent the loader was
     * given, which is -1 on the thumbnail path.
     */
    public interface DefaultImageProvider {
        void applyDefaultImage(ImageView view, int extent, boolean darkTheme, DefaultImageRequest request);
    }

    /** Draws a letter tile: the first letter of the name, coloured by the identifier (else the name). */
    public static final DefaultImageProvider DEFAULT_AVATAR = (view, extent, darkTheme, request) -> {
        // Uses only displayName, identifier and isCircular from the request; extent, darkTheme and
        // contactType do not change the tile.
        LetterTileDrawable tile = new LetterTileDrawable(view.getResources());
        String name = request.displayName;
        // A letter is shown only if the name starts with one: "alice" gives 'a', which setLetter
        // upper-cases to 'A', while "+1 555" or an empty name gives null and a bare coloured tile.
        tile.setLetter(name != null && !name.isEmpty() && Character.isLetter(name.charAt(0))
                ? name.charAt(0) : null);
        tile.setColor(LetterTileDrawable.colorFor(request.identifier != null ? request.identifier : name));
        tile.setIsCircular(request.isCircular);
        view.setImageDrawable(tile);
    };

    public ContactPhotoManager(Context context) {
        this.context = context;
    }

    public static ContactPhotoManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the shared instance holds no activity alive.
            instance = new ContactPhotoManager(context.getApplicationContext());
        }
        return instance;
    }

    public void loadThumbnail(ImageView view, long photoId, boolean darkTheme, boolean isCircular,
            DefaultImageRequest request, DefaultImageProvider provider) {
        Bitmap bitmap = null;
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO},
                ContactsContract.Data._ID + " = ?", new String[] {String.valueOf(photoId)}, null)) {
            // No matching row, or a null PHOTO column, leaves bitmap null so the default image is
            // drawn; decodeByteArray also returns null for bytes it cannot decode.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                byte[] bytes = cursor.getBlob(0);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (RuntimeException e) {
            Logger2.warn(e, "Contact thumbnail %d could not be read", photoId);
        }
        // Thumbnails have no requested size, so -1 is the extent a provider receives here.
        show(view, bitmap, -1, darkTheme, isCircular, request, provider);
    }

    public void loadPhoto(ImageView view, Uri photoUri, int extent, boolean darkTheme, boolean isCircular,
            DefaultImageRequest request, DefaultImageProvider provider) {
        Bitmap bitmap = null;
        if (photoUri != null) {
            try (InputStream in = context.getContentResolver().openInputStream(photoUri)) {
                // openInputStream throws for a missing or unreadable URI; the catch below logs it
                // and the default image follows.
                bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Logger2.warn(e, "Contact photo %s could not be read", photoUri);
            }
        }
        show(view, bitmap, extent, darkTheme, isCircular, request, provider);
    }

    public void loadPhoto(ImageView view, Uri photoUri, int extent, boolean darkTheme, boolean isCircular,
            DefaultImageRequest request) {
        loadPhoto(view, photoUri, extent, darkTheme, isCircular, request, DEFAULT_AVATAR);
    }

    public final void show(ImageView view, Bitmap bitmap, int extent, boolean darkTheme, boolean isCircular,
            DefaultImageRequest request, DefaultImageProvider provider) {
        // extent and darkTheme only reach the provider; a real photo is drawn at the view's size,
        // circular or square per isCircular.
        if (bitmap == null) {
            provider.applyDefaultImage(view, extent, darkTheme, request);
            return;
        }
        RoundedBitmapDrawable photo = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
        photo.setCircular(isCircular);
        view.setImageDrawable(photo);
    }
}
