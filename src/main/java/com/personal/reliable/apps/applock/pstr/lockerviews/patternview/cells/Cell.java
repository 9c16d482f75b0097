/*
 * Represents one position in the pattern grid as a (row, column) pair that is checked for
 * negatives, compared by value, turned into a fixed-width key and passed through an Android
 * Parcel. The Parcel holds column first, then row.
 */
package com.personal.reliable.apps.applock.pstr.lockerviews.patternview.cells;

import android.os.Parcel;
import android.os.Parcelable;

import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.utils.PatternUtils;

public class Cell implements Parcelable {
    public static final Creator<Cell> CREATOR = new Creator<Cell>() {
        public Cell createFromParcel(Parcel in) {
            return new Cell(in);
        }

        public Cell[] newArray(int size) {
            return new Cell[size];
        }
    };
    private int column;
    private int row;

    public Cell(int row, int column) {
        PatternUtils.checkCoordinates(row, column);
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return this.row;
    }

    public int getColumn() {
        return this.column;
    }

    public String toKeyString() {
        // Each coordinate is zero-padded to three digits, so row 2, column 10 becomes "002-010",
        // and keys keep the same length for values up to 999.
        return String.format("%03d", this.row) + "-" + String.format("%03d", this.column);
    }

    public boolean equals(Object other) {
        // Two Cells are equal when both coordinates match; any non-Cell argument falls back to
        // Object identity comparison.
        return !(other instanceof Cell) ? super.equals(other) : getColumn() == ((Cell) other).getColumn() && getRow() == ((Cell) other).getRow();
    }

    public String toString() {
        return "(r=" + getRow() + ",c=" + getColumn() + ")";
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(getColumn());
        parcel.writeInt(getRow());
    }

    public void readFromParcel(Parcel parcel) {
        // Column must be read before row because writeToParcel writes column first; swapping these
        // lines would transpose every restored cell.
        this.column = parcel.readInt();
        this.row = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    private Cell(Parcel in) {
        readFromParcel(in);
    }
}
