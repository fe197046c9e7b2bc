package com.albetra.luckychart.computator;

import static org.junit.Assert.assertEquals;

import com.albetra.luckychart.model.Coordinateport;

import org.junit.Before;
import org.junit.Test;

/**
 * The chart's port-to-pixel arithmetic: a 1000 x 500 view with 100/50 px padding leaves an
 * 800 x 400 data area at (100, 50); the visible port spans 0..2000 on both axes. Plain JUnit:
 * Rect is taken as is from android-all.
 */
public class ChartComputatorTest {
    private static final float EPS = 1e-3f;
    private ChartComputator computator;

    @Before
    public void setUp() {
        computator = new ChartComputator();
        computator.setContentRect(1000, 500, 100, 50, 100, 50);
        computator.setMaxCoorport(new Coordinateport(0f, 2000f, 10000f, 0f));
        computator.setVisibleCoorport(new Coordinateport(0f, 2000f, 2000f, 0f));
    }

    @Test
    public void valuesMapOntoTheDataArea() {
        // x: 800 px for 2000 units; y: 400 px for 2000 units, growing upwards.
        assertEquals(100f, computator.computeRawX(0f), EPS);
        assertEquals(300f, computator.computeRawX(500f), EPS);
        assertEquals(900f, computator.computeRawX(2000f), EPS);
        assertEquals(450f, computator.computeRawY(0f), EPS);
        assertEquals(350f, computator.computeRawY(500f), EPS);
        assertEquals(50f, computator.computeRawY(2000f), EPS);
    }

    @Test
    public void pixelsMapBackToValues() {
        assertEquals(1234f, computator.computeCoorX(computator.computeRawX(1234f)), EPS);
        assertEquals(777f, computator.computeCoorY(computator.computeRawY(777f)), EPS);
        // A 200 px drag is 500 units at 2.5 units per pixel.
        assertEquals(500f, computator.pixelsToCoorX(200f), EPS);
    }

    @Test
    public void movingTheViewportKeepsItsSizeAndStaysInsideTheMaxPort() {
        computator.setViewportTopLeft(3000f, 2000f);
        Coordinateport visible = computator.getVisibleCoorport();
        assertEquals(3000f, visible.left, EPS);
        assertEquals(5000f, visible.right, EPS);
        // The moved port fills the same 800 px.
        assertEquals(800f, computator.computeRawX(5000f) - computator.computeRawX(3000f), EPS);

        computator.setViewportTopLeft(9500f, 2000f);
        assertEquals(8000f, visible.left, EPS);
        assertEquals(10000f, visible.right, EPS);

        computator.setViewportTopLeft(-40f, 2000f);
        assertEquals(0f, visible.left, EPS);
        assertEquals(2000f, visible.width(), EPS);
    }
}
