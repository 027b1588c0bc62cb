/*
 * Runs one pinball game on its own thread, started by the constructor: run reads a 20x20 byte
 * level file, builds floor tiles, a border and coloured stones as 3D groups in the engine, then
 * loops until lives run out. Each frame moves the engine so the view looks at the ball, paints,
 * moves it back, then tests the ball's fall segment against every stone's four sides. The nearest
 * hit reflects the ball and scores that stone's value, while a zero-value stone costs a life. The
 * arrow methods turn the view, the action methods raise flippers, and status text is written into
 * the overlay.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.FileInputStream;

import javax.swing.JPanel;

/**
 * This is a single game of Xpinball.
 */
class GameXPinball3D2 extends JPanel implements Runnable { 
    EngineXPinball3D2 eng;
    Thread t;
    String level = "";

    // Matrix of bricks and stones
    int screen[][] = new int[20][20];
    /**
     * Graphics per grid cell, indexed [x][y]: bgroups holds floor tiles and groups holds border
     * and level stones; only indices 0..20 are filled.
     */
    Group bgroups[][] = new Group[22][22];
    Group groups[][] = new Group[22][22];

    // Kugel and fall positions
    Kugel kug;
    /**
     * Ball start (cell centre) and current position in world units, where one grid cell is 40
     * units; the drift fields are the per-frame velocity.
     */
    int xstart, ystart;
    double xpos, ypos;
    double xdrift, ydrift;

    // Points and lifes
    int points = 0;
    int lifes = 3;

    // Images
    Image ground;
    Image stone1;
    Image stone2;
    Image stone3;
    Image stone4;
    Image stone5;

    // Stone Structure
    Stone stones[][] = new Stone[22][22];
    
    // Panels
    int panels = 0;
    /**
     * Sized in run to the panel count found while reading the file, before any XPanel is made.
     */
    XPanel xpanels[];

    // Movement Decisions
    int mode = 0; // 0 = normal
    /**
     * Distance of the camera from the ball in the horizontal plane.
     */
    int dist = 300;

    /**
     * Last known panel size; a differing getSize() in the loop resizes the engine.
     */
    int ax = 400;
    int ay = 440;
    
    boolean running = true;
    boolean started = false;
    boolean youlost = false;

    // Status
    int pointsb = 0;

    // open screen values
    double alpha = Math.PI/2;
    /**
     * View angles in radians: alpha turns around the ball and beta tilts the view.
     */
    double beta  = Math.PI/4;

    // Macht die Verbindung zum Overlay
    XPinball3D2 ol;

    // wichtig für die Kommunikation mit dem Overlay
    boolean player2 = false;
    /**
     * Set from outside and forwarded to the overlay by the game thread, which then clears it.
     */
    int keycode = 0;

    private static final long serialVersionUID = 6827583579739313177L;

    /**
     * Standard Konstruktor, startet den Thread, der ein Level aus der Datei (level)
     * erzeugt und in die Stone Matrix abspeichert.
     * 
     * @param  level Das Level als Dateiname.
     * @param  ol das Overlay "Applet Klasse".
     * @param  player2 Bestimmt wer Spieler ist (true = Spieler2).
     */
    public GameXPinball3D2(String level, XPinball3D2 ol, boolean player2) {  
	// The thread starts only after the engine is added, because run immediately writes status text
	// to it and fills it with objects.
	setSize(400,400);
	setLayout(null);
	
	// store level
	this.level = level;
	this.ol = ol;
	this.player2 = player2;
	
	// creating engine
	eng = new EngineXPinball3D2();
	this.add(eng);
	eng.setBounds(0,0,400,400);
	this.setVisible(true);

	// Thread
	t = new Thread(this);
	t.start();
    }

    public void left() {
	// Each turn step is PI/90, i.e. 2 degrees.
	if (mode == 0) alpha -= Math.PI/90;
    }
    public void right() {
	if (mode == 0) alpha += Math.PI/90;
    }
    public void up() {
	if (mode == 0) beta -= Math.PI/90;
    }
    public void down() {
	if (mode == 0) beta += Math.PI/90;
    }
    /**
     * Raises every flipper whose right flag is false; rightaction does the same for the flagged
     * ones.
     */
    public void leftaction() {
	for (int i = 0; i < panels; i++) {
	    if (!xpanels[i].right) xpanels[i].up();
	}
    }
    public void rightaction() {
	for (int i = 0; i < panels; i++) {
	    if (xpanels[i].right) xpanels[i].up();
	}
    }

