package evsaria;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;

// This class is used to display all menus and the introduction between levels
public class SplashCanvas extends BaseCanvas
{
    // Keep track of the current state
    byte state = 0;
    // The state visited after the current one is finished
    byte nextState = 1;
    
    // Timer that ends the current step of the splash screen
    private Timer timer = null;
    
    // The splash screen currently shown
    int splashId = -2;
    
    // Indicates what text is present on the title screen
    boolean hasTitle = false;
    boolean hasSubtitle = false;
    boolean hasBody = false;
    
    // Indicates the alpha value used to fade in and out text
    int alpha = 0;
    
    // Keep track of the lines starting position as text is scrolled
    int textY = 0;
    
    // Amount of scrolling allowed before hitting the end of the text
    int scrollLimit = 0;
    
    // Menus shown on the main menu screen
    private Menu mainMenu = null;
    private Menu difficultyMenu = null;
    private Menu currentMenu = null;

    // The image used to mask the scrolling text at the top and bottom of the screen
    Sprite maskSprite = null;
    
    // Keep track of what screen to show next after the current one is finished
    int pendingScreen = -1;
    int pendingGame = -1;
    
    // The texts read from the splash resource file
    String title = null;
    String subtitle = null;
    String[] bodyLines = null;
    
    // Keep track of the title to print
    String heading = null;
    
    // Keep track of the total number of lines in the scrolling text
    int lineCount;
    
    // Amount to scroll the text on the next update, set by up and down input from the user
    int scrollDelta;
    
    // Keep track of the relative time between frames
    long now = 0;
    long lastTime = 0;
    long elapsed = 0;
    
