/*
 * Declares the data access contract for albums, photos, tags and dates. Query methods return
 * collections, entities or counts directly. Album and photo change methods instead take an
 * OnAlbumDataReciveListener or OnPhotoDataReciveListener, whose callbacks carry a success flag and
 * the affected objects. Instances registered as AlbumPhotoDataDaoListener are a separate channel
 * that receives a parameterless onDataChanged notice.
 */
package com.elvevik.android.model.dao;

import android.net.Uri;

import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.model.entity.Tag;
import com.elvevik.android.model.entity.Year;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

public interface AlbumPhotoDataDao {


    public ArrayList<Photo> getPhotosFromIds(LinkedHashSet<Integer> selectedIds);

    /**
     * The listener's onDeletePhotos takes the same LinkedHashSet type, pairing the result with the
     * photos.
     */
    public void deletePhotos(OnPhotoDataReciveListener listener, LinkedHashSet<Photo> selectedPhotos);

    public void updateAlbum(OnAlbumDataReciveListener listener, Album album);

    public void createAlbum(OnAlbumDataReciveListener listener, Album album);

    public void deleteAlbum(OnAlbumDataReciveListener listener, Album album);

    public void insertPhotoInAlbum(OnPhotoDataReciveListener listener, HashSet<Photo> selectedPhotos, Album toAlbum);

    public void removePhotoFromAlbum(OnPhotoDataReciveListener listener, HashSet<Photo> selectedPhotos, Album fromAlbum);

    /**
     * Corresponds to onMergeAlum, whose callback names the album merged into.
     */
    public void mergeAlbums(OnAlbumDataReciveListener listener, HashSet<Album> selectedAlbums);

    public Album getLastModifiedAlbum();

    public Photo getPhotoById(int photoId);

    public void getNewData();

    public ArrayList<Uri> getPhotosUrisFromAlbum(Album al);

    /**
     * Pairs with removeListener; registered listeners are the receivers of onDataChanged.
     */
    public void registerListener(AlbumPhotoDataDaoListener albumPhotosDataSourceListener);

    public void removeListener(AlbumPhotoDataDaoListener albumPhotosDataSourceListener);

    public ArrayList<Photo> getAllOrderedPhotosInArray();

    public TreeSet<Photo> getOrderedPhotosInTree();

    public TreeSet<Album> getOrderedAlbumsInTree();


    public ArrayList<Album> getAllOrderedAlbumsInArray();

    public void close();

    public Album getRecentAlbum();

    public Album getAlbumById(int albumId);

    public ArrayList<Uri> getPhotosUris(LinkedHashSet<Photo> photos);

    public ArrayList<String> getPhotosFilePhats(LinkedHashSet<Photo> photos);

    public int getNumberOfAlbums();

    public int getNumberOfPhotos();

    public int getNumberOfTags();

    public ArrayList<Year> getAllAllDates();

    public ArrayList<Tag> getAllTags();

    public void setTagsToAlbums(OnAlbumDataReciveListener listener, HashSet<Album> selectedAlbums, Tag tagToAdd);

    public void removeTagFromAlbums(OnAlbumDataReciveListener listener, HashSet<Album> selectedAlbums, Tag tag);

    /**
     * The dates and albums filters are sets of Integer keys, while tags are filtered by Tag
     * objects.
     */
    public ArrayList<Album> filterAlbums(HashSet<Integer> dates, HashSet<Integer> albums, HashSet<Tag> tags);

    public void checkAlbumsForRenaming(List<Album> selectedAlbums);
}
