/*
 * Pairs a year with a list of month ids in which the most recently added month sits at index 0.
 */
package com.elvevik.android.model.entity;

import java.util.ArrayList;

public class Year {

    public int year;
    public ArrayList<Integer> months;

    public Year(int year, int monthId) {
        this.year = year;
        addMonth(monthId);
    }

    public Year(int year, ArrayList<Integer> months) {
        this.year = year;
        this.months = months;
    }

    public void addMonth(int monthId) {
        if(this.months == null) {
            this.months = new ArrayList<Integer>();
            this.months.add(monthId);
        } else
        if(this.months.isEmpty() || this.months.get(0) != monthId) {
            this.months.add(0, monthId);
        }
    }
}
