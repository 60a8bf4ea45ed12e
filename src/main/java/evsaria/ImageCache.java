package evsaria;

import java.util.Hashtable;

// This class will handle all the caching of the sprites used
public class ImageCache
{
    // This hashtable will store all the sprite objects that have been loaded
    static Hashtable cache = new Hashtable();
    
    
    // Load an image to be used
    static final Sprite loadImage(String filename)
    {
        // Start tracking the sprite if it has not been loaded yet
        if (!cache.containsKey(filename))
        {
            Sprite newSprite = new Sprite(filename);
            // Sprites are keyed by file name, so every load of the same path shares one Sprite.
            cache.put(filename, newSprite);
            return newSprite;
        }
        // Make sure to add one to the reference count if the sprite has already been loaded
        else
        {
            ((Sprite) cache.get(filename)).refCount++;
            // Each repeated load adds one to the count, so every loadImage must be matched by one
            // releaseImage.
            return (Sprite) cache.get(filename);
        }
    }


    // Cleanup after the sprite has been used
    static final void releaseImage (Sprite image)
    {
        // Make sure the image was loaded before
        if (cache.contains(image))
        {
            // Get rid of the sprite once it is no longer used
            image.refCount--;
            // Hashtable.contains searches the values, so sprites not held by the cache are
            // ignored. At zero the sprite is removed by its path and disposed.
            if (image.refCount == 0)
            {
                cache.remove(image.path);
                image.dispose();
            }
        }
    }
}
