package evsaria;

import javax.microedition.lcdui.Graphics;

// This class keeps track of the screen dimensions shared by all classes
public class Screen
{
    // This variable will store the dimension of the screen for various uses
    // such as to limit the area to clip
    static int width;
    static int height;
    static int centerX;
    static int centerY;


    // This method will set the various screen parameters
    static final void setSize(int w, int h)
    {
        width = w;
        height = h;
        // The centre rounds down; for example, 240 by 320 gives 120 and 160.
        centerX = width / 2;
        centerY = height / 2;
    }
    
    
    // Reset the translation and make the clipping region cover the whole screen
    static final void reset(Graphics g)
    {
        // The current translation is subtracted, so the origin returns to the screen corner
        // whatever was applied before.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, width, height);
    }
}
