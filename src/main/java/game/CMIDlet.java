/*
 * MIDlet entry point: it stores itself and one GameCanvas in static fields, creates the canvas on
 * the first start, shows it on each start, and sets the pause flag when paused unless gameState is
 * 15.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class CMIDlet extends MIDlet {
    public static CMIDlet midlet = null;
    public static GameCanvas canvas = null;

    public CMIDlet(){
        midlet = this;
    }

    public void startApp(){
        if(canvas == null){
            canvas = new GameCanvas(this);
        }
        Display display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }

    public void pauseApp(){
        if(GameCanvas.gameState != 15){
            GameCanvas.paused = true;
        }
    }

    public void destroyApp(boolean flag){
        canvas = null;
    }

}
