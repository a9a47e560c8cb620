/*
 * Plain holder for one progress segment's percentage, color and size.
 */
package com.weldario.mark.imageeditor.entity;

public class ProgressItem {

    public float progressItemPercentage;
    public int color;
    public int size;
}
