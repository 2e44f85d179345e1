package com.dalratia.dialer.lettertile;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.telecom.TelecomManager;

/**
 * A contact avatar with no photo: one letter, white, on a coloured circle or square.
 */
public class LetterTileDrawable extends Drawable {
    /** Tile colours for contacts; the same identifier always gets the same one. */
    public static final int[] TILE_COLORS = {
        0xFF1E88E5, 0xFF43A047, 0xFFF4511E, 0xFF8E24AA, 0xFF00ACC1, 0xFFC0CA33, 0xFF5D4037, 0xFF3949AB
    };
    public static final int DEFAULT_COLOR = 0xFF757575;

    /** Contact types (the contactType of a ContactPhotoManager.DefaultImageRequest). */
    public static final int TYPE_PERSON = 1;
    public static final int TYPE_BUSINESS = 2;
    public static final int TYPE_VOICEMAIL = 3;
    /** A number withheld or unknown: no one to name. */
    public static final int TYPE_GENERIC_AVATAR = 4;
    public static final int TYPE_SPAM = 5;
    public static final int TYPE_CONFERENCE = 6;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect textBounds = new Rect();
    public final char[] letterChars = new char[1];
    public Character letter;
    public int color = DEFAULT_COLOR;
    public boolean isCircular;

    public LetterTileDrawable(Resources resources) {
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The colour of an identifier (a lookup key, number or name); null gets the default colour. */
    public static int colorFor(String identifier) {
        return identifier == null ? DEFAULT_COLOR
                : TILE_COLORS[Math.floorMod(identifier.hashCode(), TILE_COLORS.length)];
    }

    /** The contact type of a number from its flags; voicemail, then spam, then business win over the rest. */
    public static int getContactTypeFromPrimitives(boolean isVoicemail, boolean isSpam, boolean isBusiness,
            int numberPresentation, boolean isConference) {
        if (isVoicemail) {
            return TYPE_VOICEMAIL;
        } else if (isSpam) {
            return TYPE_SPAM;
        } else if (isBusiness) {
            return TYPE_BUSINESS;
        } else if (numberPresentation != TelecomManager.PRESENTATION_ALLOWED) {
            return TYPE_GENERIC_AVATAR;
        } else if (isConference) {
            return TYPE_CONFERENCE;
        }
        return TYPE_PERSON;
    }

    public void setIsCircular(boolean isCircular) {
        this.isCircular = isCircular;
        invalidateSelf();
    }

    /** A null letter draws the tile alone. */
    public void setLetter(Character letter) {
        this.letter = letter == null ? null : Character.toUpperCase(letter);
        invalidateSelf();
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        if (isCircular) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                    Math.min(bounds.width(), bounds.height()) / 2f, paint);
        } else {
            canvas.drawRect(bounds, paint);
        }
        if (letter != null) {
            letterChars[0] = letter;
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(alpha);
            paint.setTextSize(Math.min(bounds.width(), bounds.height()) * 0.5f);
            paint.getTextBounds(letterChars, 0, 1, textBounds);
            canvas.drawText(letterChars, 0, 1, bounds.exactCenterX(),
                    bounds.exactCenterY() + textBounds.height() / 2f, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
