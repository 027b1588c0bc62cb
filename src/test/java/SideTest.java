/*
 * Checks Side's geometry on small exact cases: cut intersects two sides, getCoord splits a point
 * into multiples of two sides, and getNormal builds a perpendicular from the side's start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SideTest {

	static void assertPoint(double x, double y, Point p) {
		assertEquals(x, p.x, 1e-9);
		assertEquals(y, p.y, 1e-9);
	}

	@Test
	public void cut() {
		// inside both sides
		Side floor = new Side(0, 0, 10, 0);
		// r is the fraction along floor, 4 / 10 = 0.4; s the fraction along the crossing side,
		// from y -5 up to 0 out of 20, so 0.25.
		Point hit = floor.cut(new Side(4, -5, 4, 15));
		assertPoint(4, 0, hit);
		assertEquals(0.4, hit.r, 1e-9);
		assertEquals(0.25, hit.s, 1e-9);
		assertSame(floor, hit.target);
		// the lines meet beyond the end of the side
		assertEquals(2, floor.cut(new Side(20, -5, 20, 5)).r, 1e-9);
		// parallel sides never meet
		Point parallel = floor.cut(new Side(0, 5, 10, 5));
		// Parallel sides give -1 for both fractions and no target.
		assertEquals(-1, parallel.r, 0);
		assertEquals(-1, parallel.s, 0);
		assertNull(parallel.target);
		// a vertical side
		Point wall = new Side(5, 0, 5, 10).cut(new Side(0, 2, 10, 2));
		assertPoint(5, 2, wall);
		assertEquals(0.2, wall.r, 1e-9);
		assertEquals(0.5, wall.s, 1e-9);
	}

	/**
	 * The factors satisfy point = a * this side's vector + b * the other's; in the vertical case
	 * (4,3) = 0.3 * (0,10) + 4 * (1,0).
	 */
	@Test
	public void getCoord() {
		// (3,4) = 0.3 * (10,0) + 4 * (0,1)
		assertPoint(0.3, 4, new Side(0, 0, 10, 0).getCoord(new Point(3, 4), new Side(0, 0, 0, 1)));
		// a vertical side
		assertPoint(0.3, 4, new Side(0, 0, 0, 10).getCoord(new Point(4, 3), new Side(0, 0, 1, 0)));
		// parallel sides span no plane
		assertPoint(-1, -1, new Side(0, 0, 10, 0).getCoord(new Point(3, 4), new Side(0, 0, 1, 0)));
	}

	@Test
	public void getNormal() {
		Side slanted = new Side(1, 1, 3, 2);
		Side n = slanted.getNormal();
		assertPoint(1, 1, new Point(n.x1, n.y1));
		// A zero dot product with the side's direction (2,1) shows the normal is perpendicular.
		assertEquals(0, (n.x2 - n.x1) * 2 + (n.y2 - n.y1) * 1, 1e-9);
		Side h = new Side(0, 0, 10, 0).getNormal();
		assertPoint(0, 1, new Point(h.x2, h.y2));
		Side v = new Side(0, 0, 0, 10).getNormal();
		assertPoint(1, 0, new Point(v.x2, v.y2));
	}
}
