package evsaria;

import javax.microedition.lcdui.Graphics;

// This class is the camera over the map: it keeps its focus in view
public class TileMap
{
    // The entity kept in view, and whether the camera is still moving toward it
    Entity focus = null;
    boolean scrolling = false;

    // The top left corner of the view in map pixels, and the cells it spans
    int x = 0;
    int y = 0;
    int left = 0;
    int top = 0;
    int right = 0;

    // Pixels the camera moves in one step
    static final int STEP = 8;


    // Put the camera back at the top left corner of the map
    final void reset()
    {
        x = 0;
        y = 0;
        scrolling = false;
    }


    // Where the view must start so that a cell, with one cell around it, is in view within the map
    private int follow(int view, int cell, int viewSize, int mapSize)
    {
        int tileSize = GameState.scene.tileSize;

        if (cell - tileSize < view)
        {
            view = cell - tileSize;
        }
        else if (cell + tileSize * 2 > view + viewSize)
        {
            view = cell + tileSize * 2 - viewSize;
        }

        return Math.max(0, Math.min(view, mapSize - viewSize));
    }


    // Move a step toward keeping the focus in view
    final void update()
    {
        int tileSize = GameState.scene.tileSize;
        int targetX = follow(x, focus.col * tileSize, Screen.width, GameState.scene.columns * tileSize);
        int targetY = follow(y, focus.row * tileSize, Screen.height, GameState.scene.rows * tileSize);

        scrolling = (targetX != x || targetY != y);
        x += Math.max(-STEP, Math.min(STEP, targetX - x));
        y += Math.max(-STEP, Math.min(STEP, targetY - y));

        left = x / tileSize;
        top = y / tileSize;
        right = Math.min(GameState.scene.columns, (x + Screen.width + tileSize - 1) / tileSize);
    }


    // Reset the clip and move the origin to the view's corner of the map
    final void apply(Graphics g)
    {
        Screen.reset(g);
        g.translate(-x, -y);
    }
}
