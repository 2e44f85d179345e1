package app.dialer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;

import analytics.ContactList;
import logging.Logger2;

import com.dalratia.dialer.contactphoto.ContactPhotoManager;
import com.dalratia.dialer.lettertile.LetterTileDrawable;

/**
 * Picks an image for a frequents entry in this order: colored AI letter tile, stored thumbnail,
 * directory photo URI, plain letter tile.
 */
public class ContactPhotoLoader {
    public static final String TAG = "ContactPhotoLoader";
    public final ContactPhotoManager photoManager;

    // Provider that clears the view instead of applying a default image, so the
    // DefaultImageRequest does not set an image of its own.
    public static final ContactPhotoManager.DefaultImageProvider NO_DEFAULT_IMAGE_PROVIDER =
            new ContactPhotoManager.DefaultImageProvider() {
                @Override
                public void applyDefaultImage(
                        ImageView view,
                        int extent,
                        boolean darkTheme,
                        ContactPhotoManager.DefaultImageRequest request) {
                    // Just clear the view to prevent any images from being set
                    view.setImageDrawable(new ColorDrawable(0));
                }
            };

    public ContactPhotoLoader(Context context) {
        this.photoManager = ContactPhotoManager.getInstance(context);
        Logger2.debug(TAG + " initialized with ContactPhotoManager: " +
                   (photoManager != null ? photoManager.getClass().getSimpleName() : "null"));
    }

    public boolean hasPhotoManager() {
        return photoManager != null;
    }

    public void loadContactPhoto(ImageView imageView, ContactList.ContactEntry entry, String name) {
        Logger2.debug("=== Loading photo for: " + name + " ===");
        Logger2.debug("Contact details - photoId: " + entry.getPhotoId() +
                   ", photoUri: " + entry.getPhotoUri() +
                   ", lookupKey: " + entry.getLookupKey());

        // AI assistant tiles with a brand color get a deterministic letter-on-color tile
        // instead of a looked-up contact photo.
        Character letter = AiTileGating.getLetterForNumber(entry.getPhoneNumber());
        Integer bgColor = AiTileGating.colorForNumber(entry.getPhoneNumber());
        // Both must be present, which holds only for CHATGPT_NUMBER; GROK_NUMBER has a letter
        // without a color and continues below.
        if (letter != null && bgColor != null) {
            com.dalratia.dialer.lettertile.LetterTileDrawable tile =
                    new com.dalratia.dialer.lettertile.LetterTileDrawable(imageView.getResources());
            tile.setIsCircular(true);
            tile.setLetter(letter);
            tile.setColor(bgColor);
            imageView.setImageDrawable(tile);
            return;
        }

        String identifier = entry.getLookupKey();
        String displayName = name;
        
        // If we have an AI tile letter, use that as a fallback
        if (letter != null) {
            // The letter and phone number replace the contact name and lookup key in the default
            // request, so the fallback tile shows that letter.
            displayName = letter.toString();
            identifier = entry.getPhoneNumber();
        }
        
        ContactPhotoManager.DefaultImageRequest defaultImageRequest =
            new ContactPhotoManager.DefaultImageRequest(displayName, identifier, LetterTileDrawable.TYPE_PERSON, 1.0f, 0.0f, true);
        
        // A positive photoId takes precedence over any photoUri.
        if (entry.getPhotoId() > 0) {
            // Use thumbnail loading for contacts with photoId
            Logger2.debug("Loading thumbnail with photoId: " + entry.getPhotoId());
            // NO_DEFAULT_IMAGE_PROVIDER blanks the view instead of drawing a default when no photo
            // is applied.
            photoManager.loadThumbnail(imageView, entry.getPhotoId(), true,
                    true, defaultImageRequest, NO_DEFAULT_IMAGE_PROVIDER);
        } else if (entry.getPhotoUri() != null && !entry.getPhotoUri().isEmpty()) {
            // Use regular photo loading for directory contacts with photo URI
            try {
                Uri photoUri = Uri.parse(entry.getPhotoUri());
                Logger2.debug("Loading directory photo with URI: " + photoUri);
                photoManager.loadPhoto(imageView, photoUri, -1, true,
                        true, defaultImageRequest, NO_DEFAULT_IMAGE_PROVIDER);
            } catch (Exception e) {
                // The catch also covers failures thrown by loadPhoto, not only by Uri.parse; both
                // fall back to the letter tile.
                Logger2.error("Failed to parse photo URI: " + entry.getPhotoUri(), e);
                loadLetterTile(imageView, defaultImageRequest);
            }
        } else {
            // No photo available, show letter tile
            Logger2.debug("No photo data available, using letter tile for: " + name);
            loadLetterTile(imageView, defaultImageRequest);
        }
    }

    public final void loadLetterTile(ImageView imageView, ContactPhotoManager.DefaultImageRequest defaultImageRequest) {
        Logger2.debug("Loading letter tile for: " + defaultImageRequest.displayName);
        // Unlike the photo paths, this passes a null URI and no NO_DEFAULT_IMAGE_PROVIDER, so the
        // view is not blanked by that provider.
        photoManager.loadPhoto(imageView, null, 96, false, true, defaultImageRequest);
    }
}
