package evsaria;

import java.util.Random;

import javax.microedition.lcdui.Font;

// This class holds the shared objects and fonts used across the game
public class GameState
{
    // Declare data objects that are used by all layers of the game
    static Random random = new Random();
    static EvsariaMIDlet midlet = null;
    static Scene scene = null;
    static TileMap map = null;

    // Fonts and text metrics used for drawing text
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * This fixed spacing sets the scroll limit of body text, independent of the font.
     */
    static int lineSpacing = 12;
    /**
     * This is computed once, from the medium font, when the class loads.
     */
    static int fontHeight = font.getHeight();


    // This the handle on which the game data can interact with other classes
    static final void setMidlet(EvsariaMIDlet midlet)
    {
        GameState.midlet = midlet;
    }
}
