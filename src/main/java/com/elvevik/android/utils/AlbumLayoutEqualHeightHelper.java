/*
 * Lays a sorted set of photos out as album pages made of screen-sized rectangular regions.
 * getPhotoRegionsOnPages estimates how many rows the photos fill at an ideal row height, and
 * getLinearPartition splits the photos' aspect ratios into that many contiguous rows with balanced
 * sums. Each row is then sized to span the screen width, and each page's rows are scaled to fill
 * the screen height. FixLastPage reworks a last page with fewer rows than a full one by merging it
 * with the page before it, if any, and laying those photos out again, either recursively with one
 * row fewer or through the fixed templates of layPhotos. Finally every region gets a consecutive
 * position, and the result maps each position to its page index.
 */
package com.elvevik.android.utils;

import android.util.Log;
import android.util.SparseIntArray;

import com.elvevik.android.commons.AlbumPage;
import com.elvevik.android.commons.AlbumPageRegion;
import com.elvevik.android.commons.Rect;
import com.elvevik.android.commons.Size;
import com.elvevik.android.model.dao.impl.DatabaseDataImplementation;
import com.elvevik.android.model.entity.Photo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Keeps no mutable state beyond method locals: the two orientation letters are constant, and
 * FixLastPage re-enters getPhotoRegionsOnPages for three-row layouts.
 */
public class AlbumLayoutEqualHeightHelper implements AlbumLayoutHelperInterface  {

    /**
     * Letters that spell a run of photo orientations, such as "LPP", which canFindCombo and
     * layPhotos compare against fixed combos.
     */
    private final String ORIENTATION_LANDSCAPE = "L";
    private final String ORIENTATION_PORTRAIT = "P";

