/*
 * Callback with no arguments for when the DAO's data has changed.
 */
package com.elvevik.android.model.dao;

public interface AlbumPhotoDataDaoListener {

    public void onDataChanged();

}
