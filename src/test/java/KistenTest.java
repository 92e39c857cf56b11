/*
 * Drives Kisten through MicroEmulator's headless runner and checks it from outside. start launches
 * a fresh MIDlet and waits until its grid is on screen. Tests then feed key codes and commands
 * straight into KGrid and read its fields: game state, cell counts, player cell and box cells.
 * Some also paint the grid into an image and check pixel colours. Tests that build a KGrid from a
 * scene string call start first, so that the bridge holds a current Kisten to pass in.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Kisten in MicroEmulator as the phone does, without a display, and plays it through keys
 * and commands.
 */
public class KistenTest {
  // Scene 1 is won with these keys, whatever its random walls turn out to be.
  static final int[] WIN1={Canvas.RIGHT,Canvas.DOWN,Canvas.LEFT,Canvas.LEFT,Canvas.LEFT,Canvas.UP,
      Canvas.UP,Canvas.RIGHT,Canvas.UP,Canvas.RIGHT,Canvas.DOWN,Canvas.DOWN,Canvas.DOWN};

  static{ System.setProperty("java.awt.headless","true"); }

  /** Starts a new Kisten in the emulator and returns the grid it shows. */
  static KGrid start() throws Exception{
    // The MIDlet current before launch is kept so the loop accepts only a new Kisten, not one left
    // over from an earlier test.
    MIDlet before=MIDletBridge.getCurrentMIDlet();
    Headless.main(new String[]{"--rms","memory","--appclassloader","system","Kisten"});
    // Polls at most 250 times, 20 ms apart, which gives the emulator roughly five seconds to show
    // the grid before the test fails.
    for(int i=0;i<250;i++){
      MIDlet m=MIDletBridge.getCurrentMIDlet();
      if(m instanceof Kisten && m!=before && current() instanceof KGrid)return (KGrid)current();
      Thread.sleep(20);
    }
    throw new AssertionError("Kisten did not show its grid");
  }

  /**
   * Returns what the bridge's current MIDlet shows, which is an Alert rather than the grid right
   * after a win.
   */
  static Displayable current(){
    return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
  }

  /**
   * Each game action goes through the canvas's own key mapping, so the tests hold whatever key
   * codes the emulated device uses.
   */
  static void keys(KGrid grid, int... actions){
    for(int i=0;i<actions.length;i++)grid.keyPressed(grid.getKeyCode(actions[i]));
  }

  /**
   * Entry 0 of mobiles is left out, and the cell indexes of the rest are returned in order. On a
   * fresh start this gives {8,11,18}.
   */
  static int[] boxes(KGrid grid){
    int[] pos=new int[grid.mobiles.length-1];
    for(int i=1;i<grid.mobiles.length;i++)pos[i-1]=grid.mobiles[i].pos;
    return pos;
  }

  /**
   * getRGB yields ARGB, and the mask drops alpha so that colours compare as 0xRRGGBB.
   */
  static int pixel(Image img, int x, int y){
    int[] rgb=new int[1];
    img.getRGB(rgb,0,1,x,y,1,1);
    return rgb[0]&0xFFFFFF;
  }

  @Test public void startShowsFirstScenePlaying() throws Exception{
    KGrid grid=start();
    assertEquals(1,grid.gameState);
    assertEquals(5,grid.cellCountX);
    assertEquals(5,grid.cellCountY);
    assertEquals(13,grid.activeId);
    // On a 5 by 5 grid, cell 13 is row 2, column 3.
    assertArrayEquals(new int[]{8,11,18},boxes(grid));
  }

  @Test public void directionKeysMoveAndPushOneBox() throws Exception{
    KGrid grid=start();
    keys(grid,Canvas.UP);
    assertEquals(8,grid.activeId);
    // UP subtracts the width: 13-5=8. The box on 8 goes the same step to 3.
    assertArrayEquals(new int[]{3,11,18},boxes(grid));
    keys(grid,Canvas.DOWN,Canvas.RIGHT);
    assertEquals(14,grid.activeId);
  }

  @Test public void heldKeyKeepsMoving() throws Exception{
    KGrid grid=start();
    grid.keyRepeated(grid.getKeyCode(Canvas.DOWN));
    assertEquals(18,grid.activeId);
    // One repeat is one step: 13+5=18, and the box on 18 is pushed to 23.
    assertArrayEquals(new int[]{8,11,23},boxes(grid));
  }

