/*
 * Receives the outcomes of album changes: each callback carries a success flag plus the album, or
 * the tag text, that the operation concerned.
 */
package com.elvevik.android.model.dao;

import com.elvevik.android.model.entity.Album;

public interface OnAlbumDataReciveListener {

    public void onUpdateAlbum(boolean b, Album album);

    public void onMergeAlum(boolean b, Album mergeInto);

    public void onDeleteAlbum(boolean b, Album album);

    public void onCreateAlbum(boolean b, Album album);

    public void OnTagAdded(boolean b, String tag);

    public void OnTagRemoved(boolean b, String tag);

}
