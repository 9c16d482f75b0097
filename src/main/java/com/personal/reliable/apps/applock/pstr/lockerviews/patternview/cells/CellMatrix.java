/*
 * Builds a fixed rows-by-columns grid of Cell objects once, plus a parallel boolean grid that
 * records which cells are selected. Callers get the shared Cell instances from getCell, then mark,
 * query or clear selection by those cells' coordinates.
 */
package com.personal.reliable.apps.applock.pstr.lockerviews.patternview.cells;

import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.utils.PatternUtils;

import java.util.Arrays;

public class CellMatrix {
    private Cell[][] cells;
    private int columnCount;
    private int rowCount;
    private boolean[][] selected;
    private int size;

    public CellMatrix(int rows, int columns) {
        // Only negative counts are rejected, so zero rows or columns gives an empty grid whose
        // size is 0.
        PatternUtils.checkCoordinates(rows, columns);
        this.rowCount = rows;
        this.columnCount = columns;
        // Total number of cells: 3 rows by 3 columns gives 9.
        this.size = rows * columns;
        this.selected = new boolean[rows][columns];
        this.cells = new Cell[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                this.cells[i][j] = new Cell(i, j);
            }
            Arrays.fill(this.selected[i], false);
        }
    }

    public int getSize() {
        return this.size;
    }

    public synchronized Cell getCell(int row, int column) {
        return this.cells[row][column];
    }

    public void setSelected(Cell cell, boolean isSelected) {
        // Indexes by the cell's own coordinates, so a Cell from a larger grid throws
        // ArrayIndexOutOfBoundsException here.
        this.selected[cell.getRow()][cell.getColumn()] = isSelected;
    }

    public boolean isSelected(Cell cell) {
        return this.selected[cell.getRow()][cell.getColumn()];
    }

    public void clearSelection() {
        for (int i = 0; i < this.rowCount; i++) {
            Arrays.fill(this.selected[i], false);
        }
    }

    public boolean isSelectedAt(int row, int column) {
        return this.selected[row][column];
    }
}
