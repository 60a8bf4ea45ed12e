package evsaria;

import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This class is used to handle the loading of an image to be displayed on the screen
public class Sprite
{
    // The object used to store an image to be displayed
    Image image = null;
    String path = null;
    
    // Hold all info regarding an image used for animation purposes
    int imageWidth, imageHeight, halfFrameWidth, halfImageHeight;
    /**
     * frameWidth stays 0 until setFrameCount is called, while halfFrameWidth starts as half the
     * whole image.
     */
    int frameCount = 1, frameWidth;
    
    // Number of users sharing this sprite through the image cache
    int refCount = 1;
    
    // Load an image from the resources of the game
    public Sprite(String filename)
    {
        path = filename;
        
        // If loading fails, the error is passed on with the path of the image.
        try
        {
            image = Image.createImage(path);
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            halfFrameWidth = imageWidth / 2;
            halfImageHeight = imageHeight / 2;
        }
        
        catch (IOException e)
        {
            throw new RuntimeException(path + ": " + e.getMessage());
        }
    }
    
    
    // Finally get rid of the image from memory
    public final void dispose()
    {
        image = null;
        path = null;
    }
    

    // Indicate how many frames are present in the image
    final void setFrameCount(int count)
    {
        // Counts below 1 become 1, which keeps the division below from dividing by zero.
        if (count < 1)
        {
            count = 1;
        }
        
        frameCount = count;
        // For example, a 256 pixel wide image with 2 frames gives frameWidth 128 and
        // halfFrameWidth 64.
        frameWidth = imageWidth / frameCount;
        halfFrameWidth = frameWidth / 2;
    }
    
    
    // Display one frame of the animation
    final void drawFrame(Graphics g, int frameNumber)
    {
        // Adjust for the central pivot point to the image
        int offsetX = -frameNumber * frameWidth - halfFrameWidth;
        int offsetY = -halfImageHeight;

        // Display the correct portion of the image on screen
        g.translate(offsetX, offsetY);
        // The clip is in translated coordinates, so only the chosen frame shows and it is centred
        // on the original origin. For frame 1 of 128 pixel frames, offsetX is -192 and the visible
        // frame spans -64 to 64. The clip is not restored afterwards.
        g.setClip(frameNumber * frameWidth, 0, frameWidth, imageHeight);
        g.drawImage(image, 0, 0, Graphics.TOP|Graphics.LEFT);
        g.translate(-offsetX, -offsetY);
    }
    
    
    // This method will draw a specific frame of the sprite with means of rotation
    final void drawFrameRotated(Graphics g, int frameNumber, int direction)
    {
        // Rotating by 90 or 180 reverses the order of the frames in the image, so those cases
        // select frame frameCount - 1 - frameNumber. Any other direction uses the unrotated
        // layout.
        int offsetX, offsetY;
        
        // Position and clip the frame according to the rotation
        switch (direction)
        {
            case 90:
                offsetX = -halfImageHeight;
                offsetY = (frameNumber - frameCount + 1) * frameWidth - halfFrameWidth;
                g.translate(offsetX, offsetY);
                g.setClip(0, (frameCount - frameNumber - 1) * frameWidth, imageHeight, frameWidth);
                break;
                
            case 180:
                offsetX = (frameNumber - frameCount + 1) * frameWidth - halfFrameWidth;
                offsetY = -halfImageHeight;
                g.translate(offsetX, offsetY);
                g.setClip((frameCount - frameNumber - 1) * frameWidth, 0, frameWidth, imageHeight);
                break;
                
            case 270:
                offsetX = -halfImageHeight;
                offsetY = -frameNumber * frameWidth - halfFrameWidth;
                g.translate(offsetX, offsetY);
                g.setClip(0, frameNumber * frameWidth, imageHeight, frameWidth);
                break;
                
            default:
                offsetX = -frameNumber * frameWidth - halfFrameWidth;
                offsetY = -halfImageHeight;
                g.translate(offsetX, offsetY);
                g.setClip(frameNumber * frameWidth, 0, frameWidth, imageHeight);
                break;
        }
                
        // Display the correct portion of the image on screen with appropriate rotation
        DirectUtils.getDirectGraphics(g).drawImage(image, 0, 0,
            Graphics.TOP|Graphics.LEFT, direction);
        
        g.translate(-offsetX, -offsetY);
    }
}
