package evsaria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// This class runs the update and drawing loop shared by the splash screens and the game
public abstract class BaseCanvas extends Canvas implements Runnable
{
    // Keys are only handled while a loop is running
    static boolean inputEnabled = false;

    // The thread of the running loop; a loop thread that is no longer this one ends by itself
    private Thread loop = null;

    // Advance the canvas by one tick
    abstract void update();

    // Draw the canvas for the current tick
    abstract void render(Graphics g);


    // Start a new loop thread, which replaces any previous one
    final void startLoop()
    {
        loop = new Thread(this);
        inputEnabled = true;
        loop.start();
    }


    // Stop the loop; it may be called from inside the loop's own update
    final void stopLoop()
    {
        loop = null;
        inputEnabled = false;
    }


    // Update, then draw, some 18 times a second while this thread is the current loop
    public void run()
    {
        Thread current = Thread.currentThread();

        while (loop == current)
        {
            synchronized (BaseCanvas.class)
            {
                update();
            }

            if (loop != current)
            {
                break;
            }

            repaint();
            serviceRepaints();

            try
            {
                Thread.sleep(55);
            }
            catch (InterruptedException e)
            {
            }
        }
    }


    protected void paint(Graphics g)
    {
        synchronized (BaseCanvas.class)
        {
            render(g);
        }
    }
}
