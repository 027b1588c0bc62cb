/*
 * Builds the 3D meshes placed into each grid cell, each fitting a 40x40 cell whose corner is at
 * the origin. The floor tile is a flat grey square at height 0 with a darker square inset by 5
 * units. The stone is an orange box spanning 5..35 on all three axes with a 20x20 square of the
 * given colour at its top height. The caller moves each group into its cell afterwards.
 */
import java.awt.Color;

/**
 * Generates Objects (Floor and stones).
 */
class ObjectGenerator {
    /**
     * Generiert die Oberfläche.
     */
    public static Group getBoden() {
	// Oberseite, tz=0.
	Vektor tz1 = new Vektor(0,0,0);
	Vektor tz2 = new Vektor(40,0,0);
	Vektor tz3 = new Vektor(40,40,0);
	Vektor tz4 = new Vektor(0,40,0);
	Quad ooben = new Quad(Color.gray, 
			      Color.black,
			      tz1,tz2,tz3,tz4);

	// Inner square inset 5 units from each edge of the tile.
	Vektor hz1 = new Vektor(5,5,0);
	Vektor hz2 = new Vektor(35,5,0);
	Vektor hz3 = new Vektor(35,35,0);
	Vektor hz4 = new Vektor(5,35,0);
	Quad uoben = new Quad(Color.darkGray, 
			      Color.black,
			      hz1,hz2,hz3,hz4);

	// Both squares lie in the same plane and share one paint group.
	PaintGroup pg = new PaintGroup();
	ooben.setPaintGroup(pg);
	uoben.setPaintGroup(pg);

	Group neu = new Group();
	neu.add(ooben);
	neu.add(uoben);
	return neu;
    }

    /**
     * Generiert einen Stein mit einer beliebigen Farbe (Grundfarbe).
     * 
     * @param color Die Farbe des Quader.
     */
    public static Group getStone(Color color) {
	// Unteseite, t=5.
	Vektor tu1 = new Vektor(5,5,5);
	Vektor tu2 = new Vektor(35,5,5);
	Vektor tu3 = new Vektor(35,35,5);
	Vektor tu4 = new Vektor(5,35,5);
	// Bottom face at height 5, inset from the cell edge like every face of the box.
	Quad unten = new Quad(Color.orange,	
			      Color.black,
			      tu1,tu2,tu3,tu4);

	// Oberseite, h=35.
	Vektor ho1 = new Vektor(5,5,35);
	Vektor ho2 = new Vektor(35,5,35);
	Vektor ho3 = new Vektor(35,35,35);
	Vektor ho4 = new Vektor(5,35,35);
	Quad oben = new Quad(Color.orange,	
			     Color.black,
			     ho1,ho2,ho3,ho4);

	// * y-ebene orange quader
	// Seite bei y=5.
	Vektor ty1 = new Vektor(5,5,35);
	Vektor ty2 = new Vektor(35,5,35);
	Vektor ty3 = new Vektor(35,5,5);
	Vektor ty4 = new Vektor(5,5,5);
	// Four side faces, at y=5, y=35, x=5 and x=35, close the box between heights 5 and 35.
	Quad ytop = new Quad(Color.orange,	
			     Color.black,
			     ty1,ty2,ty3,ty4);

	// Seite bei y=35.
	Vektor hy1 = new Vektor(5,35,35);
	Vektor hy2 = new Vektor(35,35,35);
	Vektor hy3 = new Vektor(35,35,5);
	Vektor hy4 = new Vektor(5,35,5);
	Quad yoben = new Quad(Color.orange,	
			      Color.black,
			      hy1,hy2,hy3,hy4);

	// * x-ebene orange quader
	// Seite bei x=5.
	Vektor tx1 = new Vektor(5,5,35);
	Vektor tx2 = new Vektor(5,35,35);
	Vektor tx3 = new Vektor(5,35,5);
	Vektor tx4 = new Vektor(5,5,5);
	Quad xtop = new Quad(Color.orange,	
			     Color.black,
			     tx1,tx2,tx3,tx4);

	// Seite bei x=35.
	Vektor hx1 = new Vektor(35,5,35);
	Vektor hx2 = new Vektor(35,35,35);
	Vektor hx3 = new Vektor(35,35,5);
	Vektor hx4 = new Vektor(35,5,5);
	Quad xoben = new Quad(Color.orange,	
			      Color.black,
			      hx1,hx2,hx3,hx4);

	// Die Farbe des Steins
	Vektor v1 = new Vektor(10,10,35);
	// The colour square lies on the top face plane (z = 35), 5 units in from the box edges.
	Vektor v2 = new Vektor(30,10,35);
	Vektor v3 = new Vektor(30,30,35);
	Vektor v4 = new Vektor(10,30,35);
	Quad farbe = new Quad(color,
			      Color.black,
			      v1,v2,v3,v4);
	// Gruppe erzeugen
	PaintGroup pgoben = new PaintGroup();
	// The top face and the colour square are coplanar and share a paint group.
	oben.setPaintGroup(pgoben);
	farbe.setPaintGroup(pgoben);

	Group neu = new Group();
	neu.add(unten);
	neu.add(oben);
	neu.add(ytop);
	neu.add(yoben);
	neu.add(xtop);
	neu.add(xoben);
	neu.add(farbe);
	return neu;
    }
}
