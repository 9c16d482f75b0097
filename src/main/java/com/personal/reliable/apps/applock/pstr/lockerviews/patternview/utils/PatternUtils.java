/*
 * Static helpers for the pattern grid: turning a flat coordinate array into a matrix's shared Cell
 * objects, and rejecting negative coordinates or dimensions.
 */
package com.personal.reliable.apps.applock.pstr.lockerviews.patternview.utils;

import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.cells.Cell;
import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.cells.CellMatrix;

import java.util.ArrayList;
import java.util.List;

public class PatternUtils {
    // Coordinates are stored as consecutive (row, column) pairs
    public static List<Cell> toCells(int[] coordinates, CellMatrix matrix) {
        List<Cell> cells = new ArrayList<>();
        if (coordinates.length != 0) {
            int size = coordinates.length;
            // Steps by two, so [0,0, 1,2] yields the cells at (0,0) and (1,2). With an odd length,
            // the last unpaired value causes an ArrayIndexOutOfBoundsException.
            for (int i = 0; i < size; i += 2) {
                cells.add(matrix.getCell(coordinates[i], coordinates[i + 1]));
            }
        }
        return cells;
    }

    public static void checkCoordinates(int row, int column) {
        // Only negatives are rejected; there is no upper-bound check here.
        if (row < 0) {
            throw new IllegalArgumentException("row must be in range 0-" + (row - 1));
        } else if (column < 0) {
            throw new IllegalArgumentException("column must be in range 0-" + (column - 1));
        }
    }
}
