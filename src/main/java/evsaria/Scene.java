package evsaria;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// This class holds the terrain of the level and repaints the cells that need it
public class Scene
{
    // Terrain letters in the level files, in the order of the frames of the tile sheet:
    // plain, road, forest, hill, water
    static final String TERRAIN = ".rfhw";

    // What entering a cell of each terrain costs; water can't be entered
    static final int[] MOVE_COST = {2, 1, 3, 4, 99};

    // The size of the map in cells, and the size of a cell in pixels
    int columns = 0;
    int rows = 0;
    int tileSize = 32;

    // Sprite.drawFrame centres a frame on the origin, so sprites are drawn half a tile in
    int offset = 16;

    // Set when every cell must be repainted
    boolean dirty = true;

    // The terrain of each cell and the cells to repaint, by row then column
    byte[][] terrain = null;
    boolean[][] marks = null;

    // The tile sheet and the camera position of the last repaint
    Sprite tiles = null;
    int drawnX = -1;
    int drawnY = -1;


    // Read the lines of a level's file
    static String[] readLines(int level)
    {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();

        try
        {
            InputStream input = Scene.class.getResourceAsStream("/levels/level" + level + ".txt");
            int ch;

            while ((ch = input.read()) != -1)
            {
                if (ch == '\n')
                {
                    lines.addElement(line.toString().trim());
                    line = new StringBuffer();
                }
                else
                {
                    line.append((char) ch);
                }
            }

            lines.addElement(line.toString().trim());
            input.close();
        }
        catch (IOException e)
        {
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }


    // Load the terrain of a level: its size, then a line of terrain letters for each row
    final void load(int level)
    {
        String[] lines = readLines(level);
        String size = lines[0];
        int space = size.indexOf(' ');

        columns = Integer.parseInt(size.substring(0, space));
        rows = Integer.parseInt(size.substring(space + 1).trim());
        terrain = new byte[rows][columns];
        marks = new boolean[rows][columns];

        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < columns; c++)
            {
                terrain[r][c] = (byte) TERRAIN.indexOf(lines[r + 1].charAt(c));
            }
        }
    }


    // Load the tile sheet and repaint everything
    final void prepare()
    {
        tiles = ImageCache.loadImage("/tiles.png");
        tiles.setFrameCount(TERRAIN.length());
        dirty = true;
    }


    // Let go of the tile sheet
    final void release()
    {
        ImageCache.releaseImage(tiles);
        tiles = null;
    }


    // Mark the cells from left to right and top to bottom, the right and bottom ones excluded
    final void invalidate(int left, int top, int right, int bottom)
    {
        for (int r = Math.max(0, top); r < Math.min(rows, bottom); r++)
        {
            for (int c = Math.max(0, left); c < Math.min(columns, right); c++)
            {
                marks[r][c] = true;
            }
        }
    }


    // Mark the cell under a sprite so that the next frame repaints it
    final void locate(int col, int row)
    {
        invalidate(col, row, col + 1, row + 1);
    }


    // Repaint everything once the camera has moved
    final void update()
    {
        if (GameState.map.x != drawnX || GameState.map.y != drawnY)
        {
            dirty = true;
            drawnX = GameState.map.x;
            drawnY = GameState.map.y;
        }
    }


    // Repaint the marked cells in view, or all of them when dirty, and clear the marks
    final void draw(Graphics g)
    {
        update();
        GameState.map.apply(g);
        int bottom = (GameState.map.y + Screen.height) / tileSize + 1;

        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < columns; c++)
            {
                if ((dirty || marks[r][c]) && c >= GameState.map.left && c < GameState.map.right
                    && r >= GameState.map.top && r < bottom)
                {
                    g.translate(c * tileSize + offset, r * tileSize + offset);
                    tiles.drawFrame(g, terrain[r][c]);
                    g.translate(-c * tileSize - offset, -r * tileSize - offset);
                }

                marks[r][c] = false;
            }
        }

        dirty = false;
    }
}
