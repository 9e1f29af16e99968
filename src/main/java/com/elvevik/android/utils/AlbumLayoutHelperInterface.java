package com.elvevik.android.utils;

import com.elvevik.android.model.entity.Photo;

import java.util.TreeSet;

/**
 * Photos arrive as a TreeSet, so they are already sorted by its ordering and hold no two entries
 * that compare equal.
 */
public interface AlbumLayoutHelperInterface {

    /**
     * Method that helps to locate photos on one or multiple album pages.
     *
     * @param photos photos that should be located on pages
     * @param scrWidth screen width
     * @param scrHeight screen height
     * @param maxRowsPerPage maximum number of rows per page
     * @param orientation Configuration.ORIENTATION_PORTRAIT or Configuration.ORIENTATION_LANDSCAPE
     * @return ResultFromPhotoRegions
     */
    ResultFromPhotoRegions getPhotoRegionsOnPages(TreeSet<Photo> photos, int scrWidth, int scrHeight, int maxRowsPerPage, int orientation);

}
