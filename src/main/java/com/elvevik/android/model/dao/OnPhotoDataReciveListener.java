/*
 * Receives the outcomes of photo changes: each callback gets a Boolean result plus the photo set
 * and, for album membership changes, the target or source album.
 */
package com.elvevik.android.model.dao;

import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;

import java.util.HashSet;
import java.util.LinkedHashSet;

public interface OnPhotoDataReciveListener {

    public void onDeletePhotos(Boolean result, LinkedHashSet<Photo> photos);

    public void onInsertPhotoInAlbum(Boolean result, HashSet<Photo> selectedPhotos, Album toAlbum);

    public void onRemovePhotoFromAlbum(Boolean result, HashSet<Photo> selectedPhotos, Album fromAlbum);

}
