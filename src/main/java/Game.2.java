/*
 * Runs one pinball game on a panel. A background thread reads a 20x20 level byte grid, builds 3D
 * ground tiles, border and inner stones, the ball and the flippers, then loops about ten times a
 * second. Each pass handles keys, draws the scene from a camera circling the ball, and moves the
 * ball one step along its drift. That step is tested against the four sides of every stone and
 * bounced off the nearest hit. Keys are read through the keycode fields, and the score and lives
 * are written to the applet's status strings.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Image;
import java.awt.Panel;
import java.io.InputStream;

class Game extends Panel implements Runnable
{
  EngineXPinball3D2 eng;
  Thread t;
  String level = "";
  int[][] screen = new int[20][20];//zahlen relativ
  Group[][] bgroups = new Group[22][22];
  Group[][] groups = new Group[22][22];
  Kugel kug;
  int xstart;
  int ystart;
  double xpos,  ypos, xdrift, ydrift;
  int points;
  int lifes=3;
  Image ground;
  Image stone1;
  Image stone2;
  Image stone3;
  Image stone4;
  Image stone5;
  Stone[][] stones = new Stone[22][22];
  int panels;
  XPanel[] xpanels;
  int mode;
  int dist = 300;
  int ax = 400;
  int ay = 440;
  boolean running = true;
  boolean started = false;
  boolean youlost = false;
  int pointsb;
  double alpha = Math.PI/2;
  double beta = Math.PI/4;
  XPinball3D2Applet ol;
  boolean player2 = false;
  int keycode;
  int keycode2;
  /**
   * Sizes the panel, embeds a 400x400 engine view and starts the game thread at once, so the level
   * loads in the background.
   */
  public Game(String level, XPinball3D2Applet ol, boolean player2)
  {
    resize(400,400);
    setLayout(null);
    this.level = level;
    this.ol = ol;
    this.player2 = player2;
    eng = new EngineXPinball3D2();
    add(eng);
    eng.reshape(0,0,400,400);   
    show();
    t = new Thread(this);
    t.start();

  }
  /**
   * Player-one keys: arrows turn the camera (LEFT calls right()), key 10 launches the ball, codes
   * 110/109 fire the flippers and codes 43/45 change camera distance by 10.
   */
  public void processb( int key )
  {
    
    if(key==Event.LEFT)right();
    if(key==Event.RIGHT)left();
    if(key==Event.UP)up();
    if(key==Event.DOWN)down();
    
    if(key==10)
    {
      started = true;
    }
    
    if(key==110)rightaction();
    if(key==109)leftaction();
    
    if(key==43)dist += 10;
    if(key==45)dist -= 10;
    
  }
  /**
   * Player-two letter layout with the same actions as processb.
   */
  public void process2b( int key )
  {
    
    if(key=='y')right();
    if(key=='c')left();
    if(key=='s')up();
    if(key=='x')down();
    
    if(key=='a')
    {
      started = true;
    }
    
    if(key=='q')rightaction();
    if(key=='w')leftaction();
    
    if(key=='e')dist += 10;
    if(key=='r')dist -= 10;
    
  }
  
  /**
   * Each camera step is PI/90 (two degrees) and only applies while mode is 0.
   */
  public void left()
  {
    if(mode==0)
      alpha -= Math.PI/90;
  }
  
  public void right()
  {
    if(mode==0)
      alpha += Math.PI/90;
  }
  
  public void up()
  {
    if(mode==0)
      beta -= Math.PI/90;
  }
  
  public void down()
  {
    if(mode==0)
      beta += Math.PI/90;
  }
  
  /**
   * Raises every flipper whose right flag is false.
   */
  public void leftaction()
  {
    
    for(int i=0;i<panels;i++)
    {
      if(!xpanels[i].right)
      {
        xpanels[i].up();
      }   
    }
  }
  
  public void rightaction()
  {
    
    for(int i=0;i<panels;i++)
    {
      if(xpanels[i].right)
      {
        xpanels[i].up();
      }   
    }
    
    
  }
  public void run()
  {    
    
    eng.setStatus("loading landcape");
    

    //Level laden
    try
    {
      InputStream in = XPinball3D2Applet.getInputStream(level);
      
      
      // Reads 400 bytes row by row; a short stream stores -1. Flipper codes are only counted
      // inside the 19x19 interior, since only that area is placed later and the xpanels array must
      // match it.
      for(int y=0;y<20;y++)
      {
        for(int x=0;x<20;x++)
        {
          screen[y][x] = in.read();
          if((screen[y][x]==5||screen[y][x]==6)&&y<19&&x<19)panels++;
        }
      }
      in.close();
    }catch(Exception e){System.out.println("e: "+e+" lev: "+level);}

    xpanels = new XPanel[panels];

    
    //Boden nähen
    for(int y=0;y<21;y++)
    {
      eng.setStatus("ground row "+y);
      for(int x=0;x<21;x++)
      {
        bgroups[y][x] = ObjectGenerator.getBoden();
        bgroups[y][x].transform(y*40,x*40,0);
        eng.add(bgroups[y][x]);
      }
    }
    
    
    for(int y=0;y<21;y++)
    {
      eng.setStatus("surrounding horizontal");
      groups[y][0] = ObjectGenerator.getStone(Color.blue);
      eng.add(groups[y][0]);
      groups[y][0].transform(y*40,0,0);
      stones[y][0] = getStone(y,0,1);
      
      groups[y][20] = ObjectGenerator.getStone(Color.blue);
      groups[y][20].transform(y*40,800,0);
      eng.add(groups[y][20]);
      // Stones in column 20 get value 0, and hitting one costs a life in the collision code below.
      stones[y][20] = getStone(y,20,0);
    }
    for(int x=0;x<19;x++)
    {
      eng.setStatus("surrounding vertical");
      groups[0][1+x] = ObjectGenerator.getStone(Color.blue);
      groups[0][1+x].transform(0,(1+x)*40,0);
      eng.add(groups[0][1+x]);
      stones[0][1+x] = getStone(0,x+1,1);
      
      groups[20][1+x] = ObjectGenerator.getStone(Color.blue);
      groups[20][1+x].transform(800,(1+x)*40,0);
      eng.add(groups[20][1+x]);
      stones[20][1+x] = getStone(20,1+x,1);
    }
    int panelstep = 0;
    // Screen row y becomes world x and column x becomes world y, both shifted by one cell past the
    // border.
    for(int y=0;y<19;y++)
    {
      eng.setStatus("object row "+y);
      for(int x=0;x<19;x++)
      {
        if(screen[y][x]==1)
        {
          groups[1+y][1+x]=ObjectGenerator.getStone(Color.yellow);
          groups[1+y][1+x].transform((1+y)*40,(1+x)*40,0);
          eng.add(groups[1+y][1+x]);
          stones[1+y][1+x] = getStone(1+y,1+x,1);
        }
        else
        if(screen[y][x]==2)
        {
          groups[1+y][1+x]=ObjectGenerator.getStone(Color.red);
          groups[1+y][1+x].transform((1+y)*40,(1+x)*40,0);
          eng.add(groups[1+y][1+x]);
          stones[1+y][1+x] = getStone(1+y,1+x,2);
        }
        else
        if(screen[y][x]==3)
        {
          groups[1+y][1+x]=ObjectGenerator.getStone(Color.green);
          groups[1+y][1+x].transform((1+y)*40,(1+x)*40,0);
          eng.add(groups[1+y][1+x]);
          stones[1+y][1+x] = getStone(1+y,1+x,3);
        }
        else
        if(screen[y][x]==4)
        {
          // The ball starts at the cell centre: screen y=0, x=2 gives xstart 60, ystart 140.
          xstart  = (1+y)*40+20;
          ystart  =(1+x)*40+20;
          xpos = xstart;
          ypos = ystart;
          xdrift = 0;
          
          
          Vektor mname = new Vektor((short)xpos,(short)ypos,20);
          kug=new Kugel(Color.blue,Color.blue,mname,15);
          eng.add(kug);
          
        }
        else
        if(screen[y][x]==5)
        {
          xpanels[panelstep]= new XPanel((1+y)*40,(1+x)*40,true,this);
          panelstep++;
          // The cell is cleared so the flipper code is not read again as a level object.
          screen[y][x] = 0;
        }
        else
        if(screen[y][x]==6)
        {
          xpanels[panelstep]= new XPanel((1+y)*40,(1+x)*40,false,this);
          panelstep++;
          screen[y][x] = 0;
        }
      }
    }

    
    // The camera follows the ball in x and y at a fixed height of 200.
    Vektor kam=new Vektor((short)xpos,(short)ypos,(short)200);


    Vektor v = new Vektor(0,0,0);
    eng.setStatus("");
    while(running)
    {
      int ddist = 200;
      int ddist2 = 200;
      
      Dimension d = size();
      
      int xa = d.width;
      int ya = d.height;
      // ax/ay start at 400/440, so the first frame of a differently sized panel reshapes the
      // engine, leaving a 40-pixel strip at the top.
      if((xa!=ax)||(ya!=ay))
      {
        ax = xa;
        ay = ya;
        eng.reshape(0,40,ax,ay-40);   
      }
      
      // Each key code is handled once and reset, so one press acts on one frame only.
      if(keycode!=0)processb(keycode);
      keycode = 0;
      if(keycode2!=0)process2b(keycode2);
      keycode2=0;
      
      kam.x = xpos;
      kam.y= ypos;
      
      // The camera sits dist units from the ball in direction alpha.
      v.x = Math.cos(alpha)*dist;
      v.y = Math.sin(alpha)*dist;
      
      double x = kam.x+v.x;
      double y = kam.y+v.y;
      double z = kam.z+v.z;
      
      double al = alpha;
      double be = beta;
      
      // Moves the world into camera space, rotates, draws, then undoes each step in reverse order.
      // Without the undo, the next frame's transforms would pile onto this one.
      eng.transform(-x,-y,-z);
      
      al+=Math.PI;
      if(al>2*Math.PI)al-=2*Math.PI;
      eng.rotLeft(-al);
      eng.rotUp(be);
      
      eng.setOn();
      
      eng.move();
      eng.repaint();
      
      eng.rotUp(-be);
      eng.rotLeft(al);
      eng.transform(x,y,z);
      
      // The 100 ms pause caps the loop at about ten frames per second.
      try{Thread.sleep(100);}catch(Exception e){}
      
      //neue Kugel position bestimmen.
      Side firstp = new Side(xpos,ypos,xpos+xdrift,ypos+ydrift);
      
      
      PointHolder pho = new PointHolder();
      
      //alle steine aus 22x22 array checken
      for(int sx=0;sx<22;sx++)
      {
        for(int sy=0;sy<22;sy++)
        {
          // Keeps only crossings strictly inside both this path and the stone side (r and s in
          // 0..1), so touching an endpoint is not a hit.
          if(stones[sx][sy]!=null)
          {
            Stone s = stones[sx][sy];
            Point p = s.s1.cut(firstp);
            if(p.r>0.0&&p.r<1.0&&p.s>0.0&&p.s<1.0)pho.add(p);
            p = s.s2.cut(firstp);
            if(p.r>0.0&&p.r<1.0&&p.s>0.0&&p.s<1.0)pho.add(p);
            p = s.s3.cut(firstp);
            if(p.r>0.0&&p.r<1.0&&p.s>0.0&&p.s<1.0)pho.add(p);
            p = s.s4.cut(firstp);
            if(p.r>0.0&&p.r<1.0&&p.s>0.0&&p.s<1.0)pho.add(p);
          }
        }
      }
      // Keeps the hit with the smallest s below 1, or none if pho is empty.
      double max = 1;
      Point maxp = null;
      for(int i=0,maxi = pho.points.length;i<maxi;i++)
      {
        if(pho.points[i].s<max)
        {
          maxp = pho.points[i];
          max = maxp.s;
        }
      }
      
      double xk = xpos;
      double yk = ypos;
      boolean setted = false;
      boolean resetted = false;
      //diese gefundene Kollision behandeln
      if(maxp!=null)
      {
        // Finds the old position's coordinates in the frame of the hit side and its normal;
        // (-1,-1) means there is no result and the hit is ignored.
        Side normal = maxp.target;
        Side firstp02 = normal.getNormal();//Normale
        Side secondp02 = new Side(maxp.x,maxp.y,normal.x2,normal.y2);
        Point ibmit02 = secondp02.getCoord(new Point(xpos,ypos),firstp02);
        if(ibmit02.x!=-1||ibmit02.y!=-1)
        {
          //wie weit?
          double len = Math.sqrt((xpos-maxp.x)*(xpos-maxp.x)+(ypos-maxp.y)*(ypos-maxp.y));
          // Negating the along-side part and keeping the normal part gives the outgoing direction.
          double xn = -ibmit02.x*(normal.x2-maxp.x)+ibmit02.y*(firstp02.x2-firstp02.x1);
          double yn = -ibmit02.x*(normal.y2-maxp.y)+ibmit02.y*(firstp02.y2-firstp02.y1);
          if(normal!=null&&normal.stone!=null)
          {
             // Every hit adds the stone's value. A value-0 stone instead ends this ball: lives
             // drop and the ball returns to the start, stopped and waiting for launch.
             points+=normal.stone.value;
             if(normal.stone.value==0)
             {
               started = false;
               setted = true;
               lifes--;
               xpos = xstart;
               ypos = ystart;
               
               xdrift = 0;
               ydrift = 0;
             }
          }
          //Normieren
          double norm = Math.sqrt(xn*xn+yn*yn);
          // rest is the part of this step's length left after reaching the hit point. It is placed
          // along the new direction, and speed is reset to 10.
          double rest = Math.sqrt(xdrift*xdrift+ydrift*ydrift)-len;
          if(!setted)
          {
            xpos = maxp.x+xn*rest/norm;
            ypos = maxp.y+yn*rest/norm;
            xdrift = 10*xn/norm;
            ydrift = 10*yn/norm;
          }
          resetted = true;
        }    
      }
      
      // Flippers and ball only move once launched, or on the frame a life was lost so the ball
      // mesh jumps back to start.
      if(started||setted)
      {
        for(int i=0,j=0;i<panels;i++)
        {
          xpanels[i].move();
        }
        
        // After a bounce the position is already set, so the normal drift step is skipped.
        if(!resetted)
        {
          xpos+=xdrift;
          ypos+=ydrift;
        }
        // Gravity adds 0.1 to y drift each frame.
        ydrift += 0.1;
        // The ball mesh moves by the change in position, as its transform is relative.
        kug.transform((float)(xpos-xk),(float)(ypos-yk),0.0f);

      }
      
      if(lifes<=0)
      {
        // The score is frozen once, on the first losing frame.
        if(!youlost)
        {
          youlost = true;
          pointsb = points;
        }
        running = false;
        if(!player2)
          ol.p1status = "Player 1 has lost! Points: "+pointsb+" "; 
        else
          ol.p2status = "Player 2 has lost! Points: "+pointsb+" "; 
        // running is now false, so continue ends the loop.
        continue;
      }
      
      if(!player2)
        ol.p1status = "Player 1 points: "+points+" lifes: "+lifes+" ";
      else
        ol.p2status = "Player 2 points: "+points+" lifes: "+lifes+" ";

    }

  }
 
  /**
   * Builds a 40x40 square at cell (x,y) from four sides in order around its edge. Each side links
   * back to the stone so a hit can read its value p.
   */
  public Stone getStone(int x,int y,int p)
  {
    double rx = x*40;
    double ry = y*40;
    Side s1 = new Side(rx,ry,rx+40,ry+0);
    Side s2 = new Side(rx+40,ry,rx+40,ry+40);
    Side s3 = new Side(rx+40,ry+40,rx+0,ry+40);
    Side s4 = new Side(rx,ry+40,rx+0,ry+0);
    Stone n = new Stone(p,s1,s2,s3,s4);
    s1.stone = n;
    s2.stone=n;
    s3.stone=n;
    s4.stone=n;
    return  n;
  }
}
