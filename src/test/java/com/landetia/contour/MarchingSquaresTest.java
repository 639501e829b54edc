package com.landetia.contour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

import org.junit.jupiter.api.Test;

class MarchingSquaresTest {

    @Test
    void saddleKeepsDiagonalBlobsApart() {
        // rows are y (30 + 0.25 row), columns are x (-100 + 0.5 column); blobs at row 1 column 2
        // and row 2 column 3 meet only at a corner, a saddle whose centre average lies below 0.95
        double[][] grid = new double[5][6];
        grid[1][2] = 1.0;
        grid[2][3] = 1.0;
        GeneralPath path = MarchingSquares.createInstance(grid, -100.0, 0.5, 30.0, 0.25).contour(0.95);

        int loops = 0;
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            if (it.currentSegment(new double[6]) == PathIterator.SEG_MOVETO) {
                loops++;
            }
        }
        assertEquals(2, loops);
        assertTrue(path.contains(-99.0, 30.25));
        assertTrue(path.contains(-98.5, 30.5));
        assertFalse(path.contains(-98.75, 30.375));
        assertFalse(path.contains(-99.5, 30.5));
    }
}
