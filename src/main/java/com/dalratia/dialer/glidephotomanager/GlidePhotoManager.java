package com.dalratia.dialer.glidephotomanager;

/**
 * Loads contact photos with Glide. The call-log menu hands it on to the action sheet, which shows no photo.
 */
public interface GlidePhotoManager {
}
