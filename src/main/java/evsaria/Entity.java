package evsaria;

// This class is the base of everything placed on a cell of the map
public class Entity
{
    // Drawing order, the cell, and the position in pixels on the map
    int layer = 0;
    int col = 0;
    int row = 0;
    int x = 0;
    int y = 0;

    // Set when the cell has changed, and while the entity slides toward its cell
    boolean changed = false;
    boolean moving = false;


    // Jump straight to a cell
    final void placeAt(int col, int row)
    {
        this.col = col;
        this.row = row;
        updatePosition();
        changed = true;
    }


    // Go to a cell; cells outside the map are ignored
    final void moveTo(int col, int row)
    {
        if (col < 0 || row < 0 || col >= GameState.scene.columns || row >= GameState.scene.rows)
        {
            return;
        }

        this.col = col;
        this.row = row;
        changed = true;
        moving = true;
    }


    // Bring the pixel position to the cell
    final void updatePosition()
    {
        x = col * GameState.scene.tileSize;
        y = row * GameState.scene.tileSize;
        changed = false;
        moving = false;
    }


    // Slide a few pixels a tick toward the cell
    final void animate()
    {
        if (!moving)
        {
            return;
        }

        x += Math.max(-8, Math.min(8, col * GameState.scene.tileSize - x));
        y += Math.max(-8, Math.min(8, row * GameState.scene.tileSize - y));

        if (x == col * GameState.scene.tileSize && y == row * GameState.scene.tileSize)
        {
            moving = false;
        }
    }
}
