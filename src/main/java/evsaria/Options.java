package evsaria;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// This class holds the settings and draws the effects of the battle
public class Options
{
    // The settings kept in record 2; music is only kept, as the game has no sound
    static boolean lights = true;
    static boolean vibration = true;
    static boolean music = true;

    // Icons: 0 a cell in range, 1 a target, 2 a unit that has acted, 13 to 16 the status of a unit
    static Sprite icons = null;

    // The map cursor
    static Sprite cursorSprite = null;
    static Animation cursorAnimation = null;

    // The effects, each a run of frames of the effects sheet that plays once
    static Sprite effects = null;
    static Animation attackAnim, hitAnim, restAnim, healAnim, fireAnim, confuseAnim, poisonAnim,
        defendAnim, chargeAnim, defeatAnim;

    // The number rising over a cell, if any
    static String numberText = null;
    static int numberColor, numberCol, numberRow, numberRise;
    static Font numberFont = null;

    // The number of frames each effect has in the effects sheet
    static final int EFFECT_FRAMES = 3;


    // Make an effect that plays the frames of one run of the effects sheet once
    private static Animation effect(int index)
    {
        Animation animation = new Animation(1, (byte) 3);

        for (int i = 0; i < EFFECT_FRAMES; i++)
        {
            animation.addFrame(index * EFFECT_FRAMES + i);
        }

        animation.start();
        return animation;
    }


    // Load the icons, the cursor and the effects
    static final void init()
    {
        icons = ImageCache.loadImage("/icons.png");
        icons.setFrameCount(17);
        cursorSprite = ImageCache.loadImage("/cursor.png");
        cursorSprite.setFrameCount(2);
        cursorAnimation = new Animation(3, (byte) 0);
        cursorAnimation.addFrame(0);
        cursorAnimation.addFrame(1);
        cursorAnimation.start();

        effects = ImageCache.loadImage("/effects.png");
        effects.setFrameCount(EFFECT_FRAMES * 10);
        attackAnim = effect(0);
        hitAnim = effect(1);
        restAnim = effect(2);
        healAnim = effect(3);
        fireAnim = effect(4);
        confuseAnim = effect(5);
        poisonAnim = effect(6);
        defendAnim = effect(7);
        chargeAnim = effect(8);
        defeatAnim = effect(9);
    }


    // Move the origin to the centre of a cell and have the cell repainted next frame
    private static void centreOn(Graphics g, int col, int row)
    {
        GameState.scene.locate(col, row);
        GameState.map.apply(g);
        g.translate(col * GameState.scene.tileSize + GameState.scene.offset,
            row * GameState.scene.tileSize + GameState.scene.offset);
    }


    // Draw an icon over a cell
    static final void drawIcon(Graphics g, int frame, int col, int row)
    {
        centreOn(g, col, row);
        icons.drawFrame(g, frame);
    }


    // Draw the next frame of an effect over a cell
    static final void drawEffect(Graphics g, Animation anim, int col, int row)
    {
        centreOn(g, col, row);
        effects.drawFrame(g, anim.nextFrame());
    }


    static final void drawRest(Graphics g, Troop troop)
    {
        drawEffect(g, restAnim, troop.col, troop.row);
    }


    static final void drawHit(Graphics g, Troop troop)
    {
        drawEffect(g, hitAnim, troop.col, troop.row);
    }


    static final void drawHeal(Graphics g, Troop troop)
    {
        drawEffect(g, healAnim, troop.col, troop.row);
    }


    static final void drawConfuse(Graphics g, Troop troop)
    {
        drawEffect(g, confuseAnim, troop.col, troop.row);
    }


    static final void drawPoison(Graphics g, Troop troop)
    {
        drawEffect(g, poisonAnim, troop.col, troop.row);
    }


    static final void drawDefend(Graphics g, Troop troop)
    {
        drawEffect(g, defendAnim, troop.col, troop.row);
    }


    static final void drawCharge(Graphics g, Troop troop)
    {
        drawEffect(g, chargeAnim, troop.col, troop.row);
    }


    static final void drawDefeat(Graphics g, Troop troop)
    {
        drawEffect(g, defeatAnim, troop.col, troop.row);
    }


    // Draw the attack over the attacker, turned counter-clockwise toward its target
    static final void drawAttack(Graphics g, Troop attacker, Troop target)
    {
        int dx = target.col - attacker.col;
        int dy = target.row - attacker.row;
        int direction = (Math.abs(dx) >= Math.abs(dy)) ? ((dx >= 0) ? 0 : 180) : ((dy < 0) ? 90 : 270);

        centreOn(g, attacker.col, attacker.row);
        effects.drawFrameRotated(g, attackAnim.nextFrame(), direction);
    }


    // Start a number rising over a cell
    static final void showNumber(String text, int color, int col, int row, Font font)
    {
        numberText = text;
        numberColor = color;
        numberCol = col;
        numberRow = row;
        numberFont = font;
        numberRise = 0;
    }


    // Draw the rising number; true once there is none left
    static final boolean drawNumbers(Graphics g)
    {
        if (numberText == null)
        {
            return true;
        }

        GameState.scene.invalidate(numberCol - 1, numberRow - 1, numberCol + 2, numberRow + 1);
        centreOn(g, numberCol, numberRow);
        g.setFont(numberFont);
        g.setColor(numberColor);
        g.drawString(numberText, 0, -numberRise, Graphics.BOTTOM | Graphics.HCENTER);
        numberRise += 2;

        if (numberRise > 24)
        {
            numberText = null;
        }

        return false;
    }
}
