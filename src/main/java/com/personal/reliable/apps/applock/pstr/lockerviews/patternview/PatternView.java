/*
 * Records touched cells in the order they are reached, with each cell taken at most once. The
 * CellMatrix keeps the selected flags and the pattern list keeps the order. Both are redrawn as
 * lines and circles, and the listener is told when the finger lifts.
 */
package com.personal.reliable.apps.applock.pstr.lockerviews.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.cells.Cell;
import com.personal.reliable.apps.applock.pstr.lockerviews.patternview.cells.CellMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern pad; each cell owns an equal third of the width and height.
 */
public class PatternView extends View {

    public interface PatternListener {
        void onPatternDetected();
    }

    /**
     * Selection flags that block repeats. They must stay in step with the pattern list.
     */
    private final CellMatrix matrix = new CellMatrix(3, 3);
    /**
     * Selection order, which getPatternString and the drawn lines both follow.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only affects the lines, since circles use the default fill style.
        paint.setStrokeWidth(8f);
    }

    public void setOnPatternDetectedListener(PatternListener listener) {
        this.listener = listener;
    }

    // The chosen cells' keys joined by "&": four cells give 4 * 7 + 3 = 31 characters
    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // The separator goes only between keys, so an empty pattern yields an empty string.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(cell.toKeyString());
        }
        return sb.toString();
    }

    public void clearPattern() {
        // Clears the list and the flags together, or cleared cells would stay unselectable.
        pattern.clear();
        matrix.clearSelection();
        invalidate();
    }

    private float centerX(Cell cell) {
        // Column c is centred at (2c + 1)/6 of the width. With width 600, column 1 sits at 300.
        return getWidth() * (cell.getColumn() * 2 + 1) / 6f;
    }

    private float centerY(Cell cell) {
        return getHeight() * (cell.getRow() * 2 + 1) / 6f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps x to a third of the width. With width 600, x = 450 gives 1350 / 600 = 2.25,
                // so column 2.
                int column = (int) (event.getX() * 3 / getWidth());
                int row = (int) (event.getY() * 3 / getHeight());
                // The sign checks are needed because a cast truncates toward zero: x = -50 gives
                // -0.25, which becomes 0 and would pick column 0. The upper bounds drop x or y
                // equal to the full size, which give 3.
                if (event.getX() >= 0 && event.getY() >= 0 && row < 3 && column < 3) {
                    Cell cell = matrix.getCell(row, column);
                    // A cell already chosen is passed over, so sliding back across it adds
                    // nothing.
                    if (!matrix.isSelected(cell)) {
                        matrix.setSelected(cell, true);
                        pattern.add(cell);
                        invalidate();
                    }
                }
                // Consuming ACTION_DOWN is what makes the later MOVE and UP events arrive.
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // The pattern is left as drawn. It stays until clearPattern is called.
                    listener.onPatternDetected();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Selected dots get radius min(width, height)/18 and others half that. A 540 px square
        // gives 30 and 15.
        float radius = Math.min(getWidth(), getHeight()) / 18f;
        paint.setColor(Color.CYAN);
        // Lines are drawn first so the circles cover their ends.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                Cell cell = matrix.getCell(row, column);
                boolean selected = matrix.isSelected(cell);
                paint.setColor(selected ? Color.CYAN : Color.LTGRAY);
                canvas.drawCircle(centerX(cell), centerY(cell), selected ? radius : radius / 2, paint);
            }
        }
    }
}
