/**
 * Polygone, die zusammen nach ihrer Entfernung sortiert und
 * in der Reihenfolge gezeichnet werden, in der sie hinzukamen (über gnext verkettet).
 */
class PaintGroup {
	Polygon start;
	// die Liste der Engine
	PaintGroup next;
	boolean processed;
	double entf;
	public void add(Polygon p) {
		p.gnext = null;
		if (start == null) {
			start = p;
		} else {
			Polygon last = start;
			while (last.gnext != null) last = last.gnext;
			last.gnext = p;
		}
	}
	public void remove(Polygon p) {
		if (start == p) {
			start = p.gnext;
		} else {
			for (Polygon q = start; q != null; q = q.gnext) {
				if (q.gnext == p) q.gnext = p.gnext;
			}
		}
	}
	public void setProcessed() {
		processed = true;
	}
	public void setNotProcessed() {
		processed = false;
	}
	// Entfernung von der Kamera (dem Ursprung) zur Mitte aller Ecken
	public void getEntf() {
		double x = 0, y = 0, z = 0;
		int n = 0;
		for (Polygon p = start; p != null; p = p.gnext) {
			for (Vektor v = p.start; v != null; v = v.next) {
				x += v.xb; y += v.yb; z += v.zb;
				n++;
			}
		}
		entf = Math.sqrt(x * x + y * y + z * z) / n;
	}
}
