/*
 * Holds the building blocks for laying out album photos on a grid. These are a static table of
 * candidate photo regions, each a cell size tagged with a size category and an orientation, and a
 * rule that maps a photo's rating to one of those categories. The table is filled once when the
 * class loads and is shared by every caller. PhotoCategory links a photo's rating to the region
 * entries that carry the same category.
 */
package com.elvevik.android.utils;

import com.elvevik.android.commons.AlbumPage;
import com.elvevik.android.commons.Size;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.model.entity.Photo.OrientationAspectRatio;

import java.util.ArrayList;

public class AlbumLayoutHelper {

    static final int GRID_CELLS_VERTICAL = 4;
    static final int GRID_CELLS_HORIZONTAL = 7;

    /**
     * Mutable holder for one candidate region: its size category, its orientation and its grid
     * extent as a Size.
     */
    public static class PhotoRegion {
        private PhotoCategory category;
        private OrientationAspectRatio orientation;
        private Size dimension;
        public PhotoRegion(PhotoCategory category, OrientationAspectRatio orientation, Size dimension) {
            this.category = category;
            this.orientation = orientation;
            this.dimension = dimension;
        }
        public PhotoCategory getCategory() {
            return category;
        }
        public void setCategory(PhotoCategory category) {
            this.category = category;
        }
        public OrientationAspectRatio getOrientation() {
            return orientation;
        }
        public void setPossibleOrientations(OrientationAspectRatio possibleOrientations) {
            this.orientation = possibleOrientations;
        }
        public Size getDimension() {
            return dimension;
        }
        public void setDimension(Size dimension) {
            this.dimension = dimension;
        }
    }

    /**
     * Ordered from small to large; getPhotoCategory picks one of these from a photo's rating.
     */
    private enum PhotoCategory {
        pcSmall, pcMedium, pcLarge
    }

    private static ArrayList<PhotoRegion> possibleRegions;
    static {
        possibleRegions = new ArrayList<PhotoRegion>();

        possibleRegions.add(new PhotoRegion(PhotoCategory.pcSmall, OrientationAspectRatio.orHorizontal, new Size(2, 1)));
        possibleRegions.add(new PhotoRegion(PhotoCategory.pcSmall, OrientationAspectRatio.orVertical, new Size(1, 2)));

        possibleRegions.add(new PhotoRegion(PhotoCategory.pcSmall, OrientationAspectRatio.orHorizontal, new Size(2, 2)));
        possibleRegions.add(new PhotoRegion(PhotoCategory.pcSmall, OrientationAspectRatio.orVertical, new Size(2, 2)));

        possibleRegions.add(new PhotoRegion(PhotoCategory.pcSmall, OrientationAspectRatio.orHorizontal, new Size(1, 1)));
        possibleRegions.add(new PhotoRegion(PhotoCategory.pcSmall, OrientationAspectRatio.orVertical, new Size(1, 1)));

        possibleRegions.add(new PhotoRegion(PhotoCategory.pcMedium, OrientationAspectRatio.orVertical, new Size(2, 3)));
        possibleRegions.add(new PhotoRegion(PhotoCategory.pcMedium, OrientationAspectRatio.orHorizontal, new Size(3, 2)));
        possibleRegions.add(new PhotoRegion(PhotoCategory.pcMedium, OrientationAspectRatio.orVertical, new Size(2, 4)));
        possibleRegions.add(new PhotoRegion(PhotoCategory.pcMedium, OrientationAspectRatio.orHorizontal, new Size(4, 2)));

        possibleRegions.add(new PhotoRegion(PhotoCategory.pcLarge, OrientationAspectRatio.orVertical, new Size(3, 4)));
        possibleRegions.add(new PhotoRegion(PhotoCategory.pcLarge, OrientationAspectRatio.orHorizontal, new Size(4, 3)));

        possibleRegions.add(new PhotoRegion(PhotoCategory.pcLarge, OrientationAspectRatio.orHorizontal, new Size(3, 3)));
        possibleRegions.add(new PhotoRegion(PhotoCategory.pcLarge, OrientationAspectRatio.orVertical, new Size(3, 3)));

        possibleRegions.add(new PhotoRegion(PhotoCategory.pcLarge, OrientationAspectRatio.orHorizontal, new Size(4, 4)));
        possibleRegions.add(new PhotoRegion(PhotoCategory.pcLarge, OrientationAspectRatio.orVertical, new Size(4, 4)));


    }

    /**
     * Starts at large and narrows: a rating of 8 or more stays large, and a rating from 4 up to
     * below 8 becomes medium. Below 4 the second test overrides the first, so a rating of 3 passes
     * through medium and ends as small.
     */
    private static PhotoCategory getPhotoCategory(Photo photo) {
        PhotoCategory result = PhotoCategory.pcLarge;
        if(photo.getRating() < 8) {
            result = PhotoCategory.pcMedium;
        }
        if(photo.getRating() < 4) {
            result = PhotoCategory.pcSmall;
        }

        return result;
    }

    ArrayList<AlbumPage> getAlbumPagesLayout(Album album, int pageWidth, int pageHeight, int maxRowsPerPage) {
        return new ArrayList<>();
    }
}
