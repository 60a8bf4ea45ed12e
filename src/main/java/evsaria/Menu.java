package evsaria;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// This class holds a list of items in a box, one of them selected
public class Menu
{
    // The items, which of them can be chosen, and the one selected
    String[] items;
    boolean[] enabled;
    int selected = 0;

    // The size of the box, set by layout
    int width = 0;
    int height = 0;

    // The look of the menu; the defaults suit the in-game menus. A box width of 0 fits the items.
    Font font = GameState.font;
    int boxWidth = 0;
    int backgroundColor = 0xffe3edee;
    int textColor = 0xff444444;
    int highlightColor = 0xffa6bdc0;
    int borderColor = 0xffa6bdc0;
    int disabledColor = 0xff999999;
    int highlightOpacity = 255;
    int textOpacity = 255;

    // Space around each item
    static final int PADDING = 4;


    public Menu(int count)
    {
        items = new String[count];
        enabled = new boolean[count];

        for (int i = 0; i < count; i++)
        {
            enabled[i] = true;
        }
    }


    // Size the box from the items and the font
    final void layout()
    {
        width = boxWidth;

        if (width == 0)
        {
            for (int i = 0; i < items.length; i++)
            {
                width = Math.max(width, font.stringWidth(items[i]) + PADDING * 4);
            }
        }

        height = items.length * (font.getHeight() + PADDING) + PADDING;
    }


    // Select the first item that can be chosen
    final void reset()
    {
        selected = items.length - 1;
        next();
    }


    // Select the previous item that can be chosen
    final void previous()
    {
        for (int i = 1; i <= items.length; i++)
        {
            int item = (selected - i + items.length) % items.length;

            if (enabled[item])
            {
                selected = item;
                return;
            }
        }
    }


    // Select the next item that can be chosen
    final void next()
    {
        for (int i = 1; i <= items.length; i++)
        {
            int item = (selected + i) % items.length;

            if (enabled[item])
            {
                selected = item;
                return;
            }
        }
    }


    // Mix a colour over the background by an opacity from 0 to 255
    private int blend(int color, int opacity)
    {
        int result = 0;

        for (int shift = 0; shift < 24; shift += 8)
        {
            int front = (color >> shift) & 0xff;
            int back = (backgroundColor >> shift) & 0xff;
            result |= ((front * opacity + back * (255 - opacity)) / 255) << shift;
        }

        return result;
    }


    // Draw the box at the current origin
    final void draw(Graphics g)
    {
        int lineHeight = font.getHeight() + PADDING;

        g.setColor(backgroundColor);
        g.fillRoundRect(0, 0, width, height, 6, 6);
        g.setColor(borderColor);
        g.drawRoundRect(0, 0, width, height, 6, 6);
        g.setFont(font);

        for (int i = 0; i < items.length; i++)
        {
            if (i == selected)
            {
                g.setColor(blend(highlightColor, highlightOpacity));
                g.fillRect(2, PADDING / 2 + i * lineHeight, width - 3, lineHeight);
            }

            g.setColor(enabled[i] ? blend(textColor, textOpacity) : disabledColor);
            g.drawString(items[i], width / 2, PADDING + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
