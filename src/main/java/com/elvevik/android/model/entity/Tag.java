/*
 * Tag entity whose identity is its integer id alone: equality, hashing and ordering all compare
 * only id, so name, color and the counter never make two tags differ.
 */
package com.elvevik.android.model.entity;

public class Tag implements Comparable<Tag> {
    public int id;
    public String name;
    public int color;
    public int numberOfAlbumTagsWithThatTag;

    public Tag(int id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.numberOfAlbumTagsWithThatTag = 0;
    }

    /**
     * Orders tags by ascending id, e.g. id 3 before id 7, using explicit comparisons that cannot
     * overflow.
     */
    @Override
    public int compareTo(Tag another) {
        if(id == another.id) {
            return 0;
        } else if(id < another.id) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object other){
        if (!(other instanceof Tag)){
            return false;
        } else {
            Tag otherTag = (Tag)other;
            return otherTag.id == id;
        }
    }

    @Override
    public int hashCode() {
        // equal tags share their id
        return id;
    }
}
