/*
 * Models one pinball flipper, drawn as a row of 15 red spheres in the shared 3D engine, and
 * deflects the game's ball off it. up() only sets direction. Each move() call then steps the
 * flipper through one of three angles, rebuilding its sphere group. Afterwards it tests the ball
 * held in gam's xpos, ypos and drift fields against the flipper and rewrites those fields on
 * contact. The left flipper mirrors the right one in x.
 */
import java.awt.Color;

class XPanel {
	int x;
	int y;
	boolean right;
	double alpha;
	/**
	 * Angle step 0, 1 or 2, mapped in move() to alpha of -π/4, 0 and π/4.
	 */
	int pos;
	/**
	 * 1 while rising, -1 while falling back, 0 at rest.
	 */
	int direction;
	Kugel pkugeln[] = new Kugel[15];
	/**
	 * Set only when the current move() raised the flipper; it selects the sweep push instead of
	 * the bounce test.
	 */
	boolean uplast;
	boolean downlast;
	GameXPinball3D2 gam;
	Group g;
	public XPanel(int xx,int yy,boolean right, GameXPinball3D2 gam) {
		x = xx;
		y = yy;
		this.right = right;
		this.gam = gam;
		alpha=-Math.PI/4;
		g = new Group();
		if (right) {
			for (int i=0;i<15;i++) {
				// Spacing is i/15 of 80, so the last sphere (i=14) sits about 74.7 units from the
				// pivot, placed along alpha with y decreasing as alpha grows.
				float r = i/15f*80f;
				Vektor center = new Vektor((int)(x+20+Math.cos(alpha)*r),(int)(y+20-Math.sin(alpha)*r),20);
				pkugeln[i]=new Kugel(Color.red,Color.red,center,20);
				g.add(pkugeln[i]);
			}
		} else {
			for (int i=0;i<15;i++) {
				float r = i/15f*80f;
				Vektor center = new Vektor((int)(x+20-Math.cos(alpha)*r),(int)(y+20-Math.sin(alpha)*r),20);
				pkugeln[i]=new Kugel(Color.red,Color.red,center,20);
				g.add(pkugeln[i]);
			}
		}
		gam.eng.add(g);
		
	}
	public void up() {
		direction=1;
	}
	public void move() {
		//position der kugel:
		double chaxpos=gam.xpos;
		double chaypos=gam.ypos;
		uplast = false;
		downlast = false;
		// Trace after up() from rest: calls one and two raise pos to 1 and 2, call three flips
		// direction to -1, calls four and five lower pos to 0, and call six sets direction to 0.
		if (direction==1&&pos<2) {
			uplast = true;
			pos++;
			if (pos==0) {
				alpha=-Math.PI/4;
			} else if (pos==1) {
				alpha=0;
			} else if (pos==2) {
				alpha=Math.PI/4;
			}
			//draw:
			gam.eng.remove(g);
			g = new Group();
			if (right) {
				for (int i=0;i<15;i++) {
					float r = i/15f*80f;
					Vektor center = new Vektor((int)(x+20+Math.cos(alpha)*r),(int)(y+20-Math.sin(alpha)*r),20);
					pkugeln[i]=new Kugel(Color.red,Color.red,center,20);
					g.add(pkugeln[i]);
				}
			} else {
				for (int i=0;i<15;i++) {
					float r = i/15f*80f;
					Vektor center = new Vektor((int)(x+20-Math.cos(alpha)*r),(int)(y+20-Math.sin(alpha)*r),20);
					pkugeln[i]=new Kugel(Color.red,Color.red,center,20);
					g.add(pkugeln[i]);
				}
			}
			gam.eng.add(g);
			
		} else if (direction==-1&&pos>0) {
			downlast = true;
				pos--;
				if (pos==0) {
					alpha=-Math.PI/4;
				} else if (pos==1) {
					alpha=0;
				} else if (pos==2) {
					alpha=Math.PI/4;
				}
				//draw:
				gam.eng.remove(g);
				g = new Group();
				if (right) {
					for (int i=0;i<15;i++) {
						float r = i/15f*80f;
						Vektor center = new Vektor((int)(x+20+Math.cos(alpha)*r),(int)(y+20-Math.sin(alpha)*r),20);
						pkugeln[i]=new Kugel(Color.red,Color.red,center,20);
						g.add(pkugeln[i]);
					}
				} else {
					for (int i=0;i<15;i++) {
						float r = i/15f*80f;
						Vektor center = new Vektor((int)(x+20-Math.cos(alpha)*r),(int)(y+20-Math.sin(alpha)*r),20);
						pkugeln[i]=new Kugel(Color.red,Color.red,center,20);
						g.add(pkugeln[i]);
					}
				}
				gam.eng.add(g);
			
		} else if (pos==0&&direction!=0) {
			direction = 0;
		} else if (pos==2&&direction==1) {
			direction = -1;
		}
		// Ball offset from the flipper's collision start; for the left flipper that start is at
		// x+40, hence the extra subtraction.
		double xdif = chaxpos-x;
		if (!right) {
			xdif-=40;
		}
		double ydif = chaypos-y-20;
		double diff = Math.sqrt(xdif*xdif+ydif*ydif);
		// Only balls within 120 units, the collision line's length, and on the flipper's outward
		// side are tested.
		if (diff<120) {
			if ((xdif>=0&&right)||(xdif<0&&!right)) {
				double betha = -Math.atan(ydif/xdif);
				if (!right) {
					// For the left flipper xdif is negated, so betha is measured in the same
					// mirrored sense as alpha.
					betha = -Math.atan(ydif/-xdif);
				}
						if (uplast) {
							// The ball lies in the wedge swept this step, between the previous
							// angle alpha-π/4 and the new one. It is placed at the same distance
							// along π/4 and pushed 10 units along the unit vector from the
							// old-angle point toward it.
							if (betha>=alpha-Math.PI/4&&betha<alpha) {
								double sideX = Math.cos(alpha-Math.PI/4)*diff;
								if (!right)
									sideX=-sideX;
								double sideY = -Math.sin(alpha-Math.PI/4)*diff;
								double normX = Math.cos(Math.PI/4)*diff;
								if (!right)
									normX=-normX;
								double normY = -Math.sin(Math.PI/4)*diff;
								gam.xpos=x+normX;
								gam.ypos=y+normY-20;
								double difdif = Math.sqrt((xdif-sideX)*(xdif-sideX)+(ydif-sideY)*(ydif-sideY));
								gam.xdrift+=(xdif-sideX)/difdif*10;
								gam.ydrift+=(ydif-sideY)/difdif*10;
							}
						} else {
				// The ball's path this step, from its position shifted by 40 in y to where its
				// drift would carry it.
				Side chaside = new Side(gam.xpos,gam.ypos+40,gam.xpos+gam.xdrift,gam.ypos+40+gam.ydrift);
				double xfaktor = 1;
				double xstart = 0;
				if (!right) {
					xfaktor=-1;
					xstart=40;
				}
				Side panelside = new Side (x+xstart,y+20,x+xstart+xfaktor*Math.cos(alpha)*120,y+20-Math.sin(alpha)*120);
				// r is the fraction along the 120-unit flipper line and s the fraction along the
				// ball's step; both strictly between 0 and 1 means the path crosses the flipper
				// during this step.
				Point point = panelside.cut(chaside);
				
				if (point.r>0&&point.r<1&&point.s>0&&point.s<1) {
					Side normalp = panelside.getNormal();
					Side normalkugp = new Side(point.x,point.y,panelside.x2,panelside.y2);
					// Ball position expressed in the basis of flipper direction (hit point to tip)
					// and flipper normal.
					Point coordkug = normalkugp.getCoord(new Point(chaxpos,chaypos+40), normalp);
					double strecke = Math.sqrt((chaxpos-point.x)*(chaxpos-point.x)+(chaypos+40-point.y)*(chaypos+40-point.y));
					// Negating the along-flipper component and keeping the normal one reflects the
					// incoming direction off the flipper line.
					double newnormx = -coordkug.x*(panelside.x2-point.x) + coordkug.y* (normalp.x2-normalp.x1);
					double newnormy = -coordkug.x*(panelside.y2-point.y) + coordkug.y* (normalp.y2-normalp.y1);
					double len = Math.sqrt(newnormx*newnormx+newnormy*newnormy);
					double speed = Math.sqrt(gam.xdrift*gam.xdrift+gam.ydrift*gam.ydrift);
					// Remaining travel is the step length minus the distance already covered to
					// the hit point. For example, with speed 10 and 4 units to the hit, the ball
					// ends 6 units out along the reflected direction, with 40 taken back off y.
					strecke = speed-strecke;
					gam.xpos=point.x+newnormx*strecke/len;
					gam.ypos=point.y+newnormy*strecke/len-40;
					// Drift keeps its magnitude and takes the reflected direction.
					gam.xdrift= newnormx/len*speed;
					gam.ydrift= newnormy/len*speed;
				}
						}
			}
		}
	}

}