    /**
     * Returns the pages in display order together with a map from photo position to page index;
     * orientation is used only by FixLastPage to choose its templates.
     */
    @Override public ResultFromPhotoRegions getPhotoRegionsOnPages(TreeSet<Photo> photos, int
            screenWidth, int screenHeight,
                                                                   int numberOfRowsOnScreen, int orientation) {
        ArrayList<AlbumPage> dataFromPhotosToPageRegions = new ArrayList<>();
        SparseIntArray linkerPositionWithPage = new SparseIntArray();

        // The integer division happens before conversion to float, so 1920 / 3 gives 640 and 1000
        // / 3 gives 333.
        float idealHeight = screenHeight/numberOfRowsOnScreen;
        float summedWidth = sumAllPhotosWidthMultAspect(photos, idealHeight);
        // Row count is the total width of all photos at the ideal height divided by the screen
        // width, rounded: a total of 5760 on a 1080-wide screen gives round(5.33) = 5 rows.
        int rows = Math.round(summedWidth/(float)screenWidth);
        // Returning here leaves no pages. FixLastPage must not run on an empty list, since it
        // reads the last element. Photos too narrow to fill a row still get one.
        if(photos.isEmpty()) return new ResultFromPhotoRegions(dataFromPhotosToPageRegions, linkerPositionWithPage);
        if(rows==0) rows = 1;
        Log.d("LayoutOrganizer", "Ideal height: " + idealHeight);
        Log.d("LayoutOrganizer", "Summed width: " + summedWidth);
        Log.d("LayoutOrganizer", "Rows: " + rows);
        // Per row: targetHeight is the height at which the row exactly spans the screen width,
        // targetSlikWidth holds the number of photos in the row as a float, and aspectRatio holds
        // the row's sum of ratios.
        float[] targetHeight = new float[rows];
        float[] targetSlikWidth = new float[rows];
        float[] aspectRatio = new float[rows];
        int[] slikIds = new int[photos.size()];
        String[] slikLocation = new String[photos.size()];

        if(rows>=1) {
            float[] ar_work = getAspectRatiosForPhotos(photos);
            // Scaling by 100 multiplies every value equally, so the balanced split stays the same;
            // only group sizes are read from the result.
            float[] ar_work_100 = new float[ar_work.length];

            for(int i=0; i<ar_work.length; i++)
                ar_work_100[i]=ar_work[i]*100;

            Log.d("LayoutOrganizer", "-- starting Linear Partition");
            // When rows is at least the photo count, the partition returns one group per photo, so
            // there can be fewer groups than rows; rows without a group keep a count, ratio sum
            // and height of 0.
            ArrayList<ArrayList<Float>> groupsArrays = getLinearPartition(ar_work_100, rows);

            Log.d("LayoutOrganizer", "-- ending Linear Partition");

            Log.d("LayoutOrganizer", "Groups: " + groupsArrays.size());

            int slikaSt = 0, vrsticaSt=0;
            int stSlikVTekociVrstici=0;
            float vsotaAR=0;
            boolean prvaVrstica=true;

            //nastavis w&h za slike
            Log.d("LayoutOrganizer", "-- calculating pic w/h and ar");
            // The first pass walks the photos in set order, records id and path by index, and
            // closes a row whenever its photo quota runs out. Closing stores the row's ratio sum
            // and the height screenWidth / sum that makes the row exactly screen-wide: ratios 1.5
            // and 0.75 sum to 2.25, which on 1080 px gives height 480.
            Iterator<Photo> iterator = photos.iterator();
            while (iterator.hasNext() ){

                Photo photo = iterator.next();
                slikIds[slikaSt]=photo.photoId;
                slikLocation[slikaSt]=photo.fileSystemLocation;

                // A count of zero marks the start of a new row; the very first photo only opens
                // row 0, because there is no previous row to close.
                if(stSlikVTekociVrstici<=0) {

                    if(prvaVrstica==false){
                        aspectRatio[vrsticaSt] = vsotaAR;
                        Log.d("LayoutOrganizer", "-- AR sum for row " + vrsticaSt + ": " +vsotaAR);
                        targetHeight[vrsticaSt] = screenWidth / vsotaAR;
                        vsotaAR=0;
                        vrsticaSt++;
                    } else prvaVrstica=false;

                    // The row's quota is the size of the partition group with the same index.
                    stSlikVTekociVrstici = groupsArrays.get(vrsticaSt).size();
                    targetSlikWidth[vrsticaSt] =  stSlikVTekociVrstici;
                    Log.d("LayoutOrganizer", "-- zacetek vrstice -- slik v vrsti: " + stSlikVTekociVrstici);
                }
                Log.d("LayoutOrganizer", "--- nova slika: " + slikaSt + " AR: " + photo.getAspectRatio());
                vsotaAR += photo.getAspectRatio();
                stSlikVTekociVrstici--;
                slikaSt++;
            }
            // The last row is closed after the loop, since no further photo triggers it.
            aspectRatio[vrsticaSt]=vsotaAR;
            Log.d("LayoutOrganizer", "-- AR sum for row " + vrsticaSt + ": " + vsotaAR);
            targetHeight[vrsticaSt] = screenWidth/ vsotaAR;
            Log.d("LayoutOrganizer", "-- done calculating w/h and ar");

            System.out.println("-----------------------------------");

            slikaSt=0;
            // Sized with numberOfRowsOnScreen extra slots so that the last page can write zero
            // heights past the final row without leaving the array.
            float targetRatioHeight[]=new float[rows+numberOfRowsOnScreen];

            //vse vrstice...
            for(int vrst=0; vrst<rows; ){
                Log.d("LayoutOrganizer", "-- calculating pics for row " + vrst);

                // Each outer pass builds one page. The inner loop below advances vrst by exactly
                // numberOfRowsOnScreen, so vrst is a multiple of it here and a new page is created
                // on every pass.
                AlbumPage dataFromPhotosToPageRegionsForPage = null;
                if(vrst%numberOfRowsOnScreen==0){
                    Log.d("LayoutOrganizer", "-- 1. vrstica na zaslonu, row idx " + vrst);
                    dataFromPhotosToPageRegionsForPage =
                            new AlbumPage(screenWidth,screenHeight);
                    float originalniSkupniWidthRowsOnScreen = 0;

                    // Sums the natural heights of the page's rows. Slots past the last row count
                    // as the ideal height, so a short last page is scaled as if it were full and
                    // leaves empty space at the bottom rather than stretching its rows.
                    for(int i=0; i<numberOfRowsOnScreen; i++){
                        if(vrst+i<rows){
                            originalniSkupniWidthRowsOnScreen+=targetHeight[vrst+i];
                        }else originalniSkupniWidthRowsOnScreen+=screenHeight/numberOfRowsOnScreen;
                    }

                    // This factor makes the page's rows add up to screenHeight: heights 300 and
                    // 450 on a 1000-high two-row screen sum to 750, giving a factor of 1.333 and
                    // row heights of 400 and 600.
                    final float conversionFactor = (screenHeight/originalniSkupniWidthRowsOnScreen);

                    //scale the row heights so they fill the screen height
                    for(int i=0; i<numberOfRowsOnScreen; i++){
                        if(vrst+i<rows){
                            targetRatioHeight[vrst+i] = targetHeight[vrst+i]* conversionFactor;
                        } else {
                            // Rows past the end get height 0, so they add nothing to y below.
                            targetRatioHeight[vrst+i] = 0;
                        }
                        Log.d("LayoutOrganizer", "-- row height " + (vrst+i) + ": " + targetRatioHeight[vrst+i]);
                    }
                }
                Log.d("LayoutOrganizer", "-- summed AR: " + aspectRatio[vrst]);

                int x, y=0;
                //za vrstice na zaslonu
                for(int navpicnoStOkvirjev = 0; navpicnoStOkvirjev<numberOfRowsOnScreen; navpicnoStOkvirjev++) {
                    // Rows past the end add no regions, but y and vrst still advance, which lets
                    // the outer loop finish.
                    if(vrst<rows) {
                        x = 0;
                        for (int stSlikVVrstici = 0; stSlikVVrstici < targetSlikWidth[vrst]; stSlikVVrstici++) {

                            // Each photo takes a share of the row width in proportion to its
                            // ratio: with a row sum of 2.25 on 1080 px, a 1.5 photo gets 720 px
                            // and a 0.75 photo gets 360 px.
                            int regionWidth = Math.round(screenWidth/aspectRatio[vrst] * ar_work[slikaSt]);
                            int regionHeight = Math.round(targetRatioHeight[vrst]);

                            // A gap or overlap of less than 10 px at the bottom edge is absorbed
                            // into the region, so rounding leaves no sliver; a negative delta
                            // shrinks the region back inside the screen.
                            int delta = screenHeight-(y+regionHeight);
                            if (delta < 10) {
                                regionHeight += delta;
                            }

                            // The same rule applies at the right edge: at x = 720, a computed
                            // width of 358 leaves a delta of 2, so the width becomes 360.
                            delta = screenWidth-(x+regionWidth);
                            if (delta < 10) {
                                regionWidth += delta;
                            }

                            Log.d("LayoutOrganizer", "dim: " + regionWidth + " " + regionHeight);

                            Rect area = new Rect(x ,y, regionWidth, regionHeight);
                            Log.d("LayoutOrganizer","rect: " + area.toString());

                            AlbumPageRegion region=new AlbumPageRegion(area);
                            region.setPhotoId(slikIds[slikaSt]);
                            region.setPhotoFilePath(slikLocation[slikaSt]);
                            // This position is provisional; all regions are renumbered after
                            // FixLastPage.
                            region.setPhotoPosition(slikaSt);

                            dataFromPhotosToPageRegionsForPage.addRegion(region); //dodaj regijo na stran
                            x+=regionWidth;
                            slikaSt++;
                        }


                    }

                    // y advances by the rounded row height, the same value regionHeight had before
                    // any edge snapping.
                    y+=Math.round(targetRatioHeight[vrst]);
                    vrst++; //gremo do naslednje vrstice, ko nastavljamo okvirje
                }

                dataFromPhotosToPageRegions.add(dataFromPhotosToPageRegionsForPage);
                Log.d("LayoutOrganizer", "page!");

            }

        }
        else{
            targetHeight[0]=idealHeight;
        }
        Log.d("LayoutOrganizer", "Done!");


        // Runs only once all pages exist, because it inspects the last two pages and may replace
        // them.
        FixLastPage(dataFromPhotosToPageRegions, linkerPositionWithPage, numberOfRowsOnScreen, photos, screenWidth, screenHeight, orientation);
        Log.d("LayoutOrganizer", "Done!1");


        //Set positions of photos
        linkerPositionWithPage.clear();
        // Positions are renumbered here because rebuilt pages come from fresh layouts. Numbering
        // runs across the pages in list order, so pages with 3 and 2 regions give positions 0-2 on
        // page 0 and 3-4 on page 1. The keys rise steadily, which suits SparseIntArray.append.
        int pos = 0;
        int pageofDoom = 0;
        for (AlbumPage page : dataFromPhotosToPageRegions) {
            for (AlbumPageRegion region : page.getRegions()) {
                linkerPositionWithPage.append(pos, pageofDoom);
                region.setPhotoPosition(pos++); //set position
            }
            pageofDoom++;
        }
        Log.d("LayoutOrganizer", "Done!2");


        return new ResultFromPhotoRegions(dataFromPhotosToPageRegions, linkerPositionWithPage);
    }