  @Test public void wallsEdgeAndSecondBoxBlock() throws Exception{
    KGrid grid=start();
    keys(grid,Canvas.LEFT);
    assertEquals("wall",13,grid.activeId);
    keys(grid,Canvas.RIGHT,Canvas.RIGHT);
    // The first RIGHT reaches 14, which is column 4 of its row. The second would cross the edge,
    // so it is refused.
    assertEquals("edge",14,grid.activeId);
    // Player on 7 with boxes left (wall beyond), right (box beyond), up and down (edge beyond).
    grid=new KGrid("5b3b1d0c1d0c1d0c1d0c1d0c0d0c1d0c1d0c1d0c1d0c1d0c1d0c1d0c1d0c1d0"
        + "b1d7c0d2c0d6c0d8c0d9c0d12",(Kisten)MIDletBridge.getCurrentMIDlet());
    // All four pushes are blocked, so neither the player nor any box moves.
    keys(grid,Canvas.LEFT,Canvas.RIGHT,Canvas.UP,Canvas.DOWN);
    assertEquals(7,grid.activeId);
    assertArrayEquals(new int[]{2,6,8,9,12},boxes(grid));
  }

  @Test public void solvedSceneShowsWinnerAlert() throws Exception{
    KGrid grid=start();
    keys(grid,WIN1);
    assertEquals(2,grid.gameState);
    assertEquals("WINNER",((Alert)current()).getTitle());
    keys(grid,Canvas.UP);
    // In state 2 the key is ignored, so the player stays on the last cell of WIN1.
    assertEquals("no moves after a win",18,grid.activeId);
  }

  @Test public void startRestartsSceneKeepingWalls() throws Exception{
    KGrid grid=start();
    KGrid.mArea[] walls=grid.areas;
    keys(grid,Canvas.UP,Canvas.DOWN,Canvas.DOWN);
    // With the scene still being played, newCmd reloads the same scene.
    grid.commandAction(grid.newCmd,grid);
    assertEquals(1,grid.gameState);
    assertEquals(13,grid.activeId);
    assertArrayEquals(new int[]{8,11,18},boxes(grid));
    // Same array object, so the random walls are not rolled again.
    assertSame(walls,grid.areas);
  }

  @Test public void startAfterWinLoadsNextScene() throws Exception{
    KGrid grid=start();
    keys(grid,WIN1);
    grid.commandAction(grid.newCmd,grid);
    assertEquals(1,grid.gameState);
    assertEquals(6,grid.cellCountX);
    assertEquals(6,grid.cellCountY);
    assertEquals(14,grid.activeId);
    assertArrayEquals(new int[]{15,20,27,28},boxes(grid));
  }

  @Test public void afterLastSceneViewsAreMirroredInvertedAndBoth() throws Exception{
    start();
    // One scene of three cells: player, box, target. Each view is won by pushing the box once.
    KGrid grid=new KGrid("3b1b1d0c1d0c1d1b1d0c0d1",(Kisten)MIDletBridge.getCurrentMIDlet());
    int[] win={Canvas.RIGHT,Canvas.DOWN,Canvas.LEFT,Canvas.UP,Canvas.RIGHT};
    // After the last scene each Start cycles the view: plain, mirrored, inverted, both, then plain
    // again.
    boolean[][] views={{false,false},{true,false},{false,true},{true,true},{false,false}};
    for(int i=0;i<win.length;i++){
      assertEquals(views[i][0],grid.scenes.mirror);
      assertEquals(views[i][1],grid.scenes.inverted);
      if(i==1){
        // Mirrored, the box in column 1 of row 0 is drawn in row 1 of column 0, the target below it.
        Image img=Image.createImage(grid.getWidth(),grid.getHeight());
        grid.paint(img.getGraphics());
        // c is the cell side. The expected points take x from gridY and y from gridX, because the
        // mirrored view swaps the axes.
        int c=grid.gridW/grid.cellCountX;
        assertEquals(0xDDCC00,pixel(img,grid.gridY+c/2,grid.gridX+c*3/2));
        assertEquals(0xFFFFFF,pixel(img,grid.gridY+c/2,grid.gridX+c*5/2));
      }
      keys(grid,win[i]);
      assertEquals("view "+i,2,grid.gameState);
      grid.commandAction(grid.newCmd,grid);
    }
  }

