/*
 * Builds a pinball-style level from a 20x20 byte file into a 3D scene in the engine panel, then
 * runs a game loop on its own thread. Each 100 ms frame consumes the pending key codes for up to
 * two players and draws the scene from a camera that orbits the ball. It then moves the ball along
 * its drift, reflects it off the nearest stone side it crosses and adds gravity. The score and
 * lives are written into the owning object's status strings. The key fields keycode and keycode2
 * are read and reset to 0 by the loop, so a key is acted on only once.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Panel;
import java.io.FileInputStream;

class Game extends Panel implements Runnable {
    
    /**
     * Engine that holds every scene object; run adds them all and then translates and rotates it
     * each frame.
     */
    EngineXPinball3D2 eng;
    /**
     * Runs run(); started at the end of the constructor.
     */
    Thread t;
    
    String level = "";
    /**
     * Raw level grid with one byte per cell; 1 to 3 are stones, 4 is the ball start, 5 and 6 are
     * panels.
     */
    int [][] screen = new int[20][20];
    Group [][] bgroups = new Group[22][22];
    Group [][] groups = new Group[22][22];
    Kugel kug;
    /**
     * Ball start in world pixels, the centre of its 40-pixel cell.
     */
    int xstart;
    int ystart;
    double xpos;
    double ypos;
    /**
     * Displacement per frame; ydrift grows by 0.1 each moving frame.
     */
    double xdrift;
    double ydrift;
    /**
     * Sum of the values of every stone side the ball has hit.
     */
    int points;
    int lifes = 3;
    Image ground;
    Image stone1;
    Image stone2;
    Image stone3;
    Image stone4;
    Image stone5;
    
    /**
     * Collision squares on a 40-pixel grid, indexed like groups; only indices 0 to 20 are filled.
     */
    Stone[][] stones = new Stone[22][22];
    
    /**
     * Number of panel cells, counted while the file is read, used to size xpanels.
     */
    int panels;
    XPanel [] xpanels;
    
    /**
     * Camera turns take effect only while this is 0.
     */
    int mode;
    
    /**
     * Horizontal distance of the camera from the ball; each zoom key changes it by 10.
     */
    int dist = 300;
    
    /**
     * Last seen panel size; a change resizes the engine.
     */
    int ax = 400;
    int ay = 440;
    
    boolean running = true;
    boolean started = false;
    /**
     * Makes pointsb capture the score only once, on the frame lives reach 0.
     */
    boolean youlost = false;
    int pointsb;
    
    /**
     * Camera yaw around the ball and camera pitch, in radians.
     */
    double alpha = Math.PI/2;
    double beta = Math.PI/4;
    
    XPinball3D2 ol;
    boolean player2 = false;
    
    /**
     * Pending key per player; 0 means none, and the loop clears it after use.
     */
    int keycode;
    int keycode2;
    
    /**
     * Sizes the panel and places the engine at 400x400, then starts the thread at once, so loading
     * begins while construction returns.
     */
    public Game(String level1, XPinball3D2 ol1, boolean player2c) {
        resize(400,400);
        setLayout(null);
        level = level1;
        ol = ol1;
        player2 = player2c;
        eng = new EngineXPinball3D2();
        add(eng);
        eng.reshape(0,0,400,400);
        show();
        t = new Thread(this);
        t.start();
    }
    
    /**
     * Maps the first player's key codes to actions; each test is separate and unknown codes do
     * nothing.
     */
    public void processb(int key) {
        if (key == 1006) {right();}
        if (key == 1007) {left();}
        if (key == 1004) {up();}
        if (key == 1005) {down();}
        if (key == 10) {started = true;}
        if (key == 110) {rightaction();}
        if (key == 109) {leftaction();}
        if (key == 43) {dist += 10;}
        if (key == 45) {dist -= 10;}
    }
    
    /**
     * Same set of actions as processb, for the second player's key codes.
     */
    public void process2b(int key) {
        if (key == 121) {right();}
        if (key == 99) {left();}
        if (key == 115) {up();}
        if (key == 120) {down();}
        if (key == 97) {started = true;}
        if (key == 113) {rightaction();}
        if (key == 119) {leftaction();}
        if (key == 101) {dist += 10;}
        if (key == 114) {dist -= 10;}
    }
    
    /**
     * Each call turns the view by PI/90 radians, which is 2 degrees; right, up and down work the
     * same way on alpha or beta.
     */
    public void left() {
        if (mode == 0) {
            alpha -= Math.PI/90;
        }
    }
    
    public void right() {
        if (mode == 0) {
            alpha += Math.PI/90;
        }
    }
    
    public void up() {
        if (mode == 0) {
            beta -= Math.PI/90;
        }
    }
    
    public void down() {
        if (mode == 0) {
            beta += Math.PI/90;
        }
    }
    
    /**
     * Calls up() on every panel whose right flag is false; rightaction does the same for the
     * panels whose flag is true.
     */
    public void leftaction() {
        int i;
        for (i=0; i<panels; i=i+1) {
            if (!xpanels[i].right) {
                xpanels[i].up();
            }
        }
    }
    
    public void rightaction() {
        int i;
        for (i=0; i<panels; i=i+1) {
            if (xpanels[i].right) {
                xpanels[i].up();
            }
        }
    }
    
    public void run() {        
        
        eng.setStatus("loading landcape");
        // If opening or reading throws, the message is printed and loading goes on with cells
        // still 0; past end of file, read returns -1, which matches no object code.
        try {FileInputStream inp = new FileInputStream(level);
        int i;
        int j;
            for (i=0; i<20; i=i+1) {
                for (j=0; j<20; j=j+1) {
                    screen[i][j] = inp.read();
                    // Only cells with i and j below 19 are counted, because the placement loop
                    // scans only 0 to 18; this keeps the count equal to the number of panels
                    // created.
                    if ((screen[i][j] == 5 || screen[i][j] == 6) && i < 19 && j < 19) {
                        panels = panels + 1;
                    }
                }
            }
        inp.close();}
        catch (Exception e) {System.out.println("e: " + e + " lev: " + level);}
        
        xpanels = new XPanel[panels];
        
        int x;
        int y;
        
        // Floor of 21x21 tiles at 40-pixel spacing, covering 0 to 800 on both axes.
        for (x=0; x<21; x=x+1) {
            eng.setStatus("ground row " + x);
            for (y=0; y<21; y=y+1) {
                bgroups[x][y] = ObjectGenerator.getBoden();
                bgroups[x][y].transform(x*40,y*40,0);
                eng.add(bgroups[x][y]);
            }
        }
        
        // Top border stones are worth 1; bottom border stones at y = 800 are worth 0, and hitting
        // one costs a life.
        for (x=0; x<21; x=x+1) {
            eng.setStatus("surrounding horizontal");
            groups[x][0] = ObjectGenerator.getStone(Color.blue);
            eng.add(groups[x][0]);
            groups[x][0].transform(x*40,0,0);
            stones[x][0] = getStone(x,0,1);
            groups[x][20] = ObjectGenerator.getStone(Color.blue);
            groups[x][20].transform(x*40,800,0);
            eng.add(groups[x][20]);
            stones[x][20] = getStone(x,20,0);
        }
        int k;
        // Left and right borders for rows 1 to 19; the corners were already placed by the
        // horizontal loop.
        for (k=0; k<19; k=k+1) {
            eng.setStatus("surrounding vertical");
            groups[0][1+k] = ObjectGenerator.getStone(Color.blue);
            groups[0][1+k].transform(0,(1+k)*40,0);
            eng.add(groups[0][1+k]);
            stones[0][1+k] = getStone(0, k+1, 1);
            groups[20][1+k] = ObjectGenerator.getStone(Color.blue);
            groups[20][1+k].transform(800,(1+k)*40,0);
            eng.add(groups[20][1+k]);
            stones[20][1+k] = getStone(20, 1+k, 1);
        }        
        int p;
        p = 0;
        // Level cell (x,y) goes to grid cell (1+x,1+y), inside the border; for example, cell (0,0)
        // lands at pixel (40,40).
        for (x=0; x<19; x=x+1) {
            eng.setStatus("object row " + x);
            for (y=0; y<19; y=y+1) {
                if (screen[x][y] == 1) {
                    // The yellow, red and green stones carry values of 1, 2 and 3 points.
                    groups[1+x][1+y] = ObjectGenerator.getStone(Color.yellow);
                    groups[1+x][1+y].transform((1+x)*40,(1+y)*40,0);
                    eng.add(groups[1+x][1+y]);
                    stones[1+x][1+y] = getStone(1+x, 1+y, 1);
                }
                else if (screen[x][y] == 2) {
                    groups[1+x][1+y] = ObjectGenerator.getStone(Color.red);
                    groups[1+x][1+y].transform((1+x)*40,(1+y)*40,0);
                    eng.add(groups[1+x][1+y]);
                    stones[1+x][1+y] = getStone(1+x, 1+y, 2);
                }
                else if (screen[x][y] == 3) {
                    groups[1+x][1+y] = ObjectGenerator.getStone(Color.green);
                    groups[1+x][1+y].transform((1+x)*40,(1+y)*40,0);
                    eng.add(groups[1+x][1+y]);
                    stones[1+x][1+y] = getStone(1+x, 1+y, 3);
                }
                else if (screen[x][y] == 4) {
                    // For example, cell (2,3) gives a start of (3*40+20, 4*40+20) = (140,180).
                    xstart = (1+x)*40 + 20;
                    ystart = (1+y)*40 + 20;
                    xpos = xstart;
                    ypos = ystart;
                    xdrift = 0;
                    Vektor vek = new Vektor((short) xpos,(short) ypos,20);
                    kug = new Kugel(Color.blue,Color.blue,vek,15);
                    eng.add(kug);
                }
                else if (screen[x][y] == 5) {
                    xpanels[p] = new XPanel((1+x)*40,(1+y)*40,true,this);
                    p=p+1;
                    screen[x][y] = 0;
                }
                else if (screen[x][y] == 6) {
                    xpanels[p] = new XPanel((1+x)*40,(1+y)*40,false,this);
                    p=p+1;
                    screen[x][y] = 0;
                }
            }
        }
        
        // Camera origin follows the ball's x and y; z stays 200.
        Vektor org = new Vektor((short) xpos, (short) ypos, 200);
        Vektor view = new Vektor(0,0,0);
        
        eng.setStatus("");
        
        while (running) {
            
            int ax1 = 200;
            int ay1 = 200;
            
            Dimension dim = size();
            
            int nax = dim.width;
            int nay = dim.height;
            
            // The engine sits 40 pixels below the top and is 40 pixels shorter than the panel.
            if ((nax != ax) || (nay != ay)) {
                ax = nax;
                ay = nay;
                eng.reshape(0,40,ax,ay-40);
            }
            
            //keycode 1
            if (keycode != 0) {
                processb(keycode);
            }
            keycode = 0;
            
            //keycode 2
            if (keycode2 != 0) {
                process2b(keycode2);
            }
            keycode2 = 0;
            
            // Camera position is the ball plus (cos alpha, sin alpha)*dist at z 200; with alpha =
            // PI/2 and dist = 300, it sits about (0,300) from the ball.
            org.x = xpos; org.y = ypos;
            view.x = Math.cos(alpha)*dist;
            view.y = Math.sin(alpha)*dist;
            double vx = org.x+view.x;
            double vy = org.y+view.y;
            double vz = org.z+view.z;
            double salpha = alpha; double sbeta = beta;
            
            // The world is moved so the camera is at the origin, rotated, drawn, and then the
            // rotations and the shift are undone in reverse order, so world coordinates are
            // unchanged for the next frame.
            eng.transform(-vx, -vy, -vz);
            
            double nsalpha = salpha + Math.PI;
            
            // alpha itself is never wrapped; only this copy is, and only above 2*PI.
            if (nsalpha > 2*Math.PI) nsalpha = nsalpha - 2*Math.PI;
            eng.rotLeft(-nsalpha);
            eng.rotUp(sbeta);
            eng.setOn();
            eng.move();
            eng.repaint();
            eng.rotUp(-sbeta);
            eng.rotLeft(nsalpha);
            
            eng.transform(vx, vy, vz);
            
            try {Thread.sleep(100);} catch (Exception e) {}
            
            // Segment the ball would travel this frame if nothing were hit.
            Side path = new Side(xpos,ypos,xpos+xdrift,ypos+ydrift);
            
            PointHolder points = new PointHolder();
            
            // Tests all four sides of every stone; only crossings with r and s strictly between 0
            // and 1 are kept.
            for (x=0; x<22; x=x+1) {
                for (y=0; y<22; y=y+1) {
                    if (stones[x][y] != null) {
                        Stone stone = stones[x][y];
                        Point p1 = stone.s1.cut(path);
                        if (p1.r > 0 && p1.r < 1 && p1.s > 0 && p1.s < 1) points.add(p1);
                        Point p2 = stone.s2.cut(path);
                        if (p2.r > 0 && p2.r < 1 && p2.s > 0 && p2.s < 1) points.add(p2);
                        Point p3 = stone.s3.cut(path);
                        if (p3.r > 0 && p3.r < 1 && p3.s > 0 && p3.s < 1) points.add(p3);
                        Point p4 = stone.s4.cut(path);
                        if (p4.r > 0 && p4.r < 1 && p4.s > 0 && p4.s < 1) points.add(p4);
                        
                    }
                }
            }
            
            // The hit with the smallest s is chosen; s starts at 1, so a crossing with s >= 1 can
            // never be picked.
            Point closestPoint = null;
            double s = 1;
            int ll = points.points.length;
            int i;
            
            for (i=0; i<ll; i=i+1) {
                if (points.points[i].s < s) {
                    closestPoint = points.points[i];
                    s = closestPoint.s;
                }
            }
            
            // Previous position, kept so the ball graphic can be moved by the difference.
            double lxpos = xpos;
            double lypos = ypos;
            
            boolean gotlifeless = false;
            boolean hasreflected = false;
            
            if (closestPoint != null) {
                
                Side seite = closestPoint.target;
                
                Side seite2 = seite.getNormal();
                Side wichtig = new Side(closestPoint.x,closestPoint.y,seite.x2, seite.y2);
                
                // position of the ball relative to the hit side and its normal
                Point mp = wichtig.getCoord(new Point(xpos,ypos),seite2);
                
                // A result of (-1,-1) means no reflection is applied this frame.
                if (mp.x != -1 || mp.y != -1) {
                    
                    // Distance from the ball to the hit point, later subtracted from the step
                    // length.
                    double olddist = Math.sqrt((xpos-closestPoint.x)*(xpos-closestPoint.x) + (ypos-closestPoint.y)*(ypos-closestPoint.y));
                    
                    // New direction: the part along the side is negated and the part along the
                    // normal is kept.
                    double newxdrift = -mp.x*(seite.x2 - closestPoint.x) + mp.y*(seite2.x2 - seite2.x1);
                    double newydrift = -mp.x*(seite.y2 - closestPoint.y) + mp.y*(seite2.y2 - seite2.y1);
                    
                    // A stone worth 0 resets the ball to its start with zero drift and costs a
                    // life.
                    if (seite != null && seite.stone != null) {
                        this.points += seite.stone.value;
                        if (seite.stone.value == 0) {
                            started = false;
                            gotlifeless = true;
                            lifes = lifes - 1;
                            xpos = xstart;
                            ypos = ystart;
                            xdrift = 0;
                            ydrift = 0;
                        }
                    }
                    
                    // Leftover travel is the step length minus the distance already covered to the
                    // hit point; the ball is placed that far past the hit point along the new
                    // direction.
                    double ldrift = Math.sqrt(newxdrift*newxdrift + newydrift*newydrift);
                    
                    double oldldrift = Math.sqrt(xdrift*xdrift + ydrift*ydrift);
                    
                    double leftdist = oldldrift-olddist;
                    
                    hasreflected = true;
                    
                    if (!gotlifeless) {
                    
                        xpos = closestPoint.x + (leftdist * newxdrift)/(ldrift);
                        ypos = closestPoint.y + (leftdist * newydrift)/(ldrift);
                    
                        // Drift is scaled to length 10; for example, a new direction of (3,4) has
                        // length 5 and gives a drift of (6,8).
                        xdrift = (newxdrift/ldrift)*10;
                        ydrift = (newydrift/ldrift)*10;
                        
                    }
                    
                }
                
            }
            
            // Runs after the start key, and also on the frame a life is lost so the ball graphic
            // snaps back to the start.
            if (started || gotlifeless) {
            
                int i2;
                
                for (i2=0; i2<panels; i2=i2+1) {
                    xpanels[i2].move();
                }
                
                // On a reflection the position is already set, so the drift is not added again.
                if (!hasreflected) {
                    xpos = xpos + xdrift;
                    ypos = ypos + ydrift;
                }
                
                // Gravity is added on every moving frame, including frames with a bounce.
                ydrift = ydrift + 0.1;
                
                // The ball graphic is moved by the change in position, not set to an absolute
                // position.
                kug.transform((float) (xpos-lxpos),(float) (ypos-lypos),0);
            }
            
            // Once lives reach 0, the loop stops after this frame and the final score goes into
            // the status string.
            if (lifes <= 0) {
                if (!youlost) {
                    youlost = true;
                    pointsb = this.points;
                }
                running = false;
                if (!player2) {
                    ol.p1status = ("Player 1 has lost! Points: " + pointsb + " ");
                }
                else {
                    ol.p2status = ("Player 2 has lost! Points: " + pointsb + " ");
                }
            }
            else {
                if (!player2) {
                    ol.p1status = ("Player 1 points: " + this.points + " lifes: " + lifes + " ");
                }
                else {
                    ol.p2status = ("Player 2 points: " + this.points + " lifes: " + lifes + " ");
                }
            }
        }
    }
    
    /**
     * Builds a 40-pixel square for grid cell (x,y) from four sides in order: top, right, bottom
     * and left. Each side links back to the stone so a hit can read its value; for example, cell
     * (1,2) covers x 40 to 80 and y 80 to 120.
     */
    public Stone getStone(int x, int y, int value) {
        
        Side s1;
        Side s2;
        Side s3;
        Side s4;
        
        Stone stone;
        
        double xd = x*40;
        double yd = y*40;
        
        s1 = new Side(xd,yd,xd+40,yd+0);
        
        s2 = new Side(xd+40,yd,xd+40,yd+40);
        
        s3 = new Side(xd+40,yd+40,xd+0,yd+40);
        
        s4 = new Side(xd,yd+40,xd+0,yd+0);
        
        stone = new Stone(value,s1,s2,s3,s4);
        
        s1.stone = stone; s2.stone = stone; s3.stone = stone; s4.stone = stone;
        
        return stone;
        
    }
    
}