    /**
     * Only a photo strictly taller than it is wide counts as portrait; a square photo is treated
     * as landscape.
     */
    private boolean isPortrait(Photo photo) {
        Size dimensions = photo.getDimensions();
        if (dimensions.getWidth() < dimensions.getHeight()) return true; else return false;
    }


    /**
     * Counts rows as runs of equal origin Y in region order, so it relies on regions being added
     * row by row: origins at y 0, 500 and 500 count as 2 rows. An empty page gives 0 instead of
     * the minimum of 1.
     */
    private int numberOfRowsOnPage(AlbumPage page) {
        int numberOfRows = 1; //mimimal one row
        int currentY;
        List<AlbumPageRegion> regions = page.getRegions();

        if(regions.size() != 0) {
            currentY = regions.get(0).getArea().getOriginY();
            for (AlbumPageRegion region : regions) {
                if (region.getArea().getOriginY() != currentY) {
                    numberOfRows++;
                    currentY = region.getArea().getOriginY();
                }
            }
        } else {
            Log.w("al", "numberOfRowsOnPage crash");
            return 0;
        }

        return numberOfRows;
    }


    /**
     * Returns false only when every page was empty and has been removed; otherwise it returns
     * true, and pages may have been changed in place. linkerPositionWithPage is only passed along
     * to recursive calls.
     */
    private boolean FixLastPage(ArrayList<AlbumPage> pages, SparseIntArray linkerPositionWithPage, int numberOfRows, TreeSet<Photo> photos, int screenWidth, int screenHeight, int typeOfOrientation) {

        // A typeOfOrientation of 1 selects the two-row templates of layPhotos; any other value
        // selects the one-row templates.
        final int SINGLE_ORIENTATION = 1;

        AlbumPage lastPage = pages.get(pages.size()-1);
        // Trailing pages without regions are dropped first, so that the row check looks at the
        // last page that actually holds photos.
        if(lastPage.getRegions().size()==0) {
            pages.remove(lastPage);
            while(lastPage.getRegions().size()==0){
                pages.remove(lastPage);
                if(pages.size()<=0) return false;
                lastPage = pages.get(pages.size()-1);
            }
        }

        AlbumPage page_minusOne;

        // With only one page, an empty page built here takes the role of the previous page, so
        // only the last page's photos are collected and nothing extra is removed below.
        if(pages.size()<2) {
            page_minusOne = new AlbumPage(0,0);
            lastPage.getRegions().get(0).getPhotoPosition();
        } else {
            page_minusOne = pages.get(pages.size()-2);
            page_minusOne.getRegions().get(0).getPhotoPosition();
        }
        ArrayList<AlbumPage> dataFromPhotosToPageRegions_FixedPages = new ArrayList<>();
        int rowsOnLastPage = numberOfRowsOnPage(lastPage);
        // Acts only when the last page's row count differs from a full page's, for example a
        // single row on a three-row screen.
        if(rowsOnLastPage!=numberOfRows) {

            // ** Pripravi za razlaganje 2. zadnjega strani **

            TreeSet<Photo> photosSet=new TreeSet<>();
            // Photos are fetched again by id from DatabaseDataImplementation and merged into a
            // TreeSet, which puts both pages' photos into the set's sorted order; an id that
            // yields null is skipped, so that photo drops out.
            List<AlbumPageRegion> photoRegionsOfPage_1 = page_minusOne.getRegions();

            for(AlbumPageRegion region: photoRegionsOfPage_1){
                int photoId = region.getPhotoId();
                Photo photo = DatabaseDataImplementation.getSingelton().getPhotoById(photoId);
                if (photo!=null) photosSet.add(photo);
            }

            List<AlbumPageRegion> photoRegionsOfPage = lastPage.getRegions();
            for(AlbumPageRegion region: photoRegionsOfPage){
                int photoId = region.getPhotoId();
                Photo photo = DatabaseDataImplementation.getSingelton().getPhotoById(photoId);
                if (photo!=null) photosSet.add(photo);
            }


            // The page built above for the one-page case is not in the list, so its removal is
            // guarded by the page count.
            if(pages.size()>1) pages.remove(page_minusOne); //remove both pages from lists
            pages.remove(lastPage);

            // Three-row pages are laid out again with two rows per screen by a recursive call,
            // which already runs its own FixLastPage at two rows; the result is then passed
            // through the two-row fix once more.
            if(numberOfRows==3){
                // ===========================
                // = Razloci strani (3 -> 2)... =
                // ===========================

                ResultFromPhotoRegions temp = getPhotoRegionsOnPages(photosSet, screenWidth, screenHeight, numberOfRows-1, typeOfOrientation);
                dataFromPhotosToPageRegions_FixedPages.addAll(temp.pages);


                if(!FixLastPage(dataFromPhotosToPageRegions_FixedPages, linkerPositionWithPage, numberOfRows-1, photosSet, screenWidth, screenHeight, typeOfOrientation)) {
                    dataFromPhotosToPageRegions_FixedPages.remove(dataFromPhotosToPageRegions_FixedPages.size()-1);
                }
            }

            if(numberOfRows==2){

                // ===========================
                // = Razloci strani (2 -> 1) =
                // ===========================

                // ===================================================
                // = Doloci array z vrstnim redom orientacij slik... =
                // ===================================================
                String ORIENTATION = "";
                // Builds one letter per photo in set order. The loop below keeps this string
                // aligned with photosSet by cutting as many leading letters as the photos it
                // removes, so the first letter always describes the set's first photo.
                for (Photo photo : photosSet) {
                    ORIENTATION += (isPortrait(photo) ? ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE);
                }

                while(photosSet.size()!=0){

                    // The size checks avoid leaving a single photo: four are taken only when
                    // exactly 4 or at least 6 remain, so 5 become 3 + 2. A photo left alone gets
                    // a page of its own.
                    if(typeOfOrientation==SINGLE_ORIENTATION){
                        if(canFindCombo("PPPP", ORIENTATION)&& (photosSet.size()>=6 || photosSet.size()==4)){
                            List<Object> somePhotos = Arrays.asList(photosSet.toArray()).subList(0, 4);
                            dataFromPhotosToPageRegions_FixedPages.add( layPhotos("PPPP", ORIENTATION, somePhotos, dataFromPhotosToPageRegions_FixedPages, screenHeight, screenWidth, numberOfRows) );
                            photosSet.removeAll(somePhotos);
                            ORIENTATION = ORIENTATION.substring(4);
                        }
                        else if(photosSet.size()==2){
                            dataFromPhotosToPageRegions_FixedPages.add( layPhotos(ORIENTATION, ORIENTATION, Arrays.asList(photosSet.toArray()), dataFromPhotosToPageRegions_FixedPages, screenHeight, screenWidth, numberOfRows) );
                            photosSet.clear();
                        }
                        else if(photosSet.size()==4){
                            // Four photos that are not all portrait are split into two pages of
                            // two, each laid out by its own two-letter combo.
                            dataFromPhotosToPageRegions_FixedPages.add( layPhotos(ORIENTATION.substring(0, 2), ORIENTATION, Arrays.asList(photosSet.toArray()).subList(0, 2), dataFromPhotosToPageRegions_FixedPages, screenHeight, screenWidth, numberOfRows) );
                            dataFromPhotosToPageRegions_FixedPages.add( layPhotos(ORIENTATION.substring(2), ORIENTATION.substring(2), Arrays.asList(photosSet.toArray()).subList(2, 4), dataFromPhotosToPageRegions_FixedPages, screenHeight, screenWidth, numberOfRows) );
                            photosSet.clear();
                        }
                        else if(photosSet.size()>=3){
                            // Three, five or more photos remain here; taking three from five
                            // leaves two, which the two-photo case handles on the next pass.
                            String ORIENTATION_TEMP = ORIENTATION.substring(0, 3);
                            List<Object> somePhotos = Arrays.asList(photosSet.toArray()).subList(0, 3);
                            dataFromPhotosToPageRegions_FixedPages.add( layPhotos(ORIENTATION_TEMP, ORIENTATION, somePhotos, dataFromPhotosToPageRegions_FixedPages, screenHeight, screenWidth, numberOfRows) );
                            photosSet.removeAll(somePhotos);
                            ORIENTATION = ORIENTATION.substring(3);
                        }
                        else {
                            // Only a single photo reaches this case, and layPhotos gives it the
                            // whole page.
                            dataFromPhotosToPageRegions_FixedPages.add( layPhotos(ORIENTATION, ORIENTATION, Arrays.asList(photosSet.toArray()), dataFromPhotosToPageRegions_FixedPages, screenHeight, screenWidth, numberOfRows) );
                            photosSet.clear();
                        }
                    } else {
                        // The same scheme, with one-row templates: five are taken only from 5 or
                        // at least 7 photos, four only from 4 or at least 6, and three only from 3
                        // or at least 5. None of these larger groups leaves exactly one photo
                        // behind.
                        if(canFindCombo("LLLLL", ORIENTATION)&& (photosSet.size()>=7 || photosSet.size()==5)){
                            List<Object> somePhotos = Arrays.asList(photosSet.toArray()).subList(0, 5);
                            dataFromPhotosToPageRegions_FixedPages.add( layPhotos("LLLLL", ORIENTATION, somePhotos, dataFromPhotosToPageRegions_FixedPages, screenHeight, screenWidth, 1) );
                            photosSet.removeAll(somePhotos);
                            ORIENTATION = ORIENTATION.substring(5);
                        }
                        else if(canFindCombo("LLLL", ORIENTATION)&& (photosSet.size()>=6  || photosSet.size()==4)){
                            List<Object> somePhotos = Arrays.asList(photosSet.toArray()).subList(0, 4);
                            dataFromPhotosToPageRegions_FixedPages.add( layPhotos("LLLL", ORIENTATION, somePhotos, dataFromPhotosToPageRegions_FixedPages, screenHeight, screenWidth, 1) );
                            photosSet.removeAll(somePhotos);
                            ORIENTATION = ORIENTATION.substring(4);
                        }
                        else if(canFindCombo("PPP", ORIENTATION)&& (photosSet.size()>=5 || photosSet.size()==3)){
                            List<Object> somePhotos = Arrays.asList(photosSet.toArray()).subList(0, 3);
                            dataFromPhotosToPageRegions_FixedPages.add( layPhotos("PPP", ORIENTATION, somePhotos, dataFromPhotosToPageRegions_FixedPages, screenHeight, screenWidth, 1) );
                            photosSet.removeAll(somePhotos);
                            ORIENTATION = ORIENTATION.substring(3);
                        }
                        else if(photosSet.size()>=2){
                            String ORIENTATION_TEMP = ORIENTATION.substring(0, 2);
                            List<Object> somePhotos = Arrays.asList(photosSet.toArray()).subList(0, 2);
                            dataFromPhotosToPageRegions_FixedPages.add( layPhotos(ORIENTATION_TEMP, ORIENTATION, somePhotos, dataFromPhotosToPageRegions_FixedPages, screenHeight, screenWidth, 1) );
                            photosSet.removeAll(somePhotos);
                            ORIENTATION = ORIENTATION.substring(2);

                        }
                        else {
                            // Only a lone photo arrives here, and it fills its own page.
                            dataFromPhotosToPageRegions_FixedPages.add( layPhotos(ORIENTATION, ORIENTATION, Arrays.asList(photosSet.toArray()), dataFromPhotosToPageRegions_FixedPages, screenHeight, screenWidth, 1) );
                            photosSet.clear();
                        }
                    }


                }
            }


            //append new pages
            pages.addAll(dataFromPhotosToPageRegions_FixedPages);

        }

        return true;
    }


