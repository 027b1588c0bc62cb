/**
 * Polygone, die zusammen bewegt werden (über grnext verkettet).
 */
class Group {
	Polygon start;
	public void add(Polygon p) {
		p.grnext = start;
		start = p;
	}
	public void transform(double x, double y, double z) {
		for (Polygon p = start; p != null; p = p.grnext) {
			p.transform(x, y, z);
		}
	}
}
