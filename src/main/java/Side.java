/**
 * Represents a line segment from (x1,y1) to (x2,y2), optionally tied to a Stone, with helpers that
 * solve 2x2 linear systems by elimination. getNormal builds a perpendicular from the start point.
 * getCoord expresses a point in the basis formed by this side's direction and another side's
 * direction. cut intersects two segments and reports both parameters. Both solvers swap x and y
 * when this side is vertical, and return (-1,-1) when no unique solution exists.
 */
class Side {
	double x1, x2, y1, y2;
	Stone stone;
	public Side(double xa, double ya, double xb, double yb) {
    	x1=xa; y1=ya; x2=xb; y2=yb;
    }
	public Side(double xa, double ya, double xb, double yb, Stone stone) {
    	x1=xa; y1=ya; x2=xb; y2=yb; this.stone=stone;
    }
	public Side getNormal() {
		double xp=1, yp=0;
		// direction (xp,yp) perpendicular to this side, starting at (x1,y1)
		double a=y2-y1;
		double b=x2-x1;
		if (a!=0) {
			// With xp=1, yp=-b/a makes the dot product with (b,a) zero; the resulting direction is
			// not unit length.
			yp=-b/a;
		} else {
			xp=0; yp=1;
		}
		Side normal = new Side(x1,y1,x1+xp,y1+yp);
		return normal;
	}
	public Point getCoord(Point point,Side side) {
		double a[][] = new double[3][2];
		a[0][0] = x2-x1;
		a[0][1] = y2-y1;
		a[1][0] = side.x2-side.x1;
		a[1][1] = side.y2-side.y1;
		a[2][0] = point.x-x1;
		a[2][1] = point.y-y1;
		if (a[0][0]==0) {
			//swap x and y
			double b[][] = new double[3][2];
			b[0][0] = a[0][1]; b[0][1] = a[0][0];
			b[1][0] = a[1][1]; b[1][1] = a[1][0];
			b[2][0] = a[2][1]; b[2][1] = a[2][0];
			a=b;
		}
		if (a[0][0]==0) return new Point(-1,-1);
		double xfact = a[0][1]/a[0][0];
		a[0][1]=a[0][1]-xfact * a[0][0];
		a[1][1]=a[1][1]-xfact * a[1][0];
		a[2][1]=a[2][1]-xfact * a[2][0];
		if (a[1][1]==0) return new Point(-1,-1);
		double y = a[2][1]/a[1][1];
		double x = (a[2][0]-a[1][0]*y)/a[0][0];
		return new Point(x,y);
		
	}
	public Point cut(Side side) {
		double x,y,r,s;
		double a[][] = new double[3][2];
		a[0][0] = x2-x1;
		a[0][1] = y2-y1;
		a[1][0] = -(side.x2-side.x1);
		a[1][1] = -(side.y2-side.y1);
		a[2][0] = -x1+side.x1;
		a[2][1] = -y1+side.y1;
		if (a[0][0]==0) {
			//swap x and y
			double b[][] = new double[3][2];
			b[0][0] = a[0][1]; b[0][1] = a[0][0];
			b[1][0] = a[1][1]; b[1][1] = a[1][0];
			b[2][0] = a[2][1]; b[2][1] = a[2][0];
			a=b;
		}
		if (a[0][0]==0) return new Point(-1,-1);
		double xfact = a[0][1]/a[0][0];
		a[0][1]=a[0][1]-xfact * a[0][0];
		a[1][1]=a[1][1]-xfact * a[1][0];
		a[2][1]=a[2][1]-xfact * a[2][0];
		if (a[1][1]==0) return new Point(-1,-1);
		// Example: (0,0)-(2,0) cut by (1,-1)-(1,1) gives s=0.5, r=0.5 and point (1,0).
		s = a[2][1]/a[1][1];
		r = (a[2][0]-a[1][0]*s)/a[0][0];
		
		x=x1+r*(x2-x1);
		y=y1+r*(y2-y1);
		return new Point(x,y,r,s,this);
	}

}