  @Test public void endeEndsTheMidlet() throws Exception{
    KGrid grid=start();
    MIDlet kisten=MIDletBridge.getCurrentMIDlet();
    // After exitCmd the bridge no longer returns this Kisten.
    grid.commandAction(grid.exitCmd,grid);
    assertNotSame(kisten,MIDletBridge.getCurrentMIDlet());
  }

  @Test public void paintDrawsGridPlayerAndBoxes() throws Exception{
    KGrid grid=start();
    Image img=Image.createImage(grid.getWidth(),grid.getHeight());
    grid.paint(img.getGraphics());
    // Cell centres: player 13 is column 3, row 2; box 8 is column 3, row 1; wall 12 is column 2,
    // row 2; floor 6 is column 1, row 1.
    int w=grid.cellW, h=grid.cellH;
    assertEquals("background",0x9696FA,pixel(img,0,0));
    assertEquals("player",0xCC0000,pixel(img,grid.gridX+3*w+w/2,grid.gridY+2*h+h/2));
    assertEquals("box",0xDDCC00,pixel(img,grid.gridX+3*w+w/2,grid.gridY+h+h/2));
    assertEquals("wall",0x646464,pixel(img,grid.gridX+2*w+w/2,grid.gridY+2*h+h/2));
    assertEquals("floor",0xFFFFFF,pixel(img,grid.gridX+w+w/2,grid.gridY+h+h/2));
  }

  @Test public void badScenesAreNotLoaded() throws Exception{
    start();
    Kisten kisten=(Kisten)MIDletBridge.getCurrentMIDlet();
    // Three cells for 2x2, a cell without its target code, no mobiles field, no mobiles.
    String[] bad={"2b2b1d0c1d0c1d0b1d0","2b1b1d0c1b1d0","2b1b1d0c1d0","2b1b1d0c1d0bb"};
    for(int i=0;i<bad.length;i++){
      KGrid grid=new KGrid(bad[i],kisten);
      keys(grid,Canvas.RIGHT);
      // State 0 means the grid never entered play, so the key changes nothing.
      assertEquals(bad[i],0,grid.gameState);
    }
    // A bad scene after a good one ends the list: Start after the win wraps to the first.
    KGrid grid=new KGrid("3b1b1d0c1d0c1d1b1d0c0d1a2b2b1d0",kisten);
    keys(grid,Canvas.RIGHT);
    grid.commandAction(grid.newCmd,grid);
    // The second scene fails to load, so the list holds one scene. Start after the win wraps to
    // index 0 and switches to the mirrored view.
    assertEquals(0,grid.scenes.sceneIndex);
    assertTrue(grid.scenes.mirror);
  }

  @Test public void walkCode2MakesCellsWalkableAtRandom() throws Exception{
    start();
    String cells="2d0";
    // 64 cells, all with walk code 2, for an 8 by 8 grid.
    for(int i=1;i<64;i++)cells=cells.concat("c2d0");
    KGrid grid=new KGrid("8b8b"+cells+"b1d0",(Kisten)MIDletBridge.getCurrentMIDlet());
    int walkable=0;
    for(int i=0;i<grid.areas.length;i++)if(grid.areas[i].walk)walkable++;
    // Passes on any mix of cells except all walkable or none walkable.
    assertTrue(walkable>0&&walkable<64);
  }

  @Test public void splitKeepsInnerEmptyPiecesOnly() throws Exception{
    KGrid grid=start();
    // An empty piece between two separators is kept, while the trailing one after the last
    // separator is dropped.
    assertArrayEquals(new String[]{"1","","2"},grid.split("1bb2","b"));
    assertArrayEquals(new String[]{"1"},grid.split("1b","b"));
    assertArrayEquals(new String[]{"2"},grid.split("1b2","b",2,0));
    // testsplit writes each piece followed by "-".
    assertEquals("1-2-",grid.testsplit("1b2","b",0,0));
  }
}
