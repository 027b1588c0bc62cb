/*
 * Keeps the scene as a singly linked list of polygons, applies movement, rotation and translation
 * to each one, and renders the scene into an offscreen image that is then copied onto the panel.
 * On each paint, the image is cleared and polygons are gathered into paint groups. Each group's
 * distance is computed, the groups are sorted by it, and they are drawn from farthest to nearest
 * so that nearer shapes cover farther ones. Polygons are chained by next in the scene, by grnext
 * within a Group and by gnext within a PaintGroup.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class EngineXPinball3D2 extends JPanel {
	Thread t;
	ImageFrameXPinball3D2 imf;
	Image img;
	Graphics h;
	
	/**
	 * Head and tail of the scene list; add appends at end, remove repairs both when the head or
	 * tail is unlinked.
	 */
	Polygon start, end;
	PaintGroup pgstart,pgend;
	
	String status="pinball3d.example";
	/**
	 * While first is true, paint returns at once; only setOn clears it.
	 */
	boolean first=true,ison=false;
	Graphics paintg;
	
	boolean inverse=false;
	
	private static final long serialVersionUID = 2336387058900041226L;
	
	public EngineXPinball3D2() {
		imf = new ImageFrameXPinball3D2();
		img = imf.img;
		h = img.getGraphics();
	}
	
	public synchronized void setOn() 	{
		first = false;ison = true;
	}
	public synchronized void setOff() 	{
		ison = false;
	}
	public synchronized void setInverseOn(){
		inverse = true;
	}
	public synchronized void setInverseOff(){
		inverse = false;
	}
	
	public synchronized void run() {
	}
	
	/**
	 * Must run before getPaintGroups, which relies on the cleared processed flags to add each
	 * shared group once.
	 */
	public synchronized void setNotProcessed(){
		Polygon poly=start;
		while(poly!=null){
			if(poly.pg!=null)poly.pg.setNotProcessed();
			poly=poly.next;
		}
	}
	
	
	public synchronized void remove(Polygon p){
		Polygon polyprev=null;
		Polygon poly=start;
		while(poly!=null){
			if(poly==p){
				if(poly.pg!=null)poly.pg.remove(poly);
				// Each of these three checks handles one case: a removed head moves start, a
				// removed tail moves end, and an inner node is bypassed.
				if(polyprev==null)start=poly.next;
				if(poly.next==null)end=polyprev;
				if(polyprev!=null)polyprev.next=poly.next;
			}
			polyprev=poly;
			poly=poly.next;
		}
		
	}
	public synchronized void remove(Group gr){
		Polygon poly=gr.start;
		while(poly!=null){
			remove(poly);
			poly=poly.grnext;
		}
	}
	
	public synchronized void move(){
		Polygon poly=start;
		while(poly!=null){
			poly.move();
			poly=poly.next;
		}
	}
	
	public synchronized void rotUp(double c){
		Polygon poly=start;
		while(poly!=null){
			poly.rotUp(c);
			poly=poly.next;
		}
	}
	public synchronized void rotLeft(double c){
		Polygon poly=start;
		while(poly!=null){
			poly.rotLeft(c);
			poly=poly.next;
		}
	}
	
	public synchronized void transform(double x,double y,double z){
		Polygon poly=start;
		while(poly!=null){
			poly.transform(x,y,z);
			poly=poly.next;
		}
	}
	/**
	 * A polygon with no group gets its own single-member group; a group shared by several polygons
	 * is listed once, at its first polygon in scene order.
	 */
	public synchronized void getPaintGroups(){
		pgstart=null;pgend=null;
		Polygon poly=start;
		while(poly!=null){
			if(poly.pg==null){
				poly.pg=new PaintGroup();
				poly.pg.add(poly);
				poly.pg.setProcessed();
				addPaintGroup(poly.pg);
			} else {
				if(!poly.pg.processed){
					addPaintGroup(poly.pg);
					poly.pg.setProcessed();
				}
			}
			poly=poly.next;
		}
	}
	public synchronized void addPaintGroup(PaintGroup pg)	{
		if (pgstart == null) {
			pgstart = pg;
			pgend = pg;
		} else {
			pgend.next = pg;
			pgend = pgend.next;
		}
	}
	
	public synchronized void add(Polygon p)	{
		// Clearing next makes the appended polygon terminate the list even if it was linked
		// elsewhere before.
		p.next = null;
		if (start == null) {
			start = p;
			end = p;
		} else {
			end.next = p;
			end = end.next;
		}
	}
	
	public synchronized void add(Group gr){
		Polygon poly=gr.start;
		while(poly!=null){
			add(poly);
			poly=poly.grnext;
		}
	}
	
	// three-way quicksort of the paint groups by distance (entf), ascending
	public static void sort(PaintGroup[] a, int fromIndex, int toIndex) {
		// Example with entf 3,1,2 over 0..2: pivot is 1, 3 goes to b[2], 2 to b[1], 1 to c[0];
		// result 1,3,2, then the range 1..2 recurses to 1,2,3.
		if (fromIndex >= toIndex) {
			return;
		}
		int i1 = 0;
		// Smaller values fill b from the front and larger ones from the back, so i1 and i2 end as
		// the bounds of the two recursive ranges.
		int i2 = toIndex - fromIndex;
		PaintGroup[] b = new PaintGroup[i2 + 1];
		PaintGroup[] c = new PaintGroup[i2 + 1];
		int c1 = 0;
		int mittelwert = (fromIndex + toIndex) / 2;
		double pivot = a[mittelwert].entf;
		for (int i = fromIndex; i <= toIndex; i++) {
			if (a[i].entf < pivot) {
				b[i1] = a[i];
				i1++;
			} else if ((a[i].entf > pivot)) {
				b[i2] = a[i];
				i2--;
			} else {
				c[c1] = a[i];
				c1++;
			}
		}
		for (int i = 0; i < i1 ; i++) {
			a[i + fromIndex] = b[i];
		}
		for (int i = 0; i < c1 ; i++) {
			a[i + i1+fromIndex] = c[i];
		}
		
		for (int i = (toIndex - fromIndex); i > i2; i--) {
			a[i + fromIndex] = b[i];
		}
		sort(a, fromIndex, i1 - 1+fromIndex);
		sort(a, i2 + 1 + fromIndex, toIndex);
	}
	
	// projects a point onto the screen; a 30 degree angle maps to half the width
	public synchronized Vektor getCoord(Vektor point) {
		// xb is the depth axis; the horizontal and vertical angles are scaled so 30 degrees
		// reaches the panel edge, and depth is returned as z for visibility tests.
		double distx = point.xb;
		double disty = point.yb;
		double distz = point.zb;
		
		int winkel = 30;
		int size = getSize().width / 2;
		double winkel_rad = winkel * Math.PI / 180;
		double x = Math.atan(disty / distx) / winkel_rad * size;
		double y = Math.atan(distz / distx) / winkel_rad * size;
		Vektor pl = new Vektor(x, y, distx);
		
		return pl;
	}
	
	public synchronized void paint(Graphics g0){
		if(first)return;
		if(!ison && paintg !=null){}
		
		int i;
		
		// Clears a fixed 800 by 600 area regardless of the panel size.
		h.setColor(Color.white);
		h.fillRect(0,0,800,600);
		
		int c=0;
		setNotProcessed();
		getPaintGroups();
		PaintGroup pg=pgstart;
		
		// One pass computes every group's distance and counts the groups to size the array.
		while(pg!=null){
			pg.getEntf();
			pg=pg.next;
			c++;
		}
		pg=pgstart;
		PaintGroup[] a=new PaintGroup[c];
		for(i=0;i<c;i++){
			a[i]=pg;
			pg=pg.next;
		}
		sort(a,0,a.length-1);
		int width=getSize().width;
		int height=getSize().height;
		// draw from the farthest group to the nearest
		for(i=a.length-1;i>=0;i--){
			Polygon poly=a[i].start;
			while(poly!=null){
				Vektor point=poly.start;
				Vektor pl;
				if(poly.kugel){
					pl=getCoord(point);
					if(pl.z>0){
						int winkel= 30;
						double winkel_rad=winkel*Math.PI/180;
						// Diameter is the angle the radius spans at the group distance, truncated
						// then doubled: radius 1, entf 10, width 800 gives 76 times 2 = 152.
						int durchm=(int)(Math.atan(poly.radius/a[i].entf)/winkel_rad*width/2)*2;
						h.setColor(poly.col);
						// Screen y grows downward, so projected y is subtracted; inverse adds it,
						// mirroring the picture vertically.
						if(!inverse)h.fillOval(width/2-durchm/2+(int)pl.x,height/2-durchm/2-(int)pl.y,durchm,durchm);
						else h.fillOval(width/2-durchm/2+(int)pl.x,height/2-durchm/2+(int)pl.y,durchm,durchm);
					}
				} else {
					java.awt.Polygon shape=new java.awt.Polygon();
					boolean vis=true;
					while(point!=null){
						pl=getCoord(point);
						// One vertex at or behind the viewer hides the whole polygon.
						if(pl.z<=0)vis=false;
						if(!inverse)shape.addPoint((int)(width/2+pl.x),(int)(height/2-pl.y));
						else shape.addPoint((int)(width/2+pl.x),(int)(height/2+pl.y));
						point=point.next;
					}
					if(vis){
						h.setColor(poly.col);
						h.fillPolygon(shape);
						// The outline is drawn only when rcol is a different object from col,
						// since != compares references.
						if(poly.col!=poly.rcol){
							h.setColor(poly.rcol);
							h.drawPolygon(shape);
						}
					}
				}
				poly=poly.gnext;
			}
		}
		
		h.setColor(Color.blue);
		h.drawString(status,10,90);
		
		// The finished frame is shown in one copy.
		g0.drawImage(img,0,0,this);
		
		paintg=g0;
	}
	
	public synchronized void setStatus(String stat){
		status=stat;
	}
	
}
