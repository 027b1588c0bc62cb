/**
 * Ein Eckpunkt im Raum, verkettet zu den Ecken eines Polygons.
 */
class Vektor {
	// die Position, von transform und den Drehungen verändert
	double x, y, z;
	// die Kopie, aus der die Engine zeichnet (Polygon.move)
	double xb, yb, zb;
	// die nächste Ecke des Polygons
	Vektor next;
	public Vektor(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
