/**
 * Ein eingeschnittener Punkt von zwei Seiten.
 */
class Point {
    double x;
    double y;
    /**
     * The game takes values strictly between 0 and 1 as lying inside the cut sides.
     */
    double r;
    double s;
    Side target;

    /**
     * Erzeugt einen Punkt ohne Schnittdaten (r = s = -1).
     * 
     * @param x die x-koordinate.
     * @param y die y-koordinate.
     */
    public Point(double x, double y) {
	this.x = x;
	this.y = y;
	// -1 is outside that range, so such a point never counts as a hit.
	this.r = -1; 
	this.s = -1; 
    }

    /**
     * Konstruktor erzeugt einen Punkt mit x und y.
     * 
     * @param x die x-koordinate.
     * @param y die y-koordinate.
     * @param r der skalar von der Matrix für alle Koordinaten auf s1.
     * @param s der skalar von der Matrix für alle Koordinaten auf s2.
     * @param target die Seite, welche angetroffen wird.
     */
    public Point(double x, double y, double r, double s, Side target) {
	this.x = x;
	this.y = y;
	this.r = r;
	this.s = s;
	this.target = target;
    }
}
