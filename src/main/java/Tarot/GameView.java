/*
 * Canvas that drives the game. A java.util.Timer task calls the controller's tick and
 * Assets.loadImages, then repaints and waits for paint. paint passes either the screen Graphics or
 * an off-screen buffer to the controller's render. Key presses go to handleKey. Hiding the canvas
 * calls the controller's pause and clears running, so ticks stop until showNotify sets running
 * again, while the timer keeps firing.
 */
package Tarot;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas
{

    public GameView(AppController c)
    {
        // Passing false keeps key events delivered to keyPressed and keyReleased.
        super(false);
        running = false;
        scheduled = false;
        skipFirstPaint = true;
        // Without platform double buffering, frames are rendered into a screen-sized image that
        // paint then copies to the screen.
        if(!isDoubleBuffered())
        {
            backBuffer = Image.createImage(getWidth(), getHeight());
            backGraphics = backBuffer.getGraphics();
        }
        app = c;
    }

    public final void paint(Graphics g)
    {
        // The first paint call returns without drawing; render runs only from the second call on.
        if(skipFirstPaint)
        {
            skipFirstPaint = false;
            return;
        }
        if(isDoubleBuffered())
        {
            app.render(g);
            return;
        } else
        {
            app.render(backGraphics);
            // Anchor 20 is TOP|LEFT, so the buffer covers the screen from its origin.
            g.drawImage(backBuffer, 0, 0, 20);
            return;
        }
    }

    public final void keyPressed(int k)
    {
        try
        {
            app.handleKey(k);
            getGameAction(k);
            return;
        }
        catch(Exception exception) { return; }
    }

    public final void keyRepeated(int i)
    {
    }

    public final void keyReleased(int i)
    {
        try
        {
            getGameAction(i);
            return;
        }
        catch(Exception exception) { return; }
    }

    public final void pointerPressed(int i, int j)
    {
    }

    public final void pointerReleased(int i, int j)
    {
    }

    public final void pointerDragged(int i, int j)
    {
    }

    /**
     * Calls the controller's pause before clearing running. Any frame that runs while hidden
     * returns at its running check.
     */
    public final void hideNotify()
    {
        try
        {
            app.pause();
            pause();
            return;
        }
        catch(Exception exception) { return; }
    }

    public final void showNotify()
    {
        try
        {
            resume();
            return;
        }
        catch(Exception ignored) { return; }
    }

    public final void sizeChanged(int i, int j)
    {
    }

    public final void setFullScreenMode(boolean flag)
    {
        super.setFullScreenMode(flag);
    }

    /**
     * Replaces any existing frame task, then starts a new one with no delay. Mode 1 uses
     * fixed-delay scheduling, where a late frame pushes later ones back. Other modes use
     * fixed-rate scheduling, which runs missed frames close together to catch up.
     */
    public final void startTimer(int period, int mode)
    {
        if(frameTask != null)
            stopTimer();
        frameMode = mode;
        running = true;
        scheduled = false;
        frameTask = new TimerTask() {
        
            private final GameView view;

            public final void run()
            {
                if(!view.running)
                    return;
                if(view.frameMode == 4)
                {
                    System.currentTimeMillis();
                    scheduledExecutionTime();
                }
                // tick and Assets.loadImages run before the repaint. serviceRepaints blocks until
                // paint returns, so each frame renders the state left by its own tick.
                view.app.tick();
                Assets.loadImages();
                if(!view.scheduled)
                {
                    view.repaint();
                    view.serviceRepaints();
                }
            }

            
            {
                // The instance initializer binds view to the enclosing GameView, and run reads
                // running, frameMode and app through it.
                view = GameView.this;
            }
        };
        frameTimer = new Timer();
        if(mode == 1)
        {
            frameTimer.schedule(frameTask, 0L, period);
            return;
        } else
        {
            frameTimer.scheduleAtFixedRate(frameTask, 0L, period);
            return;
        }
    }

    /**
     * Cancels the frame timer and task. The secondary pair is cancelled only while scheduled is
     * true. Clearing running makes any run already in progress return at its check, and the timers
     * are set to null.
     */
    public final void stopTimer()
    {
        if(frameTimer != null)
            frameTimer.cancel();
        if(frameTask != null)
            frameTask.cancel();
        if(scheduled)
        {
            if(secondaryTimer != null)
                secondaryTimer.cancel();
            if(secondaryTask != null)
                secondaryTask.cancel();
        }
        secondaryTask = null;
        running = false;
        scheduled = false;
        secondaryTimer = null;
        frameTimer = null;
        secondaryTimer = null;
    }

    private void pause()
    {
        running = false;
    }

    private void resume()
    {
        running = true;
    }

    public final int getHeight()
    {
        return super.getHeight();
    }

    private Image backBuffer;
    private Graphics backGraphics;
    private boolean skipFirstPaint;
    private AppController app;
    private boolean running;
    private boolean scheduled;
    private Timer frameTimer;
    private Timer secondaryTimer;
    private TimerTask frameTask;
    private TimerTask secondaryTask;
    private int frameMode;



}
