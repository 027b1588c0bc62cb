import java.awt.Color;

/**
 * Ein Polygon aus verketteten Ecken (start), oder eine Kugel um start.
 */
class Polygon {
	Vektor start;
	// next: die Liste der Engine, grnext: einer Group, gnext: einer PaintGroup
	Polygon next, grnext, gnext;
	PaintGroup pg;
	Color col, rcol;
	boolean kugel;
	double radius;
	public Polygon(Color col, Color rcol, Vektor start) {
		this.col = col;
		this.rcol = rcol;
		this.start = start;
	}
	public void move() {
		for (Vektor v = start; v != null; v = v.next) {
			v.xb = v.x; v.yb = v.y; v.zb = v.z;
		}
	}
	public void transform(double x, double y, double z) {
		for (Vektor v = start; v != null; v = v.next) {
			v.x += x; v.y += y; v.z += z;
		}
	}
	// dreht um die z-Achse
	public void rotLeft(double c) {
		double cos = Math.cos(c), sin = Math.sin(c);
		for (Vektor v = start; v != null; v = v.next) {
			double x = v.x * cos - v.y * sin;
			v.y = v.x * sin + v.y * cos;
			v.x = x;
		}
	}
	// dreht in der x-z-Ebene
	public void rotUp(double c) {
		double cos = Math.cos(c), sin = Math.sin(c);
		for (Vektor v = start; v != null; v = v.next) {
			double x = v.x * cos - v.z * sin;
			v.z = v.x * sin + v.z * cos;
			v.x = x;
		}
	}
	public void setPaintGroup(PaintGroup pg) {
		this.pg = pg;
		pg.add(this);
	}
}
