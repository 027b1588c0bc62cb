import java.util.Arrays;

/**
 * Sammelt Schnittpunkte: points hält genau die hinzugefügten.
 */
class PointHolder {
	Point[] points = new Point[0];
	public void add(Point p) {
		points = Arrays.copyOf(points, points.length + 1);
		points[points.length - 1] = p;
	}
}
