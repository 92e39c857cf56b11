/*
 * A MIDlet that builds a single KGrid from an embedded level string and shows it when the
 * application starts. Exit and Start are handled by the canvas itself, which calls notifyDestroyed
 * on this MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Kisten extends MIDlet implements CommandListener{
  private Command exitCommand;
  private Display display;
  /**
   * The string uses the scene format that mScene parses: scenes separated by "a", fields by "b",
   * entries by "c", and pairs by "d".
   */
  private Displayable grd = new KGrid("5b5b2d0c1d1c1d0c1d0c2d0c0d0c1d0c1d0c1d0c0d0c0d0c1d0c0d0c1d0c1d0c1d1c1d0c1d0c1d0c1d0c2d0c2d0c0d0c1d1c2d0b1d13c0d8c0d11c0d18a6b6b2d0c0d0c1d1c1d1c0d0c2d0c0d0c0d0c1d0c1d1c0d0c0d0c0d0c1d0c1d0c1d0c1d1c0d0c2d0c1d0c1d0c1d0c1d0c0d0c1d0c1d0c0d0c1d0c1d0c1d0c1d0c1d0c1d0c1d0c1d0c1d0b1d14c0d15c0d20c0d27c0d28a6b6b0d0c0d0c0d0c0d0c0d0c0d0c0d0c0d0c1d0c1d0c1d0c0d0c1d0c1d0c1d0c1d1c1d0c0d0c1d0c1d0c1d1c1d0c1d1c1d0c0d0c0d0c1d0c1d1c1d0c1d0c0d0c0d0c1d0c1d0c1d0c0d0b1d10c0d14c0d21c0d27c0d28a6b6b0d0c0d0c1d0c1d0c0d0c0d0c0d0c0d0c1d0c1d0c0d0c0d0c0d0c0d0c1d1c1d0c1d0c1d0c0d0c1d0c1d1c1d1c1d0c1d0c0d0c1d0c1d1c1d1c1d0c1d0c0d0c0d0c0d0c1d0c1d0c1d0b1d3c0d8c0d15c0d16c0d22c0d28a7b7b0d0c1d0c1d0c1d0c1d0c1d0c0d0c0d0c1d0c0d0c1d0c1d0c1d0c1d0c0d0c1d0c0d0c1d0c1d0c0d0c0d0c0d0c1d0c1d0c1d0c1d0c0d0c0d0c0d0c0d0c1d0c1d0c1d0c0d0c0d0c1d0c1d0c1d1c1d1c1d1c0d0c0d0c1d0c1d0c0d0c1d1c1d1c0d0c0d0b1d22c0d11c0d17c0d23c0d25c0d31a5b5b0d0c1d0c1d0c1d0c1d0c1d0c1d0c1d0c1d0c1d0c1d1c0d0c1d0c1d0c0d0c1d1c1d0c1d0c1d0c1d0c1d1c1d0c1d0c1d0c1d0b1d8c0d7c0d12c0d13a5b5b0d0c0d0c0d0c1d0c1d0c0d0c0d0c1d0c1d0c1d0c0d0c0d0c1d0c1d0c1d0c0d0c1d0c1d0c1d0c1d0c1d1c1d1c1d0c1d1c1d1b1d13c0d12c0d14c0d17c0d18a6b6b0d0c2d0c1d0c1d0c2d0c0d0c0d0c2d0c1d0c1d0c2d0c0d0c0d0c0d0c1d0c1d0c0d0c0d0c0d0c1d0c1d0c1d0c1d0c2d0c2d0c1d1c1d0c1d0c1d0c0d0c2d0c1d1c1d1c1d1c1d1c2d0b1d3c0d9c0d14c0d21c0d26c0d33",this);

  public Kisten(){ display = Display.getDisplay(this); }

  /**
   * Runs on first start and on every resume, each time showing the same canvas with its game state
   * intact.
   */
  public void startApp(){ display.setCurrent(this.grd);}

  public void pauseApp() {}

  /**
   * Nothing is held that needs releasing, so destruction does no work here.
   */
  public void destroyApp(boolean unconditional) {}

  public void commandAction(Command c, Displayable s){
    if (c == exitCommand){
      destroyApp(false);
      notifyDestroyed();
    }
  } //ende commandAction
}//ende Kisten