    /**
     * True when ORIENTATION starts with combo. The prefix is cut to the shorter length, so a
     * string shorter than combo yields itself and never matches: "LLP" against "LLLL" compares
     * "LLP" and fails.
     */
    private boolean canFindCombo(String combo, String ORIENTATION) {

        String result = ORIENTATION.substring(0, ORIENTATION.length() < combo.length()? ORIENTATION.length() : combo.length() );
        return result.equals(combo);
    }

    /**
     * Builds one page from a fixed template chosen by the row count and the combo letters,
     * assigning photos in list order. Only 1 and 2 rows have templates, and a combo without a
     * template leaves the page with no regions. Sizes come from integer division, so 1080 / 3
     * gives 360 and 1000 / 5 * 2 gives 400.
     */
    private AlbumPage layPhotos(String combo, String ORIENTATION, List<Object> somePhotos, ArrayList<AlbumPage> dataFromPhotosToPageRegions_FixedPages, int screenHeight, int screenWidth, int numberOfRowsOnScreen) {


        AlbumPage page = new AlbumPage(screenWidth, screenHeight);

        // a photo alone fills the page
        if(somePhotos.size() == 1) {
            page.addRegion(new AlbumPageRegion(new Rect(0, 0, screenWidth, screenHeight), (Photo) somePhotos.get(0)));
            return page;
        }

        int width, height, width_two, height_two, width_three, height_three;
        // In the two-row templates, PPPP is a 2x2 grid, two photos of the same orientation are
        // stacked as halves, and in LP or PL the portrait photo takes two thirds of the height.
        if(numberOfRowsOnScreen ==2)
        {

            if(combo.equals("PPPP")) {
                width = Math.round(screenWidth/2);
                height = Math.round(screenHeight/2);

                page.addRegion(new AlbumPageRegion(new Rect(0, 0, width, height), (Photo)somePhotos.get(0)));
                page.addRegion(new AlbumPageRegion(new Rect(width, 0, width, height), (Photo)somePhotos.get(1)));
                page.addRegion(new AlbumPageRegion(new Rect(0, height, width, height), (Photo)somePhotos.get(2)));
                page.addRegion(new AlbumPageRegion(new Rect(width,height, width,height), (Photo)somePhotos.get(3)));
            }

            if(somePhotos.size() == 2) {
                if (combo.charAt(0) == combo.charAt(1)) {
                    height = Math.round(screenHeight / 2);

                    page.addRegion(new AlbumPageRegion(new Rect(0, 0, screenWidth, height), (Photo) somePhotos.get(0)));
                    page.addRegion(new AlbumPageRegion(new Rect(0, height, screenWidth, height), (Photo) somePhotos.get(1)));
                } else {
                    if(combo.equals("LP")){
                        height = Math.round(screenHeight / 3);

                        page.addRegion(new AlbumPageRegion(new Rect(0, 0, screenWidth, height), (Photo) somePhotos.get(0)));
                        page.addRegion(new AlbumPageRegion(new Rect(0, height, screenWidth, (screenHeight-height)), (Photo) somePhotos.get(1)));

                    }
                    else if(combo.equals("PL")) {
                        height = Math.round(screenHeight / 3);

                        page.addRegion(new AlbumPageRegion(new Rect(0, 0, screenWidth, height*2), (Photo) somePhotos.get(0)));
                        page.addRegion(new AlbumPageRegion(new Rect(0, height*2, screenWidth, (screenHeight-height*2)), (Photo) somePhotos.get(1)));
                    }
                }
            }

            if(somePhotos.size() == 3) {
                // On a 1000 x 1080 screen these sizes are 333, 500, 400 and 600 high and 360 wide.
                // PPP and PPL put two halves above a full-width bottom half. The other combos give
                // their lone full-width photo one band and split the other band 1/3 to 2/3, or
                // into halves for LPP.
                int height_third = Math.round(screenHeight / 3);
                height_two = Math.round(screenHeight / 2);
                width_two = Math.round(screenWidth / 2);
                height_three = Math.round(screenHeight / (5) *2);
                height = Math.round(screenHeight / (5) *3);
                width_three = Math.round(screenWidth / 3 * 1);

                if(combo.equals("PPP")) {

                    page.addRegion(new AlbumPageRegion(new Rect(0, 0, width_two, height_two), (Photo) somePhotos.get(0)));
                    page.addRegion(new AlbumPageRegion(new Rect(width_two, 0, width_two, height_two), (Photo) somePhotos.get(1)));
                    page.addRegion(new AlbumPageRegion(new Rect(0, height_two, screenWidth, height_two), (Photo) somePhotos.get(2)));
                    
                } else if(combo.equals("PPL")) {

                    page.addRegion(new AlbumPageRegion(new Rect(0, 0, width_two, height_two), (Photo) somePhotos.get(0)));
                    page.addRegion(new AlbumPageRegion(new Rect(width_two, 0, width_two, height_two), (Photo) somePhotos.get(1)));
                    page.addRegion(new AlbumPageRegion(new Rect(0, height_two, screenWidth, height_two), (Photo) somePhotos.get(2)));

                } else if(combo.equals("PLL")) {
                    page.addRegion(new AlbumPageRegion(new Rect(0, 0, width_three, height_three), (Photo) somePhotos.get(0)));
                    page.addRegion(new AlbumPageRegion(new Rect(width_three, 0, (screenWidth - width_three), height_three), (Photo) somePhotos.get(1)));
                    page.addRegion(new AlbumPageRegion(new Rect(0, height_three, screenWidth, height), (Photo) somePhotos.get(2)));

                } else if(combo.equals("LLL")) {
                    page.addRegion(new AlbumPageRegion(new Rect(0, 0, screenWidth, height_third), (Photo) somePhotos.get(0)));
                    page.addRegion(new AlbumPageRegion(new Rect(0, height_third, screenWidth, height_third), (Photo) somePhotos.get(1)));
                    // The last third takes the remaining height, so 1000 splits into 333, 333 and
                    // 334 with no gap.
                    page.addRegion(new AlbumPageRegion(new Rect(0, height_third*2, screenWidth, (screenHeight-height_third*2)), (Photo) somePhotos.get(2)));

                } else if(combo.equals("LLP")) {
                    page.addRegion(new AlbumPageRegion(new Rect(0, 0, screenWidth, height), (Photo) somePhotos.get(0)));
                    page.addRegion(new AlbumPageRegion(new Rect(0, height, (screenWidth-width_three), (screenHeight-height)), (Photo) somePhotos.get(1)));
                    page.addRegion(new AlbumPageRegion(new Rect((screenWidth-width_three), height, width_three, (screenHeight-height)), (Photo) somePhotos.get(2)));

                } else if(combo.equals("LPP")) {
                    page.addRegion(new AlbumPageRegion(new Rect(0, 0, screenWidth, height_two), (Photo) somePhotos.get(0)));
                    page.addRegion(new AlbumPageRegion(new Rect(0, height_two, width_two, height_two), (Photo) somePhotos.get(1)));
                    page.addRegion(new AlbumPageRegion(new Rect(width_two, height_two, width_two, height_two), (Photo) somePhotos.get(2)));


                } else if(combo.equals("LPL")) {
                    page.addRegion(new AlbumPageRegion(new Rect(0, 0, screenWidth, height), (Photo) somePhotos.get(0)));
                    page.addRegion(new AlbumPageRegion(new Rect(0, height, width_three, height_three), (Photo) somePhotos.get(1)));
                    page.addRegion(new AlbumPageRegion(new Rect(width_three, height, (screenWidth-width_three), height_three), (Photo) somePhotos.get(2)));

                } else if(combo.equals("PLP")) {
                    page.addRegion(new AlbumPageRegion(new Rect(0, 0, width_three, height_three), (Photo) somePhotos.get(0)));
                    page.addRegion(new AlbumPageRegion(new Rect(width_three, 0, (screenWidth-width_three), height_three), (Photo) somePhotos.get(1)));
                    page.addRegion(new AlbumPageRegion(new Rect(0, height_three, screenWidth, (screenHeight-height_three)), (Photo) somePhotos.get(2)));

                }
            }

        }

        // One-row templates place photos side by side at full height, except LLLLL (three across a
        // 2/5 band above two halves) and LLLL (a 2x2 grid); PL and LP split the width 1/3 to 2/3,
        // that is 360 and 720 on 1080.
        if(numberOfRowsOnScreen==1){
            height = Math.round(screenHeight / (2) );
            height_two = Math.round(screenHeight / (5) *2);

            width = Math.round(screenWidth / 2);
            width_two = Math.round(screenWidth / 3 * 2);
            width_three = Math.round(screenWidth / 3 * 1);

            if(combo.equals("LLLLL")) {

                page.addRegion(new AlbumPageRegion(new Rect( 0, 0, width_three, height_two), (Photo) somePhotos.get(0)));
                page.addRegion(new AlbumPageRegion(new Rect(width_three, 0, width_three, height_two), (Photo) somePhotos.get(1)));
                page.addRegion(new AlbumPageRegion(new Rect(width_three*2, 0, width_three, height_two), (Photo) somePhotos.get(2)));

                page.addRegion(new AlbumPageRegion(new Rect(0, height_two, width, (screenHeight-height_two)), (Photo) somePhotos.get(3)));
                page.addRegion(new AlbumPageRegion(new Rect(width, height_two, width, (screenHeight-height_two)), (Photo) somePhotos.get(4)));
            } else if(combo.equals("LLLL")) {
                page.addRegion(new AlbumPageRegion(new Rect( 0, 0, width, height), (Photo) somePhotos.get(0)));
                page.addRegion(new AlbumPageRegion(new Rect(width, 0, width, height), (Photo) somePhotos.get(1)));
                page.addRegion(new AlbumPageRegion(new Rect(0, height, width, height), (Photo) somePhotos.get(2)));
                page.addRegion(new AlbumPageRegion(new Rect(width, height, width, height), (Photo) somePhotos.get(3)));
                
            } else if(combo.equals("PPP")) {
                page.addRegion(new AlbumPageRegion(new Rect(0, 0, width_three, screenHeight), (Photo) somePhotos.get(0)));
                page.addRegion(new AlbumPageRegion(new Rect(width_three, 0, width_three, screenHeight), (Photo) somePhotos.get(1)));
                page.addRegion(new AlbumPageRegion(new Rect(width_three*2, 0, (screenWidth-width_three*2), screenHeight), (Photo) somePhotos.get(2)));
            } else if(combo.equals("LL")) {
                page.addRegion(new AlbumPageRegion(new Rect(0, 0, width, screenHeight), (Photo) somePhotos.get(0)));
                page.addRegion(new AlbumPageRegion(new Rect(width, 0, width, screenHeight), (Photo) somePhotos.get(1)));
            } else if(combo.equals("PL")) {

                page.addRegion(new AlbumPageRegion(new Rect(0, 0, width_three, screenHeight), (Photo) somePhotos.get(0)));
                page.addRegion(new AlbumPageRegion(new Rect(width_three, 0, width_two, screenHeight), (Photo) somePhotos.get(1)));

            } else if(combo.equals("LP")) {

                page.addRegion(new AlbumPageRegion(new Rect(0, 0, width_two, screenHeight), (Photo) somePhotos.get(0)));
                page.addRegion(new AlbumPageRegion(new Rect(width_two, 0, width_three, screenHeight), (Photo) somePhotos.get(1)));

            } else if(combo.equals("PP")) {

                page.addRegion(new AlbumPageRegion(new Rect(0, 0, width, screenHeight), (Photo) somePhotos.get(0)));
                page.addRegion(new AlbumPageRegion(new Rect(width, 0, width, screenHeight), (Photo) somePhotos.get(1)));
            }

        }

        return page;
    }


