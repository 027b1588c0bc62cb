import java.awt.Color;

/**
 * Eine Kugel: start ist ihr Mittelpunkt.
 */
class Kugel extends Polygon {
	public Kugel(Color col, Color rcol, Vektor center, double radius) {
		super(col, rcol, center);
		this.radius = radius;
		kugel = true;
	}
}
