import java.awt.Color;

/**
 * Ein Polygon mit vier Ecken.
 */
class Quad extends Polygon {
	public Quad(Color col, Color rcol, Vektor v1, Vektor v2, Vektor v3, Vektor v4) {
		super(col, rcol, v1);
		v1.next = v2;
		v2.next = v3;
		v3.next = v4;
	}
}
