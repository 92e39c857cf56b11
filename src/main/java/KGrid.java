/*
 * Runs a box-pushing puzzle on a canvas. mScene splits a level string into scenes and builds the
 * cell and piece arrays; lvlInit loads the next scene and fits the board to the screen. keyPressed
 * turns arrow keys into direction codes for move, which uses getZiel and getKistenId to step the
 * player or push a box, then checks winner. gameState links these steps: 0 while not playing or
 * while shuffling, 1 while playing, 2 after a win. In mirror mode the board is drawn with rows and
 * columns swapped, so drawing and key mapping both swap as well.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class KGrid extends Canvas implements CommandListener{
  mArea areas[];
  mMobile mobiles[];
  mScene scenes;
  /**
   * cellCountX and cellCountY are the scene's columns and rows; the grid fields are the board's
   * pixel size and top-left corner; activeId tracks the player's cell index, the same value as
   * mobiles[0].pos.
   */
  int cellCountX,cellCountY,cellCount,canvasW,canvasH,gridW,gridH,gridX,gridY,cellW,cellH,activeId;
  int gameState=0;
  MIDlet midlet;
  Display display;
  Command exitCmd,newCmd;
  Random rand;
  String testinfo="Test: ";

  /**
   * If the first scene cannot be loaded, gameState stays 0, so keys are ignored until Start
   * succeeds.
   */
  public KGrid(String level, Kisten k) {
    midlet=k;
    display=Display.getDisplay(midlet);
    rand=new Random();
    this.scenes= new mScene(level,this);
    if(this.lvlInit())gameState=1;
    setCommandListener(this);
    this.exitCmd=new Command("Ende", Command.STOP, 1);
    this.addCommand(exitCmd);
    this.newCmd=new Command("Start", Command.SCREEN, 1);
    this.addCommand(newCmd);
  }//ende Konstruktor

  /**
   * Returns false when next finds no usable scene; the arrays and sizes from the previous scene
   * then stay in place.
   */
  protected boolean lvlInit(){
    if(this.scenes.next()==-1)return false;
    this.cellCountX=this.scenes.cols;
    this.cellCountY=this.scenes.rows;
    this.cellCount=this.cellCountX*this.cellCountY;
    this.canvasW=this.getWidth();
    this.canvasH=this.getHeight();
    this.gridW=this.canvasW;
    this.gridH=this.canvasH;

    // Both sides start from the shorter canvas side minus 5, so the board starts out square.
    if(this.gridW < this.gridH){
      this.gridH=this.gridW-5;
      this.gridW-=5;
    }else{
      this.gridW=this.gridH-5;
      this.gridH-=5;
    }
    // Each side is trimmed to a multiple of its cell count so the cells divide evenly; for
    // example, 235 px with 6 columns becomes 234, giving 39 px cells.
    this.gridW-=this.gridW%this.cellCountX;
    this.gridH-=this.gridH%this.cellCountY;
    this.gridX=(this.canvasW-this.gridW)/2;
    this.gridY=(this.canvasH-this.gridH)/2;
    // In mirror mode both offsets take the smaller margin, so the swapped board starts the same
    // distance from the top and the left.
    if(this.scenes.mirror){
      if(this.gridX < this.gridY){
        this.gridY = this.gridX;
      }else{
        this.gridX = this.gridY;
      }
    }
    // Mirrored, a cell is drawn as wide as a row is high and as high as a column is wide.
    if(!this.scenes.mirror){
      this.cellW=this.gridW/this.cellCountX;
      this.cellH=this.gridH/this.cellCountY;
    }else{
      this.cellW=this.gridH/this.cellCountY;
      this.cellH=this.gridW/this.cellCountX;
    }
    this.areas=this.scenes.areaArr;
    this.mobiles=this.scenes.mobileArr;
    // mobiles[0] is always treated as the player, so the cursor starts on its cell.
    this.activeId=this.mobiles[0].pos;
    return true;
  }

  /**
   * Start reloads the current scene unless the game was won: clearing started stops next from
   * advancing. After a win, started is still true, so the following scene loads.
   */
  public void commandAction(Command c, Displayable disp) {
    if (c == this.exitCmd)midlet.notifyDestroyed();
    if (c == this.newCmd){
      if(this.gameState!=2){
        this.scenes.started=false;
      }
      if(this.lvlInit())this.gameState=1;
      this.repaint();
    }
  }//ende commandAction

  protected void paint(Graphics g) {
    g.setColor(150, 150, 250);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0);
    this.ausgabe(g);
  }

  public String[] split(String original, String separator) {
  return  split(original,separator,0,0);
  }

  /**
   * Splits on every occurrence of separator, starting at offset s. Two adjacent separators give an
   * empty element, a trailing separator adds nothing, and an empty input gives a zero-length
   * array; for example, "1dd0" split on "d" gives {"1","","0"}.
   */
  protected String[] split(String original, String separator, int s, int run) {
    String[] dest;
    Vector vector= new Vector();
    String o=original.substring(s);
    int index = -1;
    while (o.length()>0) {
      index = o.indexOf(separator);
      if (index > -1) {
        vector.addElement(o.substring(0,index));
        o = o.substring(index+separator.length());
      }else{
        vector.addElement(o);
        o="";
      }
    }
    dest= new String[vector.size()];
    for(int i=0;i<vector.size();i++){
      dest[i]= (String)vector.elementAt(i);
    }
    return dest;
  }

  /**
   * Joins the parts, each followed by "-"; for example, "1d0" gives "1-0-".
   */
  public String testsplit(String original, String separator,int s, int run){
    String[] dest=this.split(original,separator,0,0);
    String t="";
    for(int i=0;i<dest.length;i++){
      t=t.concat(dest[i]);
      t=t.concat("-");
    }
    return t;
  }

  /**
   * Draws the board background first, then every cell by its index, then every piece, so the
   * pieces end up on top of the cells.
   */
  public void ausgabe(Graphics g) {
    g.setColor(100, 100, 100);
    if(!this.scenes.mirror){
      g.fillRect(this.gridX,this.gridY,this.gridW+1,this.gridH+1);
    }else{
      g.fillRect(this.gridX,this.gridY,this.gridH+1,this.gridW+1);
    }
    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
    for(int i=0;i<this.areas.length;i++){
      this.areas[i].printElement(g, i);
    }
    //mmobiles on the top level
    for(int i=0;i<this.mobiles.length;i++){
      this.mobiles[i].printElement(g, i);
    }
  }//ende ausgabe

  /**
   * Direction codes are 1 right, 2 down, 3 left and 4 up, over row-major cell indices. The method
   * returns -1 when a step would leave the board. With 5 columns, cell 4 moving right gives 5, and
   * 5%5==0 rejects the wrap to the next row. Any other code also gives -1.
   */
  protected int getZiel(int p, int m){
    int pos=-1;
    int last=this.cellCount-1;
    switch (m){
      case 1:
        pos=p+1;
        if(pos%this.cellCountX==0)pos=-1;
      break;
      case 2:
        pos=p+this.cellCountX;
        if(pos>last)pos=-1;
      break;
      case 3:
        if(p%this.cellCountX==0){
          pos=-1;
        }else{
          pos=p-1;
        }
      break;
      case 4:
        pos=p-this.cellCountX;
        if(pos<0)pos=-1;
      break;
    }//switch
    return pos;
  }// getZiel

  /**
   * Index 0 is skipped because it is the player; the method returns the box's array index, or -1
   * if no box is on that cell.
   */
  protected int getKistenId(int id){
    if(this.mobiles.length<2)return -1;
    for(int i=1;i<this.mobiles.length;i++){
      if(this.mobiles[i].pos==id)return i;
    }
    return -1;
  }//getKistenId

  /**
   * Returns 1 if the player moved and 0 if the move was blocked. A box is pushed only when the
   * cell beyond it, in the same direction, exists, can be walked on and holds no other box, so two
   * boxes in a row cannot be pushed.
   */
  protected int move(int m){
    int p=this.getZiel(this.activeId,m);
    if(p==-1)return 0;
    if(!this.areas[p].walk)return 0;
    int aktiv=this.getKistenId(p);//ob eine Kiste auf zielfeld ist...
    if(aktiv==-1){
      this.mobiles[0].pos=p;//Player auf zielfeld
      this.activeId=p;
    }else{//Kiste versuchen zu schieben
      int k=this.getZiel(p,m);
      if(k==-1)return 0;
      if(!this.areas[k].walk) return 0;
      if(this.getKistenId(k)!=-1)return 0;
      this.mobiles[aktiv].pos=k;//kiste auf naechstes zielfeld
      this.mobiles[0].pos=p;
      this.activeId=p;
    }
    // The win check and repaint happen only in state 1, so shuffling in state 0 neither ends the
    // game nor redraws each step.
    if(this.gameState==1){
      if(this.winner()){
        this.gameState=2;
        this.showWinnerInfo();
      }else{
        this.repaint();
      }
    }
    return 1;
  }//ende move

  /**
   * True only if there is at least one box and every box stands on a dest cell.
   */
  protected boolean winner(){
    if(this.mobiles.length<2)return false;
    for(int i=1;i<this.mobiles.length;i++){
      if(!this.areas[this.mobiles[i].pos].dest)return false;
    }
    return true;
  }//ende winner

  /**
   * The alert shows for 2 seconds and then returns to this canvas; state 2 blocks keys until Start
   * is pressed.
   */
  protected void showWinnerInfo(){
    String txt="You are a Winner!";
    Alert alert = new Alert("WINNER", txt, null, null);
    alert.setTimeout(2000);
    this.display.setCurrent(alert, this);
  }//ende winnerinfo

  protected void showInfo(String txt){
    Alert alert = new Alert("INFO",txt, null, null);
    alert.setTimeout(5000);
    this.display.setCurrent(alert, this);
  }//ende showInfo

  /**
   * Gives a value from 1 to x; with x=4 that is a direction code for move.
   */
  protected int getzfzahl(int x){
    return Math.abs(rand.nextInt())%x+1;
  }

  /**
   * Makes k random moves with the win check switched off, then turns play on.
   */
  protected void mixen(int k){
    int m=0;
    this.gameState=0;
    for(int i=0;i<k;i++){
      m=this.getzfzahl(4);
      this.move(m);
    }
    this.gameState=1;
  }//ende mixen

  /**
   * In mirror mode a cell's column sets its screen y and its row sets its screen x, so DOWN maps
   * to code 1 (next column) and RIGHT to code 2 (next row).
   */
  protected void keyPressed(int keyCode) {
    int keyAction = getGameAction(keyCode);
    if(this.gameState==1){
      if(!this.scenes.mirror){
        switch (keyAction) {
        case Canvas.DOWN:this.move(2);break;
        case Canvas.LEFT:this.move(3);break;
        case Canvas.RIGHT:this.move(1);break;
        case Canvas.UP:this.move(4);break;
        }
      }else{
        switch (keyAction) {
        case Canvas.DOWN:this.move(1);break;
        case Canvas.LEFT:this.move(4);break;
        case Canvas.RIGHT:this.move(2);break;
        case Canvas.UP:this.move(3);break;
        }
      }
    }//ende if active
  }//ende keyPressed

  protected void keyRepeated(int keyCode){
    this.keyPressed(keyCode);
  }

  //---------------------------------------------------------------
  class mMobile{
    /**
     * True for the player, drawn as a red circle; false for a box, drawn as a square.
     */
    boolean active;
    int pos;
    KGrid grid;
    public mMobile(int a, int p, KGrid g){
      if(a==1){
        this.active=true;
      }else{
        this.active=false;
      }
      this.pos=p;
      this.grid=g;
    }//ende Konstruktor mMobile

    /**
     * Pixel x comes from the column times gridW/cellCountX, multiplied before dividing; for
     * example, cell 7 with 5 columns and gridW 235 gives column 2, so 2*235/5=94 plus gridX.
     */
    protected int getX(){
      return gridX+(pos%cellCountX)*gridW/cellCountX;
    }

    protected int getY(){
      return gridY+(pos/cellCountX)*gridH/cellCountY;
    }

    public void printElement(Graphics g, int number){
      int x=0,y=0;
      if(!scenes.mirror){
        x=getX();
        y=getY();
      }else{
        x=getY();
        y=getX();
      }
      if(this.active){
          g.setColor(0xCC0000);
          g.fillArc(x+cellW/8, y+cellH/8, cellW-cellW/4, cellH-cellH/4, 0, 360);
      }else{
          g.setColor(0xDDCC00);
        // A box on a dest cell is drawn green.
        if(areas[this.pos].dest)g.setColor(0x00AA00);
          g.fillRect(x+1,y+1,cellW-1,cellH-1);
      }
    }//ende printMobile
  }

  //---------------------------------------------------------------
  class mArea{
    /**
     * walk marks cells that the player and boxes may enter; dest marks target cells for boxes.
     */
    boolean walk,dest;
    KGrid grid;

    public mArea(int w, int d, KGrid g){
      // A w value above 1 becomes a random 0 or 1, so that cell is randomly wall or floor each
      // time the cells are built.
      if(w>1)w=getzfzahl(2)-1;
      if(w==1){
        walk=true;
      }else{
        walk=false;
      }
      if(d==1){
        dest=true;
      }else{
        dest=false;
      }
      this.grid=g;
    }//ende Konstruktor mArea

    protected int getX(int p){
      return gridX+(p%cellCountX)*gridW/cellCountX;
    }

    protected int getY(int p){
      return gridY+(p/cellCountX)*gridH/cellCountY;
    }

    /**
     * number is this cell's index in areas; floor is white, dest floor gets two yellow outlines,
     * and walls are grey.
     */
    public void printElement(Graphics g, int number){
      int x=0,y=0;
      if(!scenes.mirror){
        x=getX(number);
        y=getY(number);
      }else{
        x=getY(number);
        y=getX(number);
      }
      if(this.walk){
          g.setColor(0xFFFFFF);
          g.fillRect(x+1,y+1,cellW-1,cellH-1);
          if(this.dest){
          g.setColor(0xDDCC00);
          g.drawRect(x+1,y+1,cellW-2,cellH-2);
          g.drawRect(x+2,y+2,cellW-4,cellH-4);
          }
      }else{
          g.setColor(100, 100, 100);
          g.fillRect(x+1,y+1,cellW-1,cellH-1);
      }
    }//ende printArea
  }// ende class mArea

  //---------------------------------------------------------------
  class mScene{
    int sceneIndex=0;
    boolean mirror=false,inverted=false;
    String[] infos;
    int sceneCount=0;
    public boolean activated=false;
    boolean started=false;
    int cols=1,rows=1;
    mArea[] areaArr;
    mMobile[] mobileArr;
    KGrid grid;

    public mScene(String level, KGrid g){
      // Scenes are separated by "a".
      this.infos=split(level,"a",0,0);
      this.sceneCount=this.infos.length;
      this.grid=g;
    }//ende Konstruktor mScene

    /**
     * Advances only when a scene was already started. Past the last scene it wraps to 0 and
     * toggles mirror, and inverted flips whenever mirror turns off. The passes therefore cycle
     * through normal, mirrored, inverted, and inverted plus mirrored. Returns -1 if scene 0 itself
     * cannot be activated.
     */
    public int next(){
      if(this.started)this.sceneIndex++;
      this.started=true;
      if(this.activate(this.sceneIndex))return this.sceneIndex;
      if(this.sceneIndex==0) return -1;
      this.sceneIndex=0;
      if(this.mirror)this.inverted=!this.inverted;
      this.mirror=!this.mirror;
      if(this.activate(this.sceneIndex)) return this.sceneIndex;
      return -1;
    }// ende next

    /**
     * A scene has four "b" fields: columns, rows, cells and pieces. Cells and pieces are separated
     * by "c", and each is a pair split on "d". Wrong counts return false, and non-numeric fields
     * make parseInt throw NumberFormatException.
     */
    public boolean activate(int sceneIndex){
      this.activated=false;
      if(sceneIndex>this.sceneCount-1)return false;
      String[] scene=split(this.infos[sceneIndex],"b");
      if(scene.length!=4)return false;
      // --1--
      this.cols=Integer.parseInt(scene[0]);
      this.rows=Integer.parseInt(scene[1]);
      // --2--
      String[] ways=split(scene[2],"c");
      int areaCount=ways.length;
      String[] wd;
      // While playing, the cells are not rebuilt, so Start keeps the current cells, including the
      // random walls, and only resets the pieces.
      if(gameState!=1){//not active
      //------------------------------------------------------------------
        if(areaCount==0||areaCount!=cols*rows)return false;
        //ways erzeugen
        this.areaArr=new mArea[areaCount];
        for(int i=0;i<areaCount;i++){
          if(!inverted){
            wd =split(ways[i],"d");
          }else{
            // Inverted reads the cell list backwards, turning the board by 180 degrees.
            wd =split(ways[areaCount-1-i],"d");
          }
          if(wd.length!=2)return false;
          this.areaArr[i]=new mArea(
              Integer.parseInt(wd[0]), // int w
              Integer.parseInt(wd[1]), // int d
          this.grid );// KGrid g
        }//for ways
      }//if not Active
      // --3--
      String[] mobguys=split(scene[3],"c");
      int mobileCount=mobguys.length;
      if(mobileCount==0)return false;
      String[] guy;
      this.mobileArr=new mMobile[mobileCount];
      int p=0;
      for(int i=0;i<mobileCount;i++){
        guy =split(mobguys[i],"d");
        if(guy.length!=2)return false;

        p=Integer.parseInt(guy[1]);
        if(inverted){
          // Positions are remapped to match the reversed cells; for example, with 25 cells, 13
          // becomes 11.
          p=areaCount-1-p;
        }
        // The first piece listed becomes mobiles[0], which the rest of KGrid treats as the player.
        this.mobileArr[i]=new mMobile(
              Integer.parseInt(guy[0]), // int a
              p, // int pos
              this.grid
            );
      }// for mobguys
      // Set only after both the cells and the pieces have been parsed without error.
      this.activated=true;
      return true;
    }//ende activate
  }//ende class mScene


}//ende KGrid
