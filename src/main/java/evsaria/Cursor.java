package evsaria;

import javax.microedition.lcdui.Graphics;

// This scene draws the map cursor and tracks the troop under it
public class Cursor extends Entity
{
    // Define the troop for the tile that the player is currently pressing on
    Troop unit = null;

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
        if (Battle.troops[row][col] != null)
        {
            // The troop grid is indexed by row, then column.
            unit = Battle.troops[row][col];
        }
        else
        {
            // Nothing is under the cursor
            GameState.scene.dirty = true;
            unit = null;
        }
    }

    
    // Draw the cursor at its tile
    public final void draw(Graphics g)
    {
        // Display just the cursor
        GameState.scene.locate(col, row);
        // The viewport is applied after scrolling to the cursor tile, then the cursor is
        // translated to its tile position plus the scene offset.
        GameState.map.apply(g);
        g.translate(x + GameState.scene.offset, y + GameState.scene.offset);
        Options.cursorSprite.drawFrame(g, Options.cursorAnimation.nextFrame());
    }
}
