/*
 * Runs one player's pinball game on its own thread and draws it through an EngineXPinball3D2 child
 * panel. The run loop first reads a 20×20 level grid, builds ground tiles, border stones, level
 * stones, flippers and the Kugel, and then repeats a cycle: draw from the camera, sleep, trace the
 * Kugel's drift segment against every stone side, bounce or move, then report points and lifes to
 * the applet. Key and camera methods are called from outside and only change fields that the loop
 * reads on its next pass.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.InputStream;

import javax.swing.JPanel;

class GameXPinball3D2 extends JPanel implements Runnable {
    EngineXPinball3D2 eng;
    Thread t;
    String level = "";
    int[][] screen = new int[20][20];
    Group[][] bgroups = new Group[22][22];
    Group[][] groups = new Group[22][22];
    Kugel kug;
    int xstart, ystart;
    double xpos, ypos;
    double xdrift, ydrift;
    int points = 0;
    int lifes = 3;
    Image ground, stone1, stone2, stone3, stone4, stone5;
    Stone[][] stones = new Stone[22][22];
    int panels = 0;
    XPanel[] xpanels;
    int mode = 0;
    int dist = 300;
    int ax = 400, ay = 440;
    boolean running = true;
    boolean started = false;
    boolean youlost = false;
    int pointsb = 0;
    double alpha = Math.PI / 2;
    double beta = Math.PI / 4;
    XPinball3D2Applet ol;
    boolean player2 = false;
    int keycode = 0;
    private static final long serialVersionUID = 6827583579739313177L;

    /**
     * Starts the game thread as soon as the panel exists, so loading and the frame loop run
     * without further calls.
     */
    public GameXPinball3D2(String lev, XPinball3D2Applet myapplet,
            boolean player2) {
        setSize(400, 400);
        setLayout(null);
        level = lev;
        ol = myapplet;
        this.player2 = player2;
        eng = new EngineXPinball3D2();
        add(eng);
        eng.setBounds(0, 0, 400, 400);
        setVisible(true);
        t = new Thread(this);
        t.start();
    }

    // camera rotates in steps of 2 degrees
    public void left() {
        if (mode == 0)
            alpha -= Math.PI / 90.0;
    }

    public void right() {
        if (mode == 0)
            alpha += Math.PI / 90.0;
    }

    public void up() {
        if (mode == 0)
            beta -= Math.PI / 90.0;
    }

    public void down() {
        if (mode == 0)
            beta += Math.PI / 90.0;
    }

    /**
     * Calls up() on every XPanel whose right flag is false; rightaction does the same for those
     * where it is true.
     */
    public void leftaction() {
        for (int i = 0; i < panels; i++) {
            if (xpanels[i].right == false)
                xpanels[i].up();
        }
    }

    public void rightaction() {
        for (int i = 0; i < panels; i++) {
            if (xpanels[i].right == true)
                xpanels[i].up();
        }
    }

    public void run() {
        eng.setStatus("loading landcape");
        try {
            InputStream in = XPinball3D2Applet.getInputStream(level);
            // Cell codes are 1–3 for stones of type 1–3, 4 for the start point, and 5 or 6 for a
            // flipper. Panel counting uses the same i<19 && j<19 bound as the build loop below, so
            // xpanels gets exactly one slot per flipper that will be placed.
            for (int i = 0; i < 20; i++) {
                for (int j = 0; j < 20; j++) {
                    screen[i][j] = in.read();
                    if ((screen[i][j] == 5 || screen[i][j] == 6) && i < 19 && j < 19)
                        panels++;
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("e: " + e + " lev: " + level);
        }
        xpanels = new XPanel[panels];
        // The ground is 21×21 tiles of 40 units each, so it spans world coordinates 0 to 840.
        for (int i = 0; i < 21; i++) {
            eng.setStatus("ground row " + i);
            for (int j = 0; j < 21; j++) {
                bgroups[i][j] = ObjectGenerator.getBoden();
                bgroups[i][j].transform(i * 40, j * 40, 0);
                eng.add(bgroups[i][j]);
            }
        }
        // Border stones take grid indices 0 and 20, and level cell (i,j) is placed at (i+1,j+1).
        // The bottom row at y=800 is built with type 0 and the other borders with type 1.
        for (int i = 0; i < 21; i++) {
            eng.setStatus("surrounding horizontal");
            groups[i][0] = ObjectGenerator.getStone(Color.blue);
            eng.add(groups[i][0]);
            groups[i][0].transform(i * 40, 0, 0);
            stones[i][0] = getStone(i, 0, 1);
            groups[i][20] = ObjectGenerator.getStone(Color.blue);
            groups[i][20].transform(i * 40, 800, 0);
            eng.add(groups[i][20]);
            stones[i][20] = getStone(i, 20, 0);
        }
        for (int i = 0; i < 19; i++) {
            eng.setStatus("surrounding vertical");
            groups[0][1 + i] = ObjectGenerator.getStone(Color.blue);
            groups[0][1 + i].transform(0, (1 + i) * 40, 0);
            eng.add(groups[0][1 + i]);
            stones[0][1 + i] = getStone(0, i + 1, 1);
            groups[20][1 + i] = ObjectGenerator.getStone(Color.blue);
            groups[20][1 + i].transform(800, (1 + i) * 40, 0);
            eng.add(groups[20][1 + i]);
            stones[20][1 + i] = getStone(20, 1 + i, 1);
        }
        int k = 0;
        for (int i = 0; i < 19; i++) {
            eng.setStatus("object row " + i);
            for (int j = 0; j < 19; j++) {
                // For example, code 2 at cell (3,5) becomes a red stone of type 2 spanning
                // (160,240) to (200,280).
                if (screen[i][j] == 1) {
                    groups[1 + i][1 + j] = ObjectGenerator.getStone(Color.yellow);
                    groups[1 + i][1 + j].transform((1 + i) * 40, (1 + j) * 40, 0);
                    eng.add(groups[1 + i][1 + j]);
                    stones[1 + i][1 + j] = getStone(1 + i, 1 + j, 1);
                } else if (screen[i][j] == 2) {
                    groups[1 + i][1 + j] = ObjectGenerator.getStone(Color.red);
                    groups[1 + i][1 + j].transform((1 + i) * 40, (1 + j) * 40, 0);
                    eng.add(groups[1 + i][1 + j]);
                    stones[1 + i][1 + j] = getStone(1 + i, 1 + j, 2);
                } else if (screen[i][j] == 3) {
                    groups[1 + i][1 + j] = ObjectGenerator.getStone(Color.green);
                    groups[1 + i][1 + j].transform((1 + i) * 40, (1 + j) * 40, 0);
                    eng.add(groups[1 + i][1 + j]);
                    stones[1 + i][1 + j] = getStone(1 + i, 1 + j, 3);
                } else if (screen[i][j] == 4) {
                    // The start point is the centre of its cell, +20 on each axis. This point is
                    // also where the Kugel returns after a life is lost.
                    xstart = (1 + i) * 40 + 20;
                    ystart = (1 + j) * 40 + 20;
                    xpos = xstart;
                    ypos = ystart;
                    xdrift = 0;
                    Vektor center = new Vektor(xpos, ypos, 20);
                    kug = new Kugel(Color.blue, Color.blue, center, 15);
                    eng.add(kug);
                } else if (screen[i][j] == 5) {
                    xpanels[k] = new XPanel((1 + i) * 40, (1 + j) * 40, true,
                            this);
                    k++;
                    // Flipper cells are reset to 0 once their XPanel has been made.
                    screen[i][j] = 0;
                } else if (screen[i][j] == 6) {
                    xpanels[k] = new XPanel((1 + i) * 40, (1 + j) * 40, false,
                            this);
                    k++;
                    screen[i][j] = 0;
                }
            }
        }
        Vektor center = new Vektor(xpos, ypos, 200);
        Vektor kamera = new Vektor(0, 0, 0);
        eng.setStatus("");
        while (running) {
            Dimension d = getSize();
            int ax2 = d.width;
            int ay2 = d.height;
            // Because ax and ay start as 400×440 and the panel is 400×400, the first pass always
            // sets the engine to (0,40,400,360). The top 40 pixels stay free.
            if ((ax2 != ax) || (ay2 != ay)) {
                ax = ax2;
                ay = ay2;
                eng.setBounds(0, 40, ax, ay - 40);
            }
            // The stored key is handed to the applet once and then cleared, so each key is
            // processed in a single frame.
            if (keycode != 0)
                ol.process2(keycode);
            keycode = 0;
            center.x = xpos;
            center.y = ypos;
            // The camera sits dist units from the Kugel in direction alpha. With alpha=π/2 and
            // dist=300, it is at offset (0,300) at height 200.
            kamera.x = dist * Math.cos(alpha);
            kamera.y = dist * Math.sin(alpha);
            double summx, summy, summz;
            summx = center.x + kamera.x;
            summy = center.y + kamera.y;
            summz = center.z + kamera.z;
            double tilt = beta;
            // The scene is moved and rotated into camera space, drawn, and then put back by the
            // inverse steps in reverse order, so objects stay in world coordinates between frames.
            eng.transform(-summx, -summy, -summz);
            double turn = alpha + Math.PI;
            if (turn > 2 * Math.PI)
                turn -= 2 * Math.PI;
            eng.rotLeft(-turn);
            eng.rotUp(tilt);
            eng.setOn();
            eng.move();
            eng.repaint();
            eng.rotUp(-tilt);
            eng.rotLeft(turn);
            eng.transform(summx, summy, summz);
            try {
                // The 100 ms sleep gives about ten physics steps per second. Drift is in units per
                // step.
                Thread.sleep(100);
            } catch (Exception e) {
            }

            // collect all intersections of the ball's path with stone sides
            Side path = new Side(xpos, ypos, xpos + xdrift, ypos + ydrift);
            PointHolder cuts = new PointHolder();
            for (int i = 0; i < 22; i++) {
                for (int j = 0; j < 22; j++) {
                    if (stones[i][j] != null) {
                        Stone stone = stones[i][j];
                        Point a1 = stone.s1.cut(path);
                        // Only cuts whose r and s parameters both lie strictly between 0 and 1 are
                        // kept.
                        if (a1.r > 0 && a1.r < 1 && a1.s > 0 && a1.s < 1)
                            cuts.add(a1);
                        Point a2 = stone.s2.cut(path);
                        if (a2.r > 0 && a2.r < 1 && a2.s > 0 && a2.s < 1)
                            cuts.add(a2);
                        Point a3 = stone.s3.cut(path);
                        if (a3.r > 0 && a3.r < 1 && a3.s > 0 && a3.s < 1)
                            cuts.add(a3);
                        Point a4 = stone.s4.cut(path);
                        if (a4.r > 0 && a4.r < 1 && a4.s > 0 && a4.s < 1)
                            cuts.add(a4);
                    }
                }
            }
            // nearest intersection along the path
            Point nearest = null;
            // Starting smin at 1 means only a cut with s below 1 is chosen. When several stones
            // are hit, the one with the smallest s wins.
            double smin = 1;
            for (int i = 0, ii = cuts.points.length; i < ii; i++) {
                if (cuts.points[i].s < smin) {
                    nearest = cuts.points[i];
                    smin = cuts.points[i].s;
                }
            }
            double oxpos = xpos;
            double oypos = ypos;
            boolean isLostLeben = false;
            boolean bounce = false;
            if (nearest != null) {
                Side side = nearest.target;
                Side normal = side.getNormal();
                Side along = new Side(nearest.x, nearest.y, side.x2, side.y2);
                Point coord = along.getCoord(new Point(xpos, ypos), normal);
                // The bounce is skipped when getCoord returns (-1,-1).
                if ((coord.x != -1) || (coord.y != -1)) {
                    // strecke is the distance already covered up to the hit. The new direction
                    // mirrors the component along the side and keeps the component along its
                    // normal.
                    double strecke = Math.sqrt((xpos - nearest.x) * (xpos - nearest.x)
                            + (ypos - nearest.y) * (ypos - nearest.y));
                    double nxdrift = (-(coord.x))
                            * (side.x2 - nearest.x) + coord.y * (normal.x2 - normal.x1);
                    double nydrift = (-(coord.x))
                            * (side.y2 - nearest.y) + coord.y * (normal.y2 - normal.y1);
                    if ((side != null) && (side.stone != null)) {
                        // Every hit adds the stone's value to points. A value of 0 costs a life
                        // and puts the Kugel back at the start with no drift.
                        points += side.stone.value;
                        if (side.stone.value == 0) {
                            started = false;
                            isLostLeben = true;
                            lifes--;
                            xpos = xstart;
                            ypos = ystart;
                            xdrift = 0;
                            ydrift = 0;
                        }
                    }
                    double len = Math.sqrt(nxdrift * nxdrift + nydrift
                            * nydrift);
                    // rest is the part of this step left after the hit. It is spent along the new
                    // direction, and the drift is then rescaled to length 10. For example, a step
                    // of length 10 that hits after 4 moves 6 units past the hit point.
                    double rest = Math.sqrt(xdrift * xdrift + ydrift * ydrift)
                        - strecke;
                    if (!isLostLeben) {
                        xpos = nearest.x + nxdrift * rest / len;
                        ypos = nearest.y + nydrift * rest / len;
                        xdrift = nxdrift / len * 10;
                        ydrift = nydrift / len * 10;
                    }
                    bounce = true;
                }
            }
            // Flippers, motion and gravity only advance after started is set, or during the frame
            // in which a life was lost. kug is shifted by the change in position, because its
            // transform is relative.
            if (started || isLostLeben) {
                for (int i = 0; i < panels; i++) {
                    xpanels[i].move();
                }
                // After a bounce the position was already placed past the hit, so the plain drift
                // step is skipped.
                if (!bounce) {
                    xpos += xdrift;
                    ypos += ydrift;
                }
                // Gravity adds 0.1 to ydrift each step, pulling toward larger y, where the type-0
                // bottom border lies.
                ydrift += 0.1;
                kug.transform(xpos - oxpos, ypos - oypos, 0);
            }
            if (lifes <= 0) {
                // pointsb is captured only once. Clearing running ends the loop after this status
                // update.
                if (!youlost) {
                    youlost = true;
                    pointsb = points;
                }
                running = false;
                if (!player2)
                    ol.p1status = "Player 1 has lost! Points: " + pointsb + " ";
                else
                    ol.p2status = "Player 2 has lost! Points: " + pointsb + " ";
            } else {
                if (!player2)
                    ol.p1status = "Player 1 points: " + points + " lifes: "
                            + lifes + " ";
                else
                    ol.p2status = "Player 2 points: " + points + " lifes: "
                            + lifes + " ";
            }
        }
    }

    /**
     * Builds the square of grid cell (x,y) from four sides running clockwise. For x=2, y=3 it
     * spans (80,120) to (120,160). Each side links back to the stone so a collision can find its
     * value.
     */
    public Stone getStone(int x, int y, int type) {
        double a = x * 40;
        double b = y * 40;
        double c = 40;
        Side s1 = new Side(a, b, a + c, b + 0);
        Side s2 = new Side(a + c, b, a + c, b + c);
        Side s3 = new Side(a + c, b + c, a + 0, b + c);
        Side s4 = new Side(a, b + c, a + 0, b + 0);
        Stone stone = new Stone(type, s1, s2, s3, s4);
        s1.stone = stone;
        s2.stone = stone;
        s3.stone = stone;
        s4.stone = stone;
        return stone;
    }
}
