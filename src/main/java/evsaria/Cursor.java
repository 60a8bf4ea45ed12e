package evsaria;

import javax.microedition.lcdui.Graphics;

// This scene draws the map cursor and tracks the troop under it
public class Cursor extends BaseScene
{
    // Define the troop for the tile that the player is currently pressing on
    Troop currentTile = null;

    // Define the drawing order for the scene
    public Cursor()
    {
        layer = 10;
    }


    // Update the status of the scene
    public final void update()
    {
        // Only update the cursor if it has changed since the last frame
        if (changed == false)
        {
            return;
        }
        
        // Pass along the change in position to the scene manager
        updatePosition();
        
        // Keep track of the troop the cursor is hovering over
        if (Battle.troops[tileY][tileX] != null)
        {
            // The troop grid is indexed by row, then column.
            currentTile = Battle.troops[tileY][tileX];
        }
        else
        {
            // Nothing is under the cursor
            GameState.sceneManager.needsRedraw = true;
            currentTile = null;
        }
    }

    
    // Draw the cursor at its tile
    public final void render(Graphics g)
    {
        // Display just the cursor
        GameState.sceneManager.scrollTo(tileX, tileY);
        // The viewport is applied after scrolling to the cursor tile, then the cursor is
        // translated to its tile position plus the scene offset.
        GameState.mapData.applyViewport(g);
        g.translate(x + GameState.sceneManager.offset, y + GameState.sceneManager.offset);
        Options.cursorSprite.drawFrame(g, Options.cursorAnimation.nextFrame());
    }
}