    /**
     * Starting the thread: preparing the pinball,
     * loads the file and generates the surroundings, then runs the game loop.
     */
    public void run() {
	// loading landscape
	eng.setStatus("loading landcape");
	FileInputStream initial;
	try {
	    initial = new FileInputStream (level);
	    for (int x = 0; x < 20; x++)
		for (int y = 0; y < 20; y++) {
		    // Cell codes: 1, 2 and 3 are stones worth that many points, 4 is the ball start, and 5
		    // and 6 are flippers.
		    screen[x][y] = initial.read();
		    // Flippers are counted only within the 19x19 area that the build loop below places, so
		    // pc can never pass the array length.
		    if ((screen[x][y] == 5 || screen[x][y] == 6) && x < 19 && y < 19) {
			panels++;
		    }
		}
	    initial.close();
	} catch(Exception e) {
	    System.out.println("e: "+ e + " lev: " +level);
	}
	// If reading failed, panels stays at the count reached so far.
	xpanels = new XPanel[panels];

	// ground tiles
	for (int c=0; c<21; c++) {
	    eng.setStatus("ground row "+c);
	    for (int d=0; d<21; d++) {
		bgroups[c][d] = ObjectGenerator.getBoden();
		// Tile c,d sits at (c*40, d*40), so 21 tiles cover 0..840 in each direction.
		bgroups[c][d].transform(c*40,d*40,00);
		eng.add(bgroups[c][d]);
	    }
	}
	
	// neutral stones on the side...try to fit round
	// the bottom row has value 0 and costs a life when hit
	for (int c=0; c<21; c++) {
	    eng.setStatus("surrounding horizontal");
	    groups[c][0] = ObjectGenerator.getStone(Color.blue);
	    eng.add(groups[c][0]);
	    groups[c][0].transform(c*40,0,0);
	    // Top row and both sides are worth 1 point; bottom-row stones (y = 800) are worth 0, which
	    // the collision code treats as losing a life.
	    stones[c][0] = getStone(c,0,1);
	    groups[c][20] = ObjectGenerator.getStone(Color.blue);
	    groups[c][20].transform(c*40,800,0);
	    eng.add(groups[c][20]);
	    stones[c][20] = getStone(c,20,0);
	}
	// Side columns fill only rows 1..19, because rows 0 and 20 already hold the horizontal border.
	for (int c=0; c<19; c++) {
	    eng.setStatus("surrounding vertical");
	    groups[0][c+1] = ObjectGenerator.getStone(Color.blue);
	    groups[0][c+1].transform(0,(c+1)*40,0);
	    eng.add(groups[0][c+1]);
	    stones[0][c+1] = getStone(0,c+1,1);
	    groups[21-1][c+1] = ObjectGenerator.getStone(Color.blue);
	    groups[21-1][c+1].transform(800,(c+1)*40,0);
	    eng.add(groups[21-1][c+1]);
	    stones[21-1][c+1] = getStone(21-1,c+1,1);
	}
	
	// new Level
	int pc = 0;
	for (int c=0; c<19; c++) {
	    eng.setStatus("object row "+c);
	    for (int d=0; d<19; d++) {
		// Level cell (c,d) is placed at grid (1+c,1+d), inside the border ring.
		if (screen[c][d] == 1) {
		    groups[1+c][1+d] = ObjectGenerator.getStone(Color.yellow);
		    groups[1+c][1+d].transform((1+c)*40,(1+d)*40,0);
		    eng.add(groups[1+c][1+d]);
		    stones[1+c][1+d] = getStone(1+c,1+d,1);
		} else
		    if (screen[c][d] == 2) {
			groups[1+c][1+d] = ObjectGenerator.getStone(Color.red);
			groups[1+c][1+d].transform((1+c)*40,(1+d)*40,0);
			eng.add(groups[1+c][1+d]);
			stones[1+c][1+d] = getStone(1+c,1+d,2);
		    } else
			if (screen[c][d] == 3) {
			    groups[1+c][1+d] = ObjectGenerator.getStone(Color.green);
			    groups[1+c][1+d].transform((1+c)*40,(1+d)*40,0);
			    eng.add(groups[1+c][1+d]);
			    stones[1+c][1+d] = getStone(1+c,1+d,3);
			} else
			if (screen[c][d] == 4) {
			    /* Kugeln start stelle */
			    xstart = (1+c)*40 + 20;
			    // Centre of the cell, e.g. c=2, d=5 gives (140, 260).
			    ystart = (1+d)*40 + 20;
			    xpos = xstart;
			    ypos = ystart;
			    xdrift = 0;
			    Vektor temp = new Vektor((short)xpos,(short)ypos,20);
			    kug = new Kugel(Color.blue, Color.blue, temp, 15);
			    eng.add(kug);
			} else
			    if (screen[c][d] == 5) {
				xpanels[pc] = new XPanel((1+c)*40,(1+d)*40,true,this);
				pc++;
				// The cell is cleared once its flipper exists; the flipper object is kept in
				// xpanels.
				screen[c][d] = 0;
			    } else
			    if (screen[c][d] == 6) {
				xpanels[pc] = new XPanel((1+c)*40,(1+d)*40,false,this);
				pc++;
				screen[c][d] = 0;
			    }
	    }
	}

	// look into this direction
	Vektor cama = new Vektor((short)xpos,(short)ypos,200); // position
	Vektor relPos = new Vektor(0,0,0); 

	eng.setStatus("");

	while(running) {
	    int b = 200;
	    int h = 200;

	    // check for resizing the window
	    Dimension d = getSize();
	    int b1 = d.width;
	    int h1 = d.height;
	    if (b1 != ax || h1 != ay) {
		ax = b1;
		ay = h1;
		// The engine is placed 40 pixels below the top of the panel, so its height is 40 less.
		eng.setBounds(0,40,ax,ay-40);
	    }

	    // check if key has been pressed 
	    if (keycode != 0) 
		ol.process2(keycode);
	    keycode = 0;
	    
	    // set look to kugel-position
	    cama.x = xpos; cama.y = ypos;
	    // Camera eye: ball position plus dist along alpha, at height 200 above the floor.
	    relPos.x = Math.cos(alpha)*dist;
	    relPos.y = Math.sin(alpha)*dist;
	    double xa = cama.x + relPos.x; 
	    double ya = cama.y + relPos.y; 
	    double za = cama.z + relPos.z; 

	    double dx = alpha;
	    double dy = beta;

	    // Engine coordinates are shifted to the eye, rotated, painted, then restored in exact
	    // reverse order; a missed or reordered undo would leave every later frame offset.
	    eng.transform(-xa,-ya,-za);
	    // Adding PI makes the view face back towards the ball; the sum is wrapped into 0..2PI.
	    dx += Math.PI;
	    if (dx > Math.PI * 2) dx-= Math.PI*2;
	    eng.rotLeft(-dx);
	    eng.rotUp(dy);

	    // repaint
	    eng.setOn();
	    eng.move();
	    eng.repaint();

	    // transform back
	    eng.rotUp(-dy);
	    eng.rotLeft(dx);
	    eng.transform(xa,ya,za);

	    // About ten frames per second at most.
	    try {Thread.sleep(100);} catch(Exception ex) {}

	    // Segment the ball would travel this frame; it is cut against all four sides of every
	    // stone.
	    Side fall = new Side(xpos,ypos,xpos+xdrift,ypos+ydrift);
	    PointHolder pholder = new PointHolder();
	    for (int i=0; i<22; i++) {
		for (int j=0; j<22; j++) {
		    if (stones[i][j] != null) {
			Stone stone = stones[i][j];
			Point bisec1 = stone.s1.cut(fall);
			// Only crossings strictly inside both segments count; touching an endpoint is ignored.
			if (bisec1.r > 0 && bisec1.r < 1 && bisec1.s > 0 && bisec1.s < 1) {
			    pholder.add(bisec1);
			}
			Point bisec2 = stone.s2.cut(fall);
			if (bisec2.r > 0 && bisec2.r < 1 && bisec2.s > 0 && bisec2.s < 1) {
			    pholder.add(bisec2);
			}
			Point bisec3 = stone.s3.cut(fall);
			if (bisec3.r > 0 && bisec3.r < 1 && bisec3.s > 0 && bisec3.s < 1) {
			    pholder.add(bisec3);
			}
			Point bisec4 = stone.s4.cut(fall);
			if (bisec4.r > 0 && bisec4.r < 1 && bisec4.s > 0 && bisec4.s < 1) {
			    pholder.add(bisec4);
			}
		    }
		}
	    }

	    Point rbisec = null;
	    // Keeps the crossing with the smallest s; starting from 1 means a later crossing with an
	    // equal s does not replace the first.
	    double min = 1;
	    for (int i=0,lenge=pholder.points.length; i<lenge; i++) {
		    if (pholder.points[i].s < min) {
			rbisec = pholder.points[i];
			min = pholder.points[i].s;
		    }
	    }
	    double xbe = xpos;
	    double ybe = ypos;
	    boolean gehterhoeht = false;
	    boolean tarnenflat = false;
	    if (rbisec != null) {
		Side stoneside = rbisec.target;
		Side ssnormal = stoneside.getNormal();
		Side fallside = new Side(rbisec.x,rbisec.y,stoneside.x2,stoneside.y2);
		Point patin = fallside.getCoord(new Point(xpos,ypos),ssnormal);
		// A result of (-1,-1) means no coordinates were found, and the hit is skipped.
		if (patin.x != -1 || patin.y != -1) {
		    double tdist = Math.sqrt((xpos-rbisec.x)*(xpos-rbisec.x)+(ypos-rbisec.y)*(ypos-rbisec.y));
		    double nx = -patin.x * (stoneside.x2 - rbisec.x) + 
			         patin.y * (ssnormal.x2 - ssnormal.x1);
		    // Outgoing direction built from the two coordinates along the struck side and its
		    // normal.
		    double ny = -patin.x * (stoneside.y2 - rbisec.y) + 
			         patin.y * (ssnormal.y2 - ssnormal.y1);
		    if (stoneside != null && stoneside.stone != null) {
			points += stoneside.stone.value;
			if (stoneside.stone.value == 0) {
			    started = false;
			    // A life is lost: the ball returns to the start and stops, but tarnenflat still
			    // lets this frame run the move block below so the ball graphic follows the reset.
			    tarnenflat = true;
			    lifes--;
			    xpos = xstart;
			    ypos = ystart;
			    xdrift = 0;
			    ydrift = 0;
			}
		    }
		    double ldiv = Math.sqrt(nx*nx+ny*ny);
		    // Travel left after reaching the wall, e.g. speed 10 with a hit 4 units away leaves 6
		    // units along the new direction.
		    double length = Math.sqrt(xdrift*xdrift+ydrift*ydrift)-tdist;
		    if (tarnenflat == false) {
			xpos = rbisec.x + nx*length/ldiv;
			ypos = rbisec.y + ny*length/ldiv;
			// After a bounce the speed is always 10 along the unit outgoing direction.
			xdrift = nx/ldiv*10;
			ydrift = ny/ldiv*10;
		    }
		    // Marks that position was already set by the bounce, so plain drift is not added
		    // again.
		    gehterhoeht = true;
		}
	    }

	    if (started || tarnenflat) {
		for (int i=0,lenge=panels; i<lenge; i++) {
		    xpanels[i].move();
		}
		if (gehterhoeht == false) {
		    xpos += xdrift;
		    ypos += ydrift;
		}
		// Gravity: the downward velocity grows by 0.1 per frame.
		ydrift += 0.1;
		// The ball graphic is moved by the change in position, not to an absolute place, so every
		// position change must pass through here.
		kug.transform((float)(xpos-xbe),(float)(ypos-ybe),0);
	    }
	    if (lifes <= 0) {
		if (!youlost) {
		    youlost = true;
		    // Points are saved only the first time lives run out.
		    pointsb = points;
		}
		running = false;
		if (!player2) ol.p1status = "Player 1 has lost! Points: "+pointsb+" ";
		else ol.p2status = "Player 2 has lost! Points: "+pointsb+" ";
	    } // OVERLAY
	    else { 
		if (!player2) ol.p1status = "Player 1 points: "+points+" lifes: "+lifes+" ";
		else ol.p2status = "Player 2 points: "+points+" lifes: "+lifes+" ";
	    }
	}
    }

    /**
     * Generiert einen Stein.
     * 
     * @param x1 x-coordinate von 0-20.
     * @param y1 y-coordinate von 0-20.
     * @param type type des Steins.
     */
    public Stone getStone(int x1, int y1, int type) {
	// Grid cell (x1,y1) becomes a 40x40 square, e.g. (2,3) spans x 80..120 and y 120..160.
	double x = x1*40;
	double y = y1*40;
	// Sides go top, right, bottom, left, each ending where the next begins.
	Side s1 = new Side(x,y,x+40,y+0);
	Side s2 = new Side(x+40,y,x+40,y+40);
	Side s3 = new Side(x+40,y+40,x+0,y+40);
	Side s4 = new Side(x,y+40,x+0,y+0);
	Stone result = new Stone(type,s1,s2,s3,s4);
	// Each side links back to its stone so a hit side yields the stone's point value.
	s1.stone = result;
	s2.stone = result;
	s3.stone = result;
	s4.stone = result;
	return result;
    }
}
