/*
 * Builds small scenes by hand and checks the engine through what it yields: pixel colours of a
 * painted 200 x 200 image, the entf order that sort leaves in an array, and the colour letters
 * read by walking the engine's list from start through next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class EngineXPinball3D2Test {

	// a square facing the camera at depth x, half as wide as h
	static Quad square(Color col, double x, double h) {
		return new Quad(col, col, new Vektor(x, -h, -h), new Vektor(x, h, -h), new Vektor(x, h, h), new Vektor(x, -h, h));
	}

	/**
	 * getRGB returns the alpha byte too; masking it off lets pixels compare with plain 0xRRGGBB
	 * constants.
	 */
	static int rgb(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void paintsFromFarToNearWhereTheProjectionPutsThem() {
		EngineXPinball3D2 eng = new EngineXPinball3D2();
		eng.setSize(200, 200);
		eng.setStatus("");
		eng.add(square(Color.blue, 50, 2));
		// a paint group paints its polygons in the order added
		PaintGroup pg = new PaintGroup();
		// Both sit at depth 100, red twice as wide; the engine gets yellow first, yet yellow ends
		// on top because the paint group draws red first. Half-widths become pixels as atan(10 /
		// 100) / 30 degrees * 100 ≈ 19 for yellow and ≈ 38 for red, and blue's is ≈ 8, so column
		// 112 shows yellow and 130 only red.
		Quad red = square(Color.red, 100, 20), yellow = square(Color.yellow, 100, 10);
		red.setPaintGroup(pg);
		yellow.setPaintGroup(pg);
		eng.add(yellow);
		eng.add(red);
		eng.add(new Kugel(Color.green, Color.green, new Vektor(100, 0, 30), 5));
		eng.setOn();
		eng.move();
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		eng.paint(img.getGraphics());
		// the nearer blue square covers the middle of the farther ones
		assertEquals(0x0000ff, rgb(img, 100, 100));
		assertEquals(0xffff00, rgb(img, 112, 100));
		assertEquals(0xff0000, rgb(img, 130, 100));
		// 30 degrees are half the width: atan(30 / 100) lies 56 pixels above the middle
		assertEquals(0x00ff00, rgb(img, 100, 45));
		assertEquals(0xffffff, rgb(img, 100, 155));

		// Inverse mode paints the scene mirrored top to bottom, so the ball moves from row 45 to
		// row 155.
		eng.setInverseOn();
		eng.paint(img.getGraphics());
		assertEquals(0x00ff00, rgb(img, 100, 155));
		assertEquals(0xffffff, rgb(img, 100, 45));
	}

	/**
	 * Sets entf directly, so sort sees fixed distances without getEntf.
	 */
	static PaintGroup group(double entf) {
		PaintGroup pg = new PaintGroup();
		pg.entf = entf;
		return pg;
	}

	@Test
	public void sortOrdersByDistanceAndKeepsEqualOnes() {
		PaintGroup[] a = {group(5), group(1), group(3), group(3), group(0), group(5), group(2)};
		EngineXPinball3D2.sort(a, 0, a.length - 1);
		double[] entf = new double[a.length];
		for (int i = 0; i < a.length; i++) entf[i] = a[i].entf;
		assertEquals("[0.0, 1.0, 2.0, 3.0, 3.0, 5.0, 5.0]", java.util.Arrays.toString(entf));

		// With all distances equal, the first group must stay at index 0; the bounds given to sort
		// are inclusive.
		PaintGroup[] same = {group(4), group(4), group(4)};
		PaintGroup first = same[0];
		EngineXPinball3D2.sort(same, 0, 2);
		assertSame(first, same[0]);
	}

	static String list(EngineXPinball3D2 eng) {
		StringBuilder s = new StringBuilder();
		for (Polygon p = eng.start; p != null; p = p.next) s.append(p.col == Color.red ? "r" : p.col == Color.green ? "g" : "b");
		return s.toString();
	}

	@Test
	public void addAndRemoveKeepStartAndEndRight() {
		EngineXPinball3D2 eng = new EngineXPinball3D2();
		Quad r = square(Color.red, 1, 1), g = square(Color.green, 1, 1), b = square(Color.blue, 1, 1);
		eng.add(r);
		eng.add(g);
		eng.add(b);
		eng.remove(g);
		assertEquals("rb", list(eng));
		// Removing the last polygon moves end back to r, which is where the next add appends,
		// giving rg.
		eng.remove(b);
		assertSame(r, eng.end);
		eng.add(g);
		assertEquals("rg", list(eng));
		eng.remove(r);
		assertSame(g, eng.start);
		eng.remove(g);
		assertNull(eng.start);
		assertNull(eng.end);

		// a group goes in and out whole, and out of its paint group too
		Group gr = new Group();
		PaintGroup pg = new PaintGroup();
		r.setPaintGroup(pg);
		gr.add(r);
		gr.add(b);
		eng.add(g);
		eng.add(gr);
		// Adding the group puts both its members after g, so g is the end again once the group is
		// removed.
		assertEquals(3, list(eng).length());
		eng.remove(gr);
		assertEquals("g", list(eng));
		assertSame(g, eng.end);
		// r was the paint group's only member, so taking it out leaves pg empty.
		assertNull(pg.start);
	}
}