    /**
     * Splits seq into k contiguous groups so that the largest group sum is as small as possible,
     * using dynamic programming, and returns the groups' values in order. table[i][j] holds the
     * best largest sum for the first i+1 values in j+1 groups, and solution[i-1][j-1] holds the
     * index of the last value before the final group. A k of 0 or less gives no groups, and a k of
     * at least n gives one group per value holding its index rather than its value.
     */
    private static ArrayList<ArrayList<Float>> getLinearPartition(float[] seq, int k){

        ArrayList<ArrayList<Float>> ans = new ArrayList<>();

        int n = seq.length;

        if ( k <= 0 ) {
            return ans;
        }

        if ( k > n-1 ) {

            for (int i = 0; i < n; i++) {
                ArrayList<Float> single = new ArrayList<>();
                single.add((float) i) ;
                ans.add(single);
            }
            return ans;
        }

        Log.d("LayoutOrganizer", "LP init");

        int[] dim1 = new int[2];
        dim1[0] = n;
        dim1[1] = k;

        float[][] table = (float[][]) Array.newInstance(float.class, dim1);

        int[] dim2 = new int[2];
        dim2[0] = n-1;
        dim2[1] = k-1;

        float[][] solution = (float[][]) Array.newInstance(float.class, dim2);

        //inicializiramo array s "0"
        for ( int i = 0 ; i < k ; i++ ) {
            for ( int j = 0 ; j < n ; j++ ) {
                table[j][i] = 0;
            }
        }

        //inicializiramo solution interval
        for( int i = 0 ; i < k-1 ; i++ ) {
            for( int j = 0 ; j < n-1 ; j++ ) {
                solution[j][i] = 0;
            }
        }

        //inicializacija
        for ( int i = 0 ; i < n ; i++ ) {
            // Column 0 is the running prefix sum, so the sum of values x+1 through i is
            // table[i][0] - table[x][0].
            if ( i > 0 )
                table[i][0] = seq[i] + table[i-1][0];
            else
                table[i][0] = seq[i];
        }

        // A single value split into any number of groups has a largest sum of seq[0].
        for ( int j = 0 ; j < k ; j++ ) {
            table[0][j] = seq[0];
        }

        //PODATKI DO TU (MATRIKE INICIALIZIRANE)

        float vars[] = new float[n];  //kandidati za min_val
        float min_val[] = new float[2]; //minimalna vrednost in njen indeks

        Log.d("LayoutOrganizer", "LP minmax pairs");
        Log.d("LayoutOrganizer", "n: " + n + " k: " + k);

        for ( int i = 1 ; i < n ; i++ ) {
            for ( int j = 1 ; j < k ; j++ ) {
                for ( int x = 0 ; x<i ; x++ ) {
                    float val;
                    // The candidate for ending the earlier groups at x is the larger of their best
                    // largest sum and the sum of the new final group.
                    if ( (table[x][j-1]) < (table[i][0] - table[x][0]) )
                        val = table[i][0] - table[x][0];
                    else
                        val = table[x][j-1];
                    vars[x] = val;
                }

                // Elements 0..x must fill j groups, so the split is at x >= j-1.
                for( int x = j-1 ; x < i ; x++ ) {
                    // The x == j-1 test seeds the minimum from the first valid split, so nothing
                    // carries over from the previous cell.
                    if ( x == j-1 || vars[x]<min_val[0]) {
                        min_val[0] = vars[x];
                        min_val[1] = x;
                    }
                }
                // Example: seq 100, 200, 300, 400 with k = 2 has prefix sums 100, 300, 600 and
                // 1000. For i = 3 the candidates are 900, 700 and 600, so table[3][1] is 600 with
                // split 2, which gives the groups 100, 200, 300 and 400.
                table[i][j] = min_val[0];
                solution[i-1][j-1] = (int)min_val[1];
            }
        }

        // After these decrements, n is the last index and k is the solution column of the last
        // group, one below its group index; when k is 1 it becomes -1, the loop is skipped and the
        // whole sequence becomes one group.
        n -= 1;
        k -= 1; //upoštevajoč 0 indeksiranje

        Log.d("LayoutOrganizer", "LP while k >= 0");

        k -= 1;

        while ( k >= 0 ) {
            ArrayList<Float> part = new ArrayList<>();
            // The group runs from one past the stored split up to and including n.
            for ( int i = Math.round(solution[n-1][k])+1; i < n+1; i++ ) {
                if ( i < seq.length )
                    part.add(seq[i]);
            }

            // Groups are found from the last one back, so each goes before those found so far.
            ans.add(0, part);

            n = Math.round(solution[n-1][k]); //and reduce the search space
            k=k-1;
        }

        // Whatever remains, indices 0 through n, forms the first group.
        ArrayList<Float> part = new ArrayList<>();
        for ( int i = 0 ; i < n+1 ; i++ ) {
            part.add(seq[i]);
        }
        ans.add(0, part);

        return ans;
    }


    /* Helper method to get aspect ratios for all photos in a TreeSet*/
    private static float[] getAspectRatiosForPhotos(TreeSet<Photo> photos) {
        // Iterates in the set's order, the same order the layout loops use, so index i matches the
        // i-th photo there.
        float [] result = new float[photos.size()];
        Iterator <Photo> itr = photos.iterator();
        int index = 0;
        while ( itr.hasNext() ) {
            Photo photo = itr.next();
            float aspectRatio = photo.getAspectRatio();
            result[index] = aspectRatio;
            index++;
        }

        return result;
    }

    /**
     * Adds aspect ratio times idealHeight over all photos: ratios 1.5, 1.0 and 0.75 at height 400
     * give 600 + 400 + 300 = 1300.
     */
    private static float sumAllPhotosWidthMultAspect(TreeSet<Photo> photos, double idealHeight) {
        float result = 0;
        Iterator<Photo> itr = photos.iterator();
        while (itr.hasNext()) {
            Photo photo = itr.next();
            float aspectRatio = photo.getAspectRatio();
            result += aspectRatio * idealHeight;
        }
        return result;
    }
}
