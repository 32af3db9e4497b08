/*
 * Base class for the game's controller. It keeps the MIDlet and a new GameView in static fields,
 * creates Assets and puts the canvas on the display. Subclasses supply the tick, render, key and
 * pause behaviour.
 */
package Tarot;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class AppController
{

    public AppController(MIDlet m)
    {
        midlet = m;
        canvas = new GameView(this);
        new Assets();
        Display.getDisplay(midlet).setCurrent(canvas);
    }
    
    public abstract void tick();
    public abstract void render(Graphics g);
    public abstract void handleKey(int k);
    public abstract void pause();

    public static GameView canvas;
    public static MIDlet midlet;

}