    // Frame rate measurement and the speeds derived from it
    int frameNumber = 0;
    /**
     * These defaults are used until drawScreen measures the first frame rate.
     */
    int fps = 5;
    int fadeStep = 15;
    int fadeSpeed = 2;
    
    
    public SplashCanvas()
    {
        super();
    }
    
    
    // Schedule the task that ends the current step of the splash screen after the delay
    private void startTimer(long delay)
    {
        // This replaces the timer field, so any previous timer must already be cancelled through
        // stopTimer, or it can no longer be cancelled from here.
        timer = new Timer();
        timer.schedule(new FrameTask(this), delay);
    }
    
    
    // Display a line of text for the splash screen
    private void drawSplashText(Graphics g, String text, int textDisplayNumber, boolean centered)
    {
        // The alpha value here is used to fade text in and out of view
        int textAlpha = alpha * 255 / 256;
        
        // Alpha runs from 0 to 256 and the 255/256 scaling keeps each channel at 255 or less. For
        // example, 256 gives 255 and 128 gives 127, so no channel spills into its neighbour.
        g.setFont(GameState.smallFont);
        // The same level goes into red, green and blue with an opaque alpha byte, so text fades
        // from black to white. Alpha 256 gives 0xFFFFFFFF and alpha 128 gives 0xFF7F7F7F.
        g.setColor(textAlpha | 0xFF000000 | textAlpha << 16 | textAlpha << 8);
        
        if (centered)
        {
            // Each line sits fontHeight + 3 pixels below the previous one, starting 10 pixels
            // above textY. With a font height of 16, line 2 is drawn at textY + 28.
            g.drawString(text, Screen.centerX, textY - 10 + (GameState.fontHeight + 3) * textDisplayNumber, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            g.drawString(text, 10, textY - 10 + (GameState.fontHeight + 3) * textDisplayNumber, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    
    // Handles the animation of all states for the splash screen controlled with multiple timers
    @Override
    final void update()
    {
        // Check the value of the current state
        switch (state)
        {
            // Start displaying the title (if there is one)
            case 0:
                // A missing part costs one update: the next call handles state 3.
                if (!hasTitle)
                {
                    state = 3;
                }
                else
                {
                    heading = title;
                    textY = Screen.centerY;
                    alpha = 0;
                    state = 1;
                    nextState = 2;
                    // nextState is where keyPressed jumps, so a key pressed during the fade-in
                    // starts the fade-out at once.
                    startTimer(4000L);
                }
                break;
                
            // Fade the title in
            case 1:
                alpha += fadeStep;
                // The cap at 256 keeps drawSplashText's colour inside one byte per channel.
                if (alpha > 256)
                {
                    alpha = 256;
                }
                break;
                
            // Fade the title out
            case 2:
                alpha -= fadeStep;
                if (alpha <= 0)
                {
                    alpha = 0;
                    // The timer is cancelled once the fade reaches zero, so nothing from this step
                    // fires after moving on.
                    stopTimer();
                    state = 3;
                }
                break;
                
            // Start displaying the subtitle (if there is one)
            case 3:
                if (!hasSubtitle)
                {
                    state = 6;
                }
                else
                {
                    heading = subtitle;
                    textY = Screen.centerY;
                    alpha = 0;
                    state = 4;
                    startTimer(4000L);
                    nextState = 5;
                }
                break;
                
            // Fade the subtitle in
            case 4:
                alpha += fadeStep;
                if (alpha > 256)
                {
                    alpha = 256;
                }
                break;
                
            // Fade the subtitle out
            case 5:
                alpha -= fadeStep;
                if (alpha <= 0)
                {
                    alpha = 0;
                    stopTimer();
                    state = 6;
                }
                break;
                
            // Start scrolling the text (if any)
            case 6:
                if (!hasBody)
                {
                    state = 9;
                }
                else
                {
                    // The text starts on screen
                    alpha = 256;
                    
                    // Prepare to scroll the text
                    heading = null;
                    // 40 is the top of the scroll range; case 7 keeps textY between scrollLimit
                    // and 40.
                    textY = 40;
                    
                    // Load in the mask so that text does not scroll off the screen
                    maskSprite = ImageCache.loadImage("/alphaMask.png");
                    
                    // Two frames are required (one for the top bar and one for the bottom one)
                    maskSprite.setFrameCount(2);
                    
                    // The text is scrolled by the user
                    state = 7;
                    
                    // A key press that does not scroll fades the text out
                    nextState = 8;
                }
                break;
                
            // Scroll the text within its limits
            case 7:
                // This value is affected when the user presses up or down while in this state
                textY += scrollDelta;
                
                // scrollLimit is negative, or 0 when nothing is loaded. The lower bound is applied
                // last, so it wins if the two ever cross.
                if (textY > 40)
                {
                    textY = 40;
                }
                
                if (textY < scrollLimit)
                {
                    textY = scrollLimit;
                }
                
                // Only scroll once per key press
                scrollDelta = 0;
                
                break;
            
            // Fade the text out
            case 8:
                alpha -= fadeStep;
                if (alpha <= 0)
                {
                    alpha = 0;
                    
                    // This will clean up the sprite objects
                    state = 9;
                }
                break;
                
            // Move on to the next level or screen, or stay on the menu
            case 9:
                // Releasing the mask drops its count in the image cache, so a later load starts
                // fresh once nothing else holds it.
                if (maskSprite != null)
                {
                    // Get rid of the mask (used by the scrolling text)
                    ImageCache.releaseImage(maskSprite);
                    maskSprite = null;
                }
                
                // A pending level takes precedence over a pending screen. With neither set, as for
                // screen 21, the canvas stays in state 10 and shows the menu.
                if (pendingGame != -1)
                {
                    GameState.midlet.showGame(pendingGame);
                }
                else if (pendingScreen != -1)
                {
                    GameState.midlet.showScreen (pendingScreen);
                }
                else
                {
                    state = 10;
                }
                break;
        }
    }
    
    
    // Initialize all the parameters for the specified splash screen
    public final void loadSplash(int newSplash)
    {
        // Halt the canvas while the new screen is set up
        stopLoop();
                
        // Clear out the old splash screen from memory
        splashId = newSplash;
        stopTimer();

        // Initialise common parameters
        state = 0;
        // Most screens use 2 as the default state to jump to on a key press. States 0, 3 and 6
        // overwrite it when they start a part.
        nextState = 2;
        hasTitle = false;
        hasSubtitle = false;
        hasBody = false;
        heading = null;
        mainMenu = null;
        maskSprite = null;
        pendingGame = -1;
        pendingScreen = -1;
        
        // Set all the splash screen parameters
        switch (splashId)
        {
             // This is the introduction splash screen, followed by the main menu
            case -2:
                // Id -2 reads no resource file, because only positive ids do. drawScreen draws
                // fixed text for it instead of the heading.
                hasTitle = true;
                hasSubtitle = false;
                hasBody = false;
                pendingScreen = 21;
                break;
                
             // A title only screen, followed by the introduction
            case 12:
                hasTitle = true;
                hasSubtitle = false;
                hasBody = false;
                pendingScreen = -2;
                break;
                
            // A scrolling text only screen, followed by screen 12
            case 11:
                hasTitle = false;
                hasSubtitle = false;
                hasBody = true;
                pendingScreen = 12;
                break;
                
            // All levels are bodies of text presented after a title and subtitle
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                hasTitle = true;
                hasSubtitle = true;
                hasBody = true;
                // Level splash ids match the level numbers, so the splash for level 4 starts level
                // 4.
                pendingGame = splashId;
                break;
                
            // This is the main menu splash screen
            case 21:
                // Both menus have three items. The items are filled in before layout() is called.
                mainMenu = new Menu(3);
                mainMenu.font = GameState.font;
                mainMenu.backgroundColor = 0xff000000;
                mainMenu.boxWidth = 221;
                mainMenu.highlightOpacity = 253;
                mainMenu.textOpacity = 253;
                mainMenu.textColor = 0xffffffff;
                mainMenu.highlightColor = 0xff01365c;
                mainMenu.borderColor = 0xff000000;
                mainMenu.items[0] = "Chơi mới";
                mainMenu.items[1] = "Tiếp tục";
                mainMenu.items[2] = "Thoát";
                mainMenu.layout();
                mainMenu.disabledColor = 0xff999999;
                
                difficultyMenu = new Menu(3);
                difficultyMenu.font = GameState.font;
                difficultyMenu.backgroundColor = 0xff000000;
                difficultyMenu.boxWidth = 221;
                difficultyMenu.highlightOpacity = 253;
                difficultyMenu.textOpacity = 253;
                difficultyMenu.textColor = 0xffffffff;
                difficultyMenu.highlightColor = 0xff01365c;
                difficultyMenu.borderColor = 0xff000000;
                difficultyMenu.items[0] = "Dễ";
                difficultyMenu.items[1] = "Bình thường";
                difficultyMenu.items[2] = "Châu Á";
                difficultyMenu.layout();
               
                // Start with the main menu
                currentMenu = mainMenu;
                
                // The main menu screen has a title and body text
                hasTitle = true;
                hasSubtitle = false;
                hasBody = true;
                scrollLimit = 0;
                break;
        }
                    
        // The text of the screen is read from a resource file
        if (splashId > 0)
        {
            // Only positive ids have a resource file; for other ids the texts keep their previous
            // values.
            Class className = this.getClass();
            InputStream input;
            DataInputStream dataInputStream;
            StringBuffer currentWord;
            StringBuffer currentLine;
            String[] temp;
            
            try
            {
                // Load in the correct resource file
                input = className.getResourceAsStream("/splash/splash" + splashId + ".bin");
                // Each section is one ignored 16-bit value followed by big-endian 16-bit
                // characters up to a '\r', which is not stored. Splash 3 reads
                // /splash/splash3.bin. Running out of data throws an IOException, caught below,
                // and the remaining texts are not read.
                dataInputStream = new DataInputStream(input);

                // Get the title
                if (hasTitle)
                {
                    currentWord = new StringBuffer();
                    // The first value is skipped
                    dataInputStream.readUnsignedShort();
                    
                    while (true)
                    {
                        char ch = (char) dataInputStream.readUnsignedShort();
                        
                        if ( ch == '\r' )
                        {
                            break;
                        }
                        
                        currentWord.append(ch);
                    }
                    title = currentWord.toString();
                }
                
                // Get the subtitle
                if (hasSubtitle)
                {
                    currentWord = new StringBuffer();
                    dataInputStream.readUnsignedShort();
                    
                    while (true)
                    {
                        char ch = (char) dataInputStream.readUnsignedShort();
                        
                        if ( ch == '\r' )
                        {
                            break;
                        }
                       
                        currentWord.append(ch);
                    }
                    
                    subtitle = currentWord.toString();
                }

                // Get the body of the text
                if (hasBody)
                {
                    currentWord = new StringBuffer();
                    dataInputStream.readUnsignedShort();
                    
                    while (true)
                    {
                        char ch = (char) dataInputStream.readUnsignedShort();
                        
                        if ( ch == '\r' )
                        {
                            break;
                        }
                       
                        currentWord.append(ch);
                    }
                    
                    // Break the body into lines that fit the width of the screen
                    currentLine = new StringBuffer();
                    int widthOfLine = 0;
                    int widthOfWord;
                    String body = currentWord.toString();
                    int lengthOfBody = body.length();
                    int beginLine = 0;
                    int endLine;
                    
                    lineCount = 0;
                    
                    // A word ends at a space or at the last character. Widths are measured with
                    // the small font, the same font the lines are drawn with, and each word counts
                    // with the space appended after it.
                    for (endLine = 0; endLine < lengthOfBody; endLine++)
                    {
                        if (body.charAt(endLine) == ' ' || endLine == lengthOfBody - 1)
                        {
                            // The last word keeps its last character
                            int endWord = (body.charAt(endLine) == ' ') ? endLine : endLine + 1;
                            char[] word = new char[endWord - beginLine];
                            body.getChars(beginLine, endWord, word, 0);
                            widthOfWord = GameState.smallFont.stringWidth(new String(word)) + GameState.smallFont.charWidth(' ');
                            
                            // With a 240 pixel screen, words are packed until their summed width
                            // would pass 215 pixels; then the current line is stored and a new one
                            // begins.
                            if (widthOfLine + widthOfWord > Screen.width - 25)
                            {
                                // bodyLines is reallocated one entry larger for every stored line,
                                // so its length always equals lineCount afterwards.
                                temp = bodyLines;
                                bodyLines = new String[lineCount + 1];
                                
                                int j;
                                
                                for (j = 0; j < lineCount; ++j)
                                {
                                    bodyLines[j] = temp[j];
                                }
                                
                                bodyLines[lineCount++] = currentLine.toString();
                                
                                currentLine = new StringBuffer();
                                widthOfLine = 0;
                            }
                            
                            currentLine.append(word);
                            currentLine.append(' ');
                            widthOfLine += widthOfWord;
                            beginLine = endLine + 1;
                        }
                    }

                    // The last partial line is always appended, so lineCount is at least 1 even
                    // for an empty body.
                    temp = bodyLines;
                    bodyLines = new String[lineCount + 1];
                    
                    for (int j = 0; j < lineCount; ++j)
                    {
                        bodyLines[j] = temp[j];
                    }
                    
                    bodyLines[lineCount++] = currentLine.toString();
                    
                    // For example, 10 lines with a line spacing of 12 let textY scroll down to
                    // -120.
                    scrollLimit = -lineCount * GameState.lineSpacing;
                }
                
                dataInputStream.close();
                input.close();
            }
            catch (IOException e)
            {
            }
        }
        
        // Start updating the canvas again
        startLoop();
    }
    

    // Display the appropriate splash screen text or menu or animation frame
    @Override
    final void render(Graphics g)
    {
        // elapsed sums the frame times since the last frame rate update.
        now = System.currentTimeMillis();
        
        // Keep track of the relative time between frames
        elapsed += (now - lastTime);
        lastTime = now;
        
        // Update the number of frames per second every few frames
        frameNumber++;
    
        if (frameNumber > 5)
        {
            // This runs every 6 frames. For example, 6 frames in 600 ms give 10 fps. On the first
            // measurement lastTime is 0, so elapsed is huge, fps comes out 0, and the check below
            // keeps the previous speeds.
            fps = (int) (1000 * frameNumber / elapsed);
            frameNumber = 0;
            elapsed = 0;
            
            // Update all the required timing parameters
            if (fps > 0)
            {
                // The step is scaled by frame time, so the fade moves about 200 alpha units per
                // second. At 10 fps the step is 100 * 200 / 1000 = 20; at 25 fps it is 8. Above
                // 200 fps the integer division gives 0.
                fadeStep = 1000/fps * 200 / 1000;
                fadeSpeed = 1000/fps * 5 / 1000;
            }
        }
        
        // Reset the translation and clipping region, then clear the screen
        Screen.reset(g);
        // Screen.reset above removes any translation and clip left from the menu or mask
        // drawing of the previous frame.
        g.setColor(0xff000000);
        g.fillRect(0, 0, Screen.width, Screen.height);

        // Draw the translation credit on the introduction screen
        if (splashId == -2)
        {
            g.setFont(GameState.smallFont);
            // The channels scale with alpha, so at full alpha the colour is red 239, green 192,
            // blue 3, and it fades with the rest of the screen.
            g.setColor (0xff000000 | (alpha * 239 / 256) << 16 | (alpha * 192 / 256) << 8 | (alpha * 3 / 256));
            g.drawString("Việt Hoá:", Screen.centerX - 2, Screen.centerY - 10, Graphics.TOP | Graphics.RIGHT);
            
            int textAlpha = alpha * 255 / 256;
            g.setColor(textAlpha | 0xFF000000 | textAlpha << 16 | textAlpha << 8);
            g.drawString("MinhKhoa", Screen.centerX + 2, Screen.centerY - 10, Graphics.TOP | Graphics.LEFT);
        }

        else
        {
            if (heading != null)
            {
                drawSplashText(g, heading, 0, true);
            }
            // The body lines are drawn only while scrolling and while fading out.
            if (state == 7 || state == 8)
            {
                // Draw the lines
                for (int i = 0; i < lineCount; ++i)
                {
                    drawSplashText(g, bodyLines[i], i, false);
                }
            }
            // This is the main menu splash screen
            if (state == 10 && currentMenu != null)
            {
                // The menu screen forces textY and alpha on every frame so its two title lines
                // stay fully bright. These fields keep those values afterwards.
                textY = 20;
                alpha = 256;
                g.setColor(0xffcccccc);
                drawSplashText(g, "Tactics of", 0, true);
                drawSplashText(g, "Three Kingdoms", 1, true);
                // The menu is centred horizontally and placed below the two title lines.
                g.translate((Screen.width - currentMenu.width) / 2, GameState.lineSpacing * 2 + 30);
                currentMenu.draw(g);
            }
            if (maskSprite != null)
            {
                // Display the mask at the top of the screen
                Screen.reset(g);
                // The mask is drawn last so it covers the scrolling text. drawFrame centres each
                // frame on the origin, so the two copies are centred at x 64 and x 192.
                g.translate(64, 10);
                maskSprite.drawFrame(g, 0);
                g.translate(128, 0);
                maskSprite.drawFrame(g, 0);
                
            
                // Display the mask at the bottom of the screen
                Screen.reset(g);
                // The bottom bar is centred 10 pixels above the bottom edge. Screen.reset is needed
                // before it because drawFrame leaves the clip set to a single frame.
                g.translate(64, Screen.height - 10);
                maskSprite.drawFrame(g, 1);
                g.translate(128, 0);
                maskSprite.drawFrame(g, 1);
            }
        }
    }
    
    
    // To clean up after a splash screen is finished being displayed
    public final void stopTimer()
    {
        // Calling this with no timer does nothing, so it can be called repeatedly.
        if (timer != null)
        {
            // Clear out the timer
            timer.cancel();
            timer = null;
        }
    }

    
    // Handle menu selection events and scrolling text
    public final void keyPressed(int key)
    {
        // Only handle keys while the canvas accepts input
        if (inputEnabled)
        {
            // What was the action performed, if any?
            int action = getGameAction(key);
            
            // Press the appropriate menu option
            if (state == 10)
            {
                if (action == UP)
                {
                    currentMenu.previous();
                }
                else if (action == DOWN)
                {
                    currentMenu.next();
                }
                else if (key == -7)
                {
                    // Key -7 only returns from the difficulty menu to the main menu; on the main
                    // menu it does nothing.
                    if (currentMenu == difficultyMenu)
                    {
                        currentMenu = mainMenu;
                    }
                }
                else if (key == -6 || action == FIRE)
                {
                    if (currentMenu == mainMenu)
                    {
                        // Select the appropriate menu option
                        switch (mainMenu.selected)
                        {
                            // Go to the difficulty submenu
                            case 0:
                                currentMenu = difficultyMenu;
                                // The selection is reset each time the difficulty menu is opened.
                                currentMenu.reset();
                                break;
                                
                            // Load the saved game data
                            case 1:
                                GameState.midlet.loadGame();
                                break;
                                
                            // Quit from the application
                            case 2:
                                GameState.midlet.destroyApp(false);
                                break;
                        }
                    }
                    else if (currentMenu == difficultyMenu)
                    {
                        // The selected index, from 0 to 2, becomes the difficulty byte.
                        GameState.midlet.selectDifficulty(difficultyMenu.selected);
                    }
                }
            }

            // Any other key moves on to the next state
            else
            {
                // UP and DOWN only set scrollDelta and return without changing state. UP raises
                // textY to show earlier lines.
                if (state == 7)
                {
                    // Scroll the dialog if needed
                    if (action == UP)
                    {
                        // This scrolls by four line heights; with a font height of 16 that is 76
                        // pixels.
                        scrollDelta = (GameState.fontHeight + 3) * 4;
                        return;
                    }
                    else if (action == DOWN)
                    {
                        scrollDelta = -(GameState.fontHeight + 3) * 4;
                        return;
                    }
                    else if (key == -6 || action == FIRE)
                    {
                        state = 8;
                    }
                }
                
                // Outside the menu, any other key jumps to nextState and cancels the pending
                // timer. During the title fade-in, for example, it jumps straight to the fade-out.
                state = nextState;
                stopTimer();
            }
        }
    }
}
