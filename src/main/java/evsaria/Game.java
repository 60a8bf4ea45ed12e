/*
 * Runs a turn-based tactics battle as a state machine keyed on the static byte state. update()
 * advances the automatic states on each tick, render() draws the board and the animation for the
 * current state, and keyPressed() turns player input into state changes. Several animation states
 * advance from render() once their animation finishes, so their progress follows drawn frames. The
 * menus are built once. The helpers that open a menu set its enabled flags from a fresh
 * Battle.findTargets search and enter state 9, where keyPressed dispatches on currentMenu and its
 * selected index. Within this class state changes only through setState. loadLevel must run before
 * play, because it loads the level and enters loading state 39.
 */
package evsaria;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Graphics;

public class Game extends BaseCanvas
{   
    /**
     * The same Scene object is published as GameState.scene, and the methods below use both
     * references to it.
     */
    Scene scene;
    /**
     * 1-based level number. Level 4 is won by surviving its turn limit, and levels above 1 run the
     * experience award in state 38 before the battle starts.
     */
    static int level = 1;
    /**
     * Counts player turns begun in this level. loadLevel resets it to 0, and the turn banner shows
     * turnCount + 1.
     */
    static int turnCount;
    /**
     * Each menu is filled and laid out once in the constructor. Later code changes only the
     * enabled flags and, for optionsMenu, its labels.
     */
    Menu mainMenu = null;
    Menu actionMenu = null;
    Menu tacticMenu = null;
    Menu defendMenu = null;
    Menu focusMenu = null;
    Menu poisonMenu = null;
    Menu optionsMenu = null;
    Menu confirmMenu = null;
    Menu unitMenu = null;
    /**
     * Index into Battle.playerUnits for the experience loop in state 38. It is static and advanced
     * past each unit that levels up or can be promoted, so the loop resumes at the next unit when
     * states 41 and 42 lead back to 38.
     */
    static byte unitIndex = 0;
    /**
     * Values 0, 1 and 2 give each unit 80, 65 or 50 experience in state 38. Any other value gives
     * none.
     */
    static byte difficulty = 0;
    /**
     * False while the pre-battle experience award runs. After a level-up banner, state 41 uses it
     * to choose between returning to 38 and going to 15.
     */
    static boolean battleStarted = false;
    static Cursor cursor;
    /**
     * prevState holds the state before the last setState call. State 30 returns to it, and state
     * 15 reads it to tell a turn change (12) from the end of a unit's action.
     */
    static byte state = 0;
    static byte prevState = state;
    /**
     * state 17 sets this to false, so the first flip in state 12 hands the first turn to the
     * player.
     */
    static boolean playerTurn;
    /**
     * Two-frame sprite: frame 1 is drawn when the coming turn is the enemy's, frame 0 when it is
     * the player's.
     */
    Sprite turnSprite = null;
    /**
     * scrollX, scrollY and fadeStep use -999 to mean the animation has not started yet. States 12,
     * 17 and 18 replace -999 with a start value and put it back when they finish.
     */
    int scrollX = -999;
    int scrollY = -999;
    int fadeStep = -999;
    /**
     * Tracks the enemy's decision: state 29 waits while busy is set, then moves to nextState.
     */
    PendingAction pendingAction = null;
    /**
     * When neither flag is set, render invalidates the tiles from map.left,map.top to left+3,top+2
     * once and sets viewLocked. Drawing a status panel clears the lock and sets viewDirty. As a
     * result, that area is repainted on the first frame after a frame in which no status panel was
     * drawn.
     */
    static boolean viewDirty = false;
    static boolean viewLocked = false;
    /**
     * The menu that state 9 draws and that keyPressed drives.
     */
    Menu currentMenu;

    /**
     * The scene and map are stored in GameState, and the map's focus is set to the cursor, before
     * the init calls and menu setup run. The index of each menu item is what keyPressed switches
     * on, so items must keep their positions.
     */
    public Game() {
        Screen.setSize(getWidth(), getHeight());
        scene = new Scene();
        GameState.scene = scene;
        pendingAction = new PendingAction();
        GameState.map = new TileMap();
        cursor = new Cursor();
        GameState.map.focus = cursor;
        Board.init();
        Options.init();
        Troop.loadImages();
        Battle.init();
        turnSprite = ImageCache.loadImage("/turn.png");
        turnSprite.setFrameCount(2);

        mainMenu = new Menu(6);
        mainMenu.items[0] = "Di chuyển";
        mainMenu.items[1] = "Tấn công";
        mainMenu.items[2] = "Kỹ năng";
        mainMenu.items[3] = "Thông tin";
        mainMenu.items[4] = "Hết lượt";
        mainMenu.items[5] = "Đợi";
        mainMenu.layout();

        actionMenu = new Menu(3);
        actionMenu.items[0] = "Tấn công";
        actionMenu.items[1] = "Kỹ năng";
        actionMenu.items[2] = "Đợi";
        actionMenu.layout();

        tacticMenu = new Menu(3);
        tacticMenu.items[0] = "Trị thương";
        tacticMenu.items[1] = "Hoả công";
        tacticMenu.items[2] = "Gây loạn";
        tacticMenu.layout();

        defendMenu = new Menu(1);
        defendMenu.items[0] = "Thủ";
        defendMenu.layout();

        focusMenu = new Menu(1);
        focusMenu.items[0] = "Công kích";
        focusMenu.layout();

        poisonMenu = new Menu(1);
        poisonMenu.items[0] = "Độc";
        poisonMenu.layout();

        optionsMenu = new Menu(4);
        // Labels are built from the current Options flags and rebuilt each time the options menu
        // toggles a flag.
        optionsMenu.items[0] = "Ánh sáng:"+(Options.lights ? "Bật" : "Tắt");
        optionsMenu.items[1] = "Rung:"+(Options.vibration ? "Bật" : "Tắt");
        optionsMenu.items[2] = "Nhạc:"+(Options.music ? "Bật" : "Tắt");
        optionsMenu.items[3] = "Thoát";
        optionsMenu.layout();

        confirmMenu = new Menu(2);
        confirmMenu.items[0] = "Okê";
        confirmMenu.items[1] = "Trở lại";
        confirmMenu.layout();

        unitMenu = new Menu(4);
        unitMenu.items[0] = "Bộ binh";
        unitMenu.items[1] = "Kỵ binh";
        unitMenu.items[2] = "Cung thủ";
        unitMenu.items[3] = "Quân sư";
        unitMenu.layout();

        // Starts on the main menu, whose six items are dispatched by index in keyPressed.
        currentMenu = mainMenu;
    }

    /**
     * Searches for kind-1 targets within attackRange. If any are found, the cursor moves onto the
     * first one and state 4 (attack target pick) begins. With no targets the state is left
     * unchanged, so the menu stays open.
     */
    private void beginAttack() {
        Battle.findTargets((byte) 1, Battle.selected.attackRange, false);
        if (Battle.targetCount > 0) {
            cursor.placeAt(Battle.targets[0].col, Battle.targets[0].row);
            setState((byte) 4);
        }
    }

    /**
     * Healing looks for targets of kind 0 within healRange; the fire and confuse skills look for
     * targets of kind 1.
     */
    private void beginHeal() {
        Battle.findTargets((byte) 0, Battle.selected.healRange, false);
        if (Battle.targetCount > 0) {
            cursor.placeAt(Battle.targets[0].col, Battle.targets[0].row);
            // In state 20, confirming on a valid target leads to 23, where the heal animation
            // starts.
            setState((byte) 20);
        }
    }

    /**
     * Same pattern as beginAttack, using fireRange. The chain is state 21, then 24, then 27, where
     * powerAttack is applied after the fire and hit animations.
     */
    private void beginFire() {
        Battle.findTargets((byte) 1, Battle.selected.fireRange, false);
        if (Battle.targetCount > 0) {
            cursor.placeAt(Battle.targets[0].col, Battle.targets[0].row);
            setState((byte) 21);
        }
    }

    /**
     * The confuse chain is state 22, then 25, then 28, where confuse is applied once its animation
     * finishes.
     */
    private void beginConfuse() {
        Battle.findTargets((byte) 1, Battle.selected.confuseRange, false);
        if (Battle.targetCount > 0) {
            cursor.placeAt(Battle.targets[0].col, Battle.targets[0].row);
            setState((byte) 22);
        }
    }

    /**
     * Uses the attack range, and its state 31 leads to the poison animation in state 32.
     */
    private void beginPoison() {
        Battle.findTargets((byte) 1, Battle.selected.attackRange, false);
        if (Battle.targetCount > 0) {
            cursor.placeAt(Battle.targets[0].col, Battle.targets[0].row);
            setState((byte) 31);
        }
    }

    /**
     * No target is picked. Update state 34 starts the defend animation, and render state 35 calls
     * defend() when it finishes.
     */
    private void beginDefend() {
        setState((byte) 34);
    }

    /**
     * Update state 36 starts the charge animation, and render state 37 calls focus() when it
     * finishes.
     */
    private void beginFocus() {
        setState((byte) 36);
    }

    /**
     * Item 0 is always enabled. Items 1 and 2 are enabled only when the unit has a positive range
     * for that skill and the search finds a target. Each search overwrites Battle.targets, which
     * is why the begin methods search again before the target pick. The back key in states 20 to
     * 22 calls this again, so the flags are refreshed.
     */
    private void openTacticMenu() {
        tacticMenu.enabled[0] = true;
        tacticMenu.enabled[1] = false;
        if (Battle.selected.fireRange > 0) {
            Battle.findTargets((byte) 1, Battle.selected.fireRange, false);
            if (Battle.targetCount > 0) {
                tacticMenu.enabled[1] = true;
            }
        }
        tacticMenu.enabled[2] = false;
        if (Battle.selected.confuseRange > 0) {
            Battle.findTargets((byte) 1, Battle.selected.confuseRange, false);
            if (Battle.targetCount > 0) {
                tacticMenu.enabled[2] = true;
            }
        }
        GameState.scene.dirty = true;
        currentMenu = tacticMenu;
        currentMenu.reset();
        setState((byte) 9);
    }

    /**
     * Enabled only when an attack-range search finds a target. The back key in state 31 reopens
     * this menu through here.
     */
    private void showPoisonMenu() {
        poisonMenu.enabled[0] = false;
        Battle.findTargets((byte) 1, Battle.selected.attackRange, false);
        if (Battle.targetCount > 0) {
            poisonMenu.enabled[0] = true;
        }
        GameState.scene.dirty = true;
        currentMenu = poisonMenu;
        currentMenu.reset();
        setState((byte) 9);
    }

    /**
     * The single entry is always enabled.
     */
    private void showFocusMenu() {
        focusMenu.enabled[0] = true;
        GameState.scene.dirty = true;
        currentMenu = focusMenu;
        currentMenu.reset();
        setState((byte) 9);
    }

    /**
     * The single entry is always enabled.
     */
    private void showDefendOptions() {
        defendMenu.enabled[0] = true;
        GameState.scene.dirty = true;
        currentMenu = defendMenu;
        currentMenu.reset();
        setState((byte) 9);
    }

    /**
     * State 6 in update calls rest(). A player unit then plays the rest animation in state 7,
     * while an enemy unit goes straight to 15.
     */
    private void beginRecover() {
        setState((byte) 6);
    }

    /**
     * Any game action other than the four directions leaves the cursor where it is.
     */
    private void moveCursor(int gameAction) {
        // UP and DOWN change the row by one, and LEFT and RIGHT change the column by one.
        if (gameAction == UP) {
            cursor.moveTo(cursor.col, cursor.row - 1);
        } else if (gameAction == DOWN) {
            cursor.moveTo(cursor.col, cursor.row + 1);
        } else if (gameAction == LEFT) {
            cursor.moveTo(cursor.col - 1, cursor.row);
        } else if (gameAction == RIGHT) {
            cursor.moveTo(cursor.col + 1, cursor.row);
        }
    }

    /**
     * Only keyCode -7 counts as the back key here; its game action is not looked at.
     */
    private boolean isBackKey(int keyCode) {
        return keyCode == -7;
    }

    /**
     * Confirm is key code -6 or the FIRE game action.
     */
    private boolean isConfirmKey(int keyCode) {
        int gameAction = getGameAction(keyCode);
        return keyCode == -6 || gameAction == FIRE;
    }

    /**
     * Runs DeviceControl.startVibra for 200 ms only when the vibration option is on. It signals
     * rejected choices and, after attacks and fire, defeated units.
     */
    private void vibrate() {
        if (Options.vibration) {
            DeviceControl.startVibra(50, 200L);
        }
    }

    /**
     * Marks the scene dirty when leaving state 9, 30, 41 or 42, or when entering state 30, 41 or
     * 42, so menu, detail and banner overlays are painted over. Calling it twice in a row, as the
     * back-key paths for states 20 to 22 and 31 do, leaves prevState equal to the new state.
     */
    private void setState(byte state) {
        prevState = this.state;
        this.state = state;
        if (prevState == 9 || prevState == 30 || prevState == 41 || prevState == 42) {
            GameState.scene.dirty = true;
        }
        if (state == 30 || state == 41 || state == 42) {
            GameState.scene.dirty = true;
        }
    }

    /**
     * The pill is the text width plus 10 wide and the font height plus 6 tall, and it is centred
     * across the screen at height y. For example, text 60 px wide on a 240 px screen gives a 70 px
     * pill at x = 85. The graphics stay translated to the pill's origin afterwards, so later
     * drawing calls Screen.reset first.
     */
    private void drawBanner(Graphics g, String text, int y) {
        int textWidth = GameState.font.stringWidth(text);
        int pillWidth = textWidth + 10;
        int pillHeight = GameState.fontHeight + 6;
        Screen.reset(g);
        int pillX = (Screen.width - pillWidth) / 2;
        g.translate(pillX, y);
        g.setColor(0xE3EDEE);
        g.fillRoundRect(0, 0, pillWidth, pillHeight, 6, 6);
        g.setColor(0xA6BDC0);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawRoundRect(0, 0, pillWidth, pillHeight, 6, 6);
        g.setFont(GameState.font);
        g.setColor(0x444444);
        g.drawString(text, pillWidth / 2, pillHeight / 2 - GameState.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Scene, cursor and Battle are updated on every tick. The state work below is skipped while
     * the map scrolls, so every state waits for the view to settle.
     */
    @Override public final void update() {
        scene.update();
        cursor.update();
        Battle.update();

        if (GameState.map.scrolling) return;

        stateSwitch:
        switch (state) {
            // State 2 waits for Board to report the move path finished.
            case 2:
                if (Board.moveFinished()) {
                    setState((byte) 3);
                }
                break;
            // After a move: on the player's turn the action menu opens with attack enabled only when
            // a target is in range; otherwise the unit attacks its target or ends its action.
            case 3:
                // Waits until the unit itself has stopped moving. Only then is the path cleared
                // and the next step chosen.
                if (Battle.selected.moving) {
                    break;
                }
                Board.path = null;
                if (playerTurn) {
                    Battle.findTargets((byte) 1, Battle.selected.attackRange, false);
                    if (Battle.targetCount > 0) {
                        actionMenu.enabled[0] = true;
                    } else {
                        actionMenu.enabled[0] = false;
                    }
                    // Item 1 of the action menu is always disabled in this path.
                    actionMenu.enabled[1] = false;
                    currentMenu = actionMenu;
                    GameState.scene.dirty = true;
                    currentMenu.reset();
                    setState((byte) 9);
                    break;
                }
                if (Battle.target == null) {
                    setState((byte) 15);
                    break;
                }
                setState((byte) 5);
                break;
            // State 8 is handled in render, which applies damage once both the attack and hit
            // animations finish.
            case 5:
                GameState.map.focus = Battle.target;
                setState((byte) 8);
                Options.attackAnim.start();
                Options.hitAnim.start();
                break;
            case 6:
                Battle.selected.rest();
                // Only player units play the rest animation.
                if (Battle.selected.isPlayer) {
                    setState((byte) 7);
                    Options.restAnim.start();
                    break;
                }
                setState((byte) 15);
                break;
            // Moves the selection to another player unit, puts the cursor on it, returns the map
            // focus to the cursor, and goes back to idle state 0.
            case 10:
                Battle.selectNextPlayerUnit();
                cursor.placeAt(Battle.selected.col, Battle.selected.row);
                GameState.map.focus = cursor;
                setState((byte) 0);
                break;
            // Starts the enemy decision for the next enemy. State 29 then waits until it is no
            // longer busy.
            case 11:
                Battle.selectNextEnemy();
                pendingAction.start();
                setState((byte) 29);
                break;
            case 12:
                // turn banner slides across the screen, then the side to move switches
                if (GameState.map.scrolling) {
                    break;
                }
                // The banner strip across the map is invalidated on each tick so the moving sprite
                // leaves no trail.
                GameState.scene.invalidate(GameState.map.left, 0, GameState.map.right, GameState.scene.rows);
                // The banner drops 5 px per tick from -30 while scrollX is left of centre, is
                // capped at 2, and climbs again after the centre. For example, -30 reaches 5 after
                // 7 ticks and is capped to 2.
                if (scrollY == -999) {
                    scrollY = -30;
                }
                if (scrollX < Screen.centerX) {
                    scrollY += 5;
                } else {
                    scrollY -= 5;
                }
                scrollY = Math.min(2, scrollY);
                int bottomTile = GameState.map.top + 1;
                GameState.scene.invalidate(GameState.map.left, bottomTile, GameState.map.right, bottomTile + 1);
                // Starts at -50 and moves by 15, 5, 3 and then 15 again, depending on how close it
                // is to the centre. On a 240 px screen it steps -50, -35 … 100, 115, 118, 121,
                // then 15 per tick until it reaches 290. A key press sets 999, which ends the
                // slide on screens narrower than 949 px.
                if (scrollX == -999) {
                    scrollX = -50;
                }
                if (scrollX < Screen.width + 50) {
                    int center = Screen.centerX;
                    if (scrollX > center) {
                        scrollX += 15;
                    } else if (scrollX > center - 10) {
                        scrollX += 3;
                    } else if (scrollX > center - 20) {
                        scrollX += 5;
                    } else {
                        scrollX += 15;
                    }
                    break;
                }
                // Flips which side moves; turnCount goes up only when the player's turn starts.
                playerTurn = !playerTurn;
                scrollX = -999;
                scrollY = -999;
                if (playerTurn) {
                    Battle.startTurn();
                    turnCount++;
                }
                // Because prevState is now 12, state 15 does not mark the previous side's selected
                // unit as done.
                setState((byte) 15);
                break;
            case 15:
                // A pending level-up is shown first, in banner state 41.
                if (Battle.leveledUp != null) {
                    GameState.map.focus = Battle.leveledUp;
                    setState((byte) 41);
                    break;
                }
                GameState.scene.dirty = true;
                if (Battle.selected != null && prevState != 12) {
                    Battle.selected.done = true;
                }
                // Enemies are checked before players, so if both counts are zero the battle is won
                // (14) rather than lost (13).
                if (Battle.enemyCount == 0) {
                    setState((byte) 14);
                    break;
                }
                if (Battle.playerCount == 0) {
                    setState((byte) 13);
                    break;
                }
                switch (level) {
                    case 4:
                        // this level is won by holding out for 20 turns
                        if (turnCount > 20) {
                            setState((byte) 14);
                            break stateSwitch;
                        }
                        break;
                }
                // If the current side has no moves left, the turn banner runs. Otherwise the next
                // player unit is selected (10) or the next enemy acts (11).
                if (playerTurn) {
                    if (Battle.playerTurnOver()) {
                        setState((byte) 12);
                        break;
                    }
                    setState((byte) 10);
                    break;
                }
                if (Battle.enemyTurnOver()) {
                    setState((byte) 12);
                    break;
                }
                setState((byte) 11);
                break;
            // Releases the level and starts the next one. While this state is current, render
            // shows only the saving screen.
            case 16:
                cleanup();
                GameState.midlet.startLevel(level + 1);
                break;
            case 17:
                // Fade-in: the first tick sets 6 lines per band, and each tick removes one until
                // 0, revealing the map. The state then moves to goal banner 40, with playerTurn
                // false.
                GameState.scene.dirty = true;
                if (fadeStep == -999) {
                    fadeStep = 6;
                    break;
                }
                if (fadeStep > 0) {
                    fadeStep--;
                    break;
                }
                fadeStep = -999;
                playerTurn = false;
                setState((byte) 40);
                break;
            case 18:
                // Fade-out: the first tick sets 0, and each tick adds a line until all 6 rows of
                // every band are black. The state then moves to 16.
                GameState.scene.dirty = true;
                if (fadeStep == -999) {
                    fadeStep = 0;
                    break;
                }
                if (fadeStep < 6) {
                    fadeStep++;
                    break;
                }
                fadeStep = -999;
                setState((byte) 16);
                break;
            // States 23, 24 and 25 centre the map on the target and start the animations that
            // render states 26, 27 and 28 wait on.
            case 23:
                GameState.map.focus = Battle.target;
                setState((byte) 26);
                Options.healAnim.start();
                break;
            case 24:
                GameState.map.focus = Battle.target;
                setState((byte) 27);
                Options.fireAnim.start();
                Options.hitAnim.start();
                break;
            case 25:
                GameState.map.focus = Battle.target;
                setState((byte) 28);
                Options.confuseAnim.start();
                break;
            // When the enemy's next state is 6 (rest), the map focus is left as it is. Any other
            // choice centres on the acting unit.
            case 29:
                if (!pendingAction.busy) {
                    setState(pendingAction.nextState);
                    if (pendingAction.nextState != 6) {
                        GameState.map.focus = Battle.selected;
                    }
                    break;
                }
                break;
            // The poison damage is applied in render state 33 after both animations finish.
            case 32:
                GameState.map.focus = Battle.target;
                setState((byte) 33);
                Options.poisonAnim.start();
                Options.attackAnim.start();
                break;
            case 34:
                GameState.map.focus = Battle.selected;
                setState((byte) 35);
                Options.defendAnim.start();
                break;
            case 36:
                GameState.map.focus = Battle.selected;
                setState((byte) 37);
                Options.chargeAnim.start();
                break;
            // Gives every player unit below level 10 experience by difficulty. The loop stops at
            // the first unit that then has a pending level-up (41) or promotion (42), and
            // unitIndex is advanced past that unit first. Once all units are done, battleStarted
            // is set and the first turn banner runs.
            case 38:
                if (!GameState.map.scrolling) {
                    while (unitIndex < Battle.playerCount) {
                        if (Battle.playerUnits[unitIndex].level < 10) {
                            if (difficulty == 0) {
                                Battle.playerUnits[unitIndex].gainExp(80);
                            } else if (difficulty == 1) {
                                Battle.playerUnits[unitIndex].gainExp(65);
                            } else if (difficulty == 2) {
                                Battle.playerUnits[unitIndex].gainExp(50);
                            }
                            if (Battle.leveledUp != null) {
                                GameState.map.focus = Battle.leveledUp;
                                Battle.selected = Battle.leveledUp;
                                setState((byte) 41);
                                unitIndex++;
                                break stateSwitch;
                            }
                            if (Battle.promotable != null) {
                                GameState.map.focus = Battle.promotable;
                                cursor.placeAt(Battle.promotable.col, Battle.promotable.row);
                                Battle.selected = Battle.promotable;
                                setState((byte) 42);
                                unitIndex++;
                                break stateSwitch;
                            }
                        }
                        unitIndex++;
                    }
                    battleStarted = true;
                    setState((byte) 12);
                }
                break;
            // Loading state: once the map has stopped scrolling, the fade-in begins.
            case 39:
                if (GameState.map.scrolling) {
                    break;
                }
                setState((byte) 17);
                break;
            // Every player unit that has not yet acted rests and is marked done, then state 15
            // runs the usual end checks.
            case 43:
                for (int i = 0; i < Battle.playerCount; i++) {
                    if (!Battle.playerUnits[i].done) {
                        Battle.playerUnits[i].rest();
                        Battle.playerUnits[i].done = true;
                    }
                }
                setState((byte) 15);
                break;
        }
    }

    /**
     * Stops the loop while loading and enters state 39 before loading, so the first frame drawn
     * shows the loading screen. Battle.load must leave at least one player unit, because the
     * cursor starts on playerUnits[0].
     */
    public final void loadLevel(int level) {
        stopLoop();
        this.level = level;
        unitIndex = 0;
        battleStarted = false;
        setState((byte) 39);
        scene.load(level);
        scene.prepare();
        Battle.load(level);
        GameState.map.reset();
        GameState.map.focus = cursor;
        GameState.map.update();
        cursor.moveTo(Battle.playerUnits[0].col, Battle.playerUnits[0].row);
        turnCount = 0;
        startLoop();
    }

    /**
     * Updates the map first. Then it returns early for the loading screen, a fade that has not
     * started, and the saving screen. Otherwise it draws the scene, the units, the overlay for the
     * current state, and finally the thinking banner and a status panel.
     */
    @Override public final void render(Graphics g) {
        GameState.map.update();

        if (state == 39) {
            Screen.reset(g);
            g.setColor(0x000000);
            g.fillRect(0, 0, Screen.width, Screen.height);
            g.setFont(GameState.font);
            g.setColor(0xffffff);
            g.drawString("Đang tải...", Screen.centerX, Screen.centerY - GameState.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        // nothing is drawn until the fade has started
        if (fadeStep == -999 && (state == 17 || state == 18)) {
            return;
        }
        if (state == 16) {
            Screen.reset(g);
            g.setColor(0x000000);
            g.fillRect(0, 0, Screen.width, Screen.height);
            g.setColor(0xffffff);
            g.setFont(GameState.font);
            g.drawString("Đang lưu...", Screen.centerX, Screen.centerY - GameState.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        if (!viewLocked && !viewDirty) {
            GameState.scene.invalidate(GameState.map.left, GameState.map.top, GameState.map.left + 3, GameState.map.top + 2);
            viewLocked = true;
        }
        viewDirty = false;
        scene.draw(g);
        Battle.draw(g);
        // Animation states 7, 8, 19, 26, 27, 28, 33, 35 and 37 change state here when their
        // animation finishes.
        switch (state) {
            case 0:
                cursor.draw(g);
                break;
            case 1:
                Board.draw(g);
                cursor.draw(g);
                break;
            case 4:
            case 20:
            case 21:
            case 22:
            case 31:
                Battle.drawTargets(g);
                cursor.draw(g);
                break;
            // Once the rest animation finishes, the unit's action ends through state 15.
            case 7:
                Options.drawRest(g, Battle.selected);
                if (Options.restAnim.finished) {
                    setState((byte) 15);
                    break;
                }
                break;
            case 8:
                if (GameState.map.scrolling) {
                    break;
                }
                // Once both animations finish, attack() is applied and its result is shown as a
                // red "-n" number. A defeated unit starts the defeat animation and vibration.
                // State 19 then waits for the numbers to finish.
                Options.drawHit(g, Battle.target);
                Options.drawAttack(g, Battle.selected, Battle.target);
                if (Options.attackAnim.finished && Options.hitAnim.finished) {
                    Options.showNumber("-" + Battle.selected.attack(Battle.target), 0xFFBB0000, Battle.target.col, Battle.target.row, GameState.font);
                    if (Battle.defeated != null) {
                        Options.defeatAnim.start();
                        vibrate();
                    }
                    setState((byte) 19);
                    break;
                }
                break;
            case 9:
                if (GameState.map.scrolling) {
                    break;
                }
                // The options menu is drawn in screen space, 2 px from the left and bottom edges.
                if (currentMenu == optionsMenu) {
                    Screen.reset(g);
                    g.translate(2, Screen.height - currentMenu.height - 2);
                    currentMenu.draw(g);
                    break;
                }
                cursor.draw(g);
                GameState.map.apply(g);
                // Other menus open at the selected unit plus 20 px right and 5 px down, in map
                // space, and are moved back so they stay on screen. For example, with unit x 200,
                // map x 0, a 240 px screen and a 60 px menu, min(220, 180) gives 180.
                int menuX = Math.min(Battle.selected.x + 20, GameState.map.x + Screen.width - currentMenu.width);
                int menuY = Math.min(Battle.selected.y + 5, GameState.map.y + Screen.height - currentMenu.height);
                g.translate(menuX, menuY);
                // The clip is reset after the translation so the whole menu can be drawn.
                g.setClip(0, 0, Screen.width, Screen.height);
                currentMenu.draw(g);
                break;
            case 12:
                if (GameState.map.scrolling) {
                    break;
                }
                // playerTurn still names the side that just finished. When it is false, the
                // player's turn comes next and the banner shows the number that turn will get. The
                // player-turn sprite moves right to left, and the other sprite moves left to
                // right.
                if (playerTurn) {
                    Screen.reset(g);
                    g.translate(Screen.width - scrollX, Screen.centerY);
                    turnSprite.drawFrame(g, 1);
                } else {
                    drawBanner(g, "Lượt " + (turnCount + 1), scrollY);
                    Screen.reset(g);
                    g.translate(scrollX, Screen.centerY);
                    turnSprite.drawFrame(g, 0);
                }
                break;
            // In the loss state, any key releases the level and returns to the menu. In the win
            // state, a key starts fade-out 18, which leads to the next level.
            case 13:
                drawBanner(g, "Bạn thua ( con gà :v )", Screen.centerY - 10);
                break;
            case 14:
                drawBanner(g, "Bạn thắng", Screen.centerY - 10);
                break;
            case 17:
            case 18:
                // fade: every 6-pixel band gets fadeStep black lines
                Screen.reset(g);
                g.setColor(0x000000);
                g.setStrokeStyle(Graphics.SOLID);
                for (int y = 0; y < Screen.height; y += 6) {
                    for (int i = 0; i < 6; i++) {
                        if (i < fadeStep) {
                            g.drawLine(0, y + i, Screen.width, y + i);
                        }
                    }
                }
                return;
            // Waits for drawNumbers to return true and, when a unit was defeated, for its
            // animation to finish. Only then is Battle.defeated cleared and the action ended.
            case 19:
                if (Battle.defeated != null) {
                    Options.drawDefeat(g, Battle.defeated);
                    if (Options.drawNumbers(g) && Options.defeatAnim.finished) {
                        Battle.defeated = null;
                        setState((byte) 15);
                    }
                } else if (Options.drawNumbers(g)) {
                    setState((byte) 15);
                }
                break;
            case 26:
                if (GameState.map.scrolling) {
                    break;
                }
                // The healed amount from healAlly is shown as a blue "+n" number.
                Options.drawHeal(g, Battle.target);
                if (Options.healAnim.finished) {
                    Options.showNumber("+" + Battle.selected.healAlly(Battle.target), 0xFF0000BB, Battle.target.col, Battle.target.row, GameState.font);
                    setState((byte) 19);
                }
                break;
            case 27:
                if (GameState.map.scrolling) {
                    break;
                }
                // Works like state 8 but applies powerAttack after the fire and hit animations.
                Options.drawHit(g, Battle.target);
                Options.drawEffect(g, Options.fireAnim, Battle.target.col, Battle.target.row);
                if (Options.fireAnim.finished && Options.hitAnim.finished) {
                    Options.showNumber("-" + Battle.selected.powerAttack(Battle.target), 0xFFBB0000, Battle.target.col, Battle.target.row, GameState.font);
                    if (Battle.defeated != null) {
                        Options.defeatAnim.start();
                        vibrate();
                    }
                    setState((byte) 19);
                }
                break;
            case 28:
                if (GameState.map.scrolling) {
                    break;
                }
                // Confusion shows no number and goes straight to state 15.
                Options.drawConfuse(g, Battle.target);
                if (Options.confuseAnim.finished) {
                    Battle.selected.confuse(Battle.target);
                    setState((byte) 15);
                }
                break;
            case 33:
                if (GameState.map.scrolling) {
                    break;
                }
                // Works like state 8 but applies poisonAttack after the attack and poison
                // animations. A defeat starts its animation without vibrating.
                Options.drawAttack(g, Battle.selected, Battle.target);
                Options.drawPoison(g, Battle.target);
                if (Options.poisonAnim.finished && Options.attackAnim.finished) {
                    Options.showNumber("-" + Battle.selected.poisonAttack(Battle.target), 0xFFBB0000, Battle.target.col, Battle.target.row, GameState.font);
                    if (Battle.defeated != null) {
                        Options.defeatAnim.start();
                    }
                    setState((byte) 19);
                }
                break;
            case 35:
                if (GameState.map.scrolling) {
                    break;
                }
                Options.drawDefend(g, Battle.selected);
                if (Options.defendAnim.finished) {
                    Battle.selected.defend();
                    setState((byte) 15);
                }
                break;
            case 37:
                if (GameState.map.scrolling) {
                    break;
                }
                Options.drawCharge(g, Battle.selected);
                if (Options.chargeAnim.finished) {
                    Battle.selected.focus();
                    setState((byte) 15);
                }
                break;
            // The goal banner text depends on the level. The return skips the status panels until
            // a key is pressed.
            case 40:
                if (level == 4) {
                    drawBanner(g, "Phòng thủ trong 20 lượt", Screen.centerY - 10);
                } else {
                    drawBanner(g, "Đánh bại tất cả!", Screen.centerY - 10);
                }
                return;
            // Draws nothing extra until the map settles and a level-up is pending.
            case 41:
                if (GameState.map.scrolling || Battle.leveledUp == null) {
                    return;
                }
                drawBanner(g, Battle.leveledUp.unitName + " Lên cấp", Screen.centerY - 10);
                break;
            case 42:
                if (GameState.map.scrolling || Battle.promotable == null) {
                    return;
                }
                // The cursor marks the unit that can be promoted.
                cursor.draw(g);
                drawBanner(g, Battle.promotable.unitName + " hiện tại là...", Screen.centerY - 10);
                break;
        }

        // Drawn over any state while the enemy is deciding.
        if (pendingAction.busy) {
            drawBanner(g, "Đang suy nghĩ...", Screen.centerY - 10);
        }

        // The details view shows the cursor's unit. Idle and target-pick states show the status of
        // the unit under the cursor, attack states show the target, and other states show the
        // selected unit, except during the turn banner.
        if (state == 30) {
            cursor.unit.drawDetails(g);
        } else if (state == 0 || state == 4 || state == 20 || state == 21 || state == 22) {
            if (cursor.unit != null) {
                cursor.unit.drawStatus(g);
                viewLocked = false;
                viewDirty = true;
            }
        } else if (state == 19 || state == 8) {
            if (Battle.target != null) {
                Battle.target.drawStatus(g);
                viewLocked = false;
                viewDirty = true;
            }
        } else if (Battle.selected != null && state != 12) {
            Battle.selected.drawStatus(g);
            viewLocked = false;
            viewDirty = true;
        }
    }

    /**
     * Called before the next level starts and before returning to the menu after a loss. System.gc
     * only requests a collection.
     */
    public final void cleanup() {
        stopLoop();
        scene.release();
        Battle.release();
        System.gc();
    }

    /**
     * Banner and result states take any key before the back and confirm tests. From the thinking
     * check onwards, keys are ignored while the enemy decides.
     */
    public final void keyPressed(int keyCode) {
        if (!BaseCanvas.inputEnabled) {
            return;
        }
        int gameAction = getGameAction(keyCode);
        // The goal banner is dismissed; the key is not passed on, so the turn banner that follows
        // shows until a later key sets scrollX to 999.
        if (state == 40) {
            GameState.scene.dirty = true;
            // Level 1 skips the experience award and goes straight to the turn banner.
            if (level > 1) {
                setState((byte) 38);
            } else {
                battleStarted = true;
                setState((byte) 12);
            }
            return;
        }
        // Any key during the turn banner pushes scrollX past the end, so the next tick finishes
        // the slide.
        if (state == 12) {
            scrollX = 999;
            return;
        }
        // With a promotion also pending, the level-up banner leads to the promotion banner, and
        // the unit menu later reconfigures the unit. Otherwise the unit is reconfigured at its
        // level plus one here. Play then returns to the experience loop before the battle, or to
        // state 15 during it.
        if (state == 41) {
            if (Battle.promotable != null) {
                GameState.scene.dirty = true;
                cursor.placeAt(Battle.promotable.col, Battle.promotable.row);
                setState((byte) 42);
            } else {
                if (!battleStarted) {
                    setState((byte) 38);
                } else {
                    setState((byte) 15);
                }
                Battle.leveledUp.configure(Battle.leveledUp.kind, Battle.leveledUp.level + 1);
            }
            Battle.leveledUp = null;
            return;
        }
        // Any key opens the unit menu for the unit being promoted.
        if (state == 42) {
            Battle.selected = Battle.promotable;
            currentMenu = unitMenu;
            currentMenu.reset();
            GameState.scene.dirty = true;
            setState((byte) 9);
            return;
        }
        if (state == 14) {
            setState((byte) 18);
            return;
        }
        if (state == 13) {
            cleanup();
            GameState.midlet.showMenu();
            return;
        }

        boolean backKey = isBackKey(keyCode);
        boolean confirmKey = isConfirmKey(keyCode);

        if (pendingAction.busy) {
            return;
        }
        // Any key closes the details view, returns to the state it was opened from, and
        // invalidates the whole scene to erase it.
        if (state == 30) {
            setState(prevState);
            GameState.scene.invalidate(0, 0, GameState.scene.columns, GameState.scene.rows);
            return;
        }
        // The 7 key shows unit info and the * key opens the options menu.
        if (state == 0 && keyCode == KEY_NUM7 && cursor.unit != null) {
            setState((byte) 30);
            return;
        }
        if (keyCode == KEY_STAR && state == 0) {
            currentMenu = optionsMenu;
            currentMenu.reset();
            setState((byte) 9);
            return;
        }

        switch (state) {
            case 0:
                // In idle, the back key moves the selection to the next player unit, and the
                // direction keys move the cursor.
                if (backKey) {
                    setState((byte) 10);
                    return;
                }
                if (!confirmKey) {
                    moveCursor(gameAction);
                    return;
                }
                // Confirming on an empty tile puts the cursor back on the selected unit.
                if (cursor.unit == null) {
                    cursor.placeAt(Battle.selected.col, Battle.selected.row);
                    return;
                }
                // Only a player unit that has not acted opens the main menu. Item 1 is enabled
                // when a target is in attack range. Confirming on any other unit vibrates.
                if (cursor.unit.isPlayer && !cursor.unit.done) {
                    Battle.select(cursor.unit);
                    Battle.findTargets((byte) 1, Battle.selected.attackRange, false);
                    if (Battle.targetCount > 0) {
                        mainMenu.enabled[1] = true;
                    } else {
                        mainMenu.enabled[1] = false;
                    }
                    // Skills are enabled for kind 3 units and for the listed unit types.
                    if (Battle.selected.kind == 3 || Battle.selected.unitType == 7 || Battle.selected.unitType == 11 || Battle.selected.unitType == 6 || Battle.selected.unitType == 5) {
                        mainMenu.enabled[2] = true;
                    } else {
                        mainMenu.enabled[2] = false;
                    }
                    currentMenu = mainMenu;
                    currentMenu.reset();
                    setState((byte) 9);
                    return;
                }
                vibrate();
                return;
            case 1:
                // In the move pick, the back key returns to the open menu and puts the cursor back
                // on the unit. A destination accepted by Board.tryMove starts the move in state 2,
                // with the map following the unit.
                if (backKey) {
                    setState((byte) 9);
                    cursor.placeAt(Battle.selected.col, Battle.selected.row);
                    return;
                }
                if (!confirmKey) {
                    moveCursor(gameAction);
                    return;
                }
                if (Board.tryMove(cursor.col, cursor.row)) {
                    setState((byte) 2);
                    GameState.map.focus = Battle.selected;
                    return;
                }
                vibrate();
                return;
            case 4:
                if (backKey) {
                    setState((byte) 9);
                    cursor.placeAt(Battle.selected.col, Battle.selected.row);
                    return;
                }
                if (!confirmKey) {
                    moveCursor(gameAction);
                    return;
                }
                // The target is stored right after the state change. Update reads it in state 5 on
                // a later tick.
                if (Battle.isTarget(cursor.unit)) {
                    setState((byte) 5);
                    Battle.target = cursor.unit;
                    return;
                }
                vibrate();
                return;
            case 9:
                if (GameState.map.scrolling) {
                    return;
                }
                // UP and DOWN move the selection even over disabled items, as Menu allows.
                if (gameAction == UP) {
                    currentMenu.previous();
                    return;
                }
                if (gameAction == DOWN) {
                    currentMenu.next();
                    return;
                }
                // The back key leaves the main and options menus for idle, returns from a skill
                // submenu to the main menu, and returns from the confirm menu to options. Other
                // menus ignore it.
                if (backKey) {
                    if (currentMenu == mainMenu || currentMenu == optionsMenu) {
                        setState((byte) 0);
                        return;
                    }
                    if (currentMenu == defendMenu || currentMenu == focusMenu || currentMenu == poisonMenu || currentMenu == tacticMenu) {
                        GameState.scene.dirty = true;
                        currentMenu = mainMenu;
                        return;
                    }
                    if (currentMenu == confirmMenu) {
                        GameState.scene.dirty = true;
                        currentMenu = optionsMenu;
                    }
                    return;
                }
                if (!confirmKey) {
                    return;
                }
                // The unit menu order matches the kind codes 0 to 3. After promotion the
                // experience loop goes on only if it was running and units remain.
                if (currentMenu == unitMenu) {
                    // The selected index is passed as the new kind, and the level goes up by one.
                    Battle.promotable.configure((byte) unitMenu.selected, Battle.promotable.level + 1);
                    Battle.promotable = null;
                    if (level > 1 && unitIndex < Battle.playerCount) {
                        setState((byte) 38);
                    } else {
                        setState((byte) 15);
                    }
                    return;
                }
                if (currentMenu == mainMenu) {
                    // Item 0 selects the cursor's unit again, shows its move range and starts the
                    // move pick. Item 3 opens details, which return to state 9. Item 4 ends the
                    // turn for all remaining units through state 43. Item 5 rests through state 6.
                    switch (mainMenu.selected) {
                        case 0:
                            Battle.select(cursor.unit);
                            Board.showRange(false);
                            setState((byte) 1);
                            return;
                        case 1:
                            beginAttack();
                            return;
                        case 2:
                            // Skill submenu by kind: 0 defend, 1 charge, 2 poison, 3 tactics.
                            switch (Battle.selected.kind) {
                                case 0: showDefendOptions(); return;
                                case 1: showFocusMenu(); return;
                                case 2: showPoisonMenu(); return;
                                case 3: openTacticMenu(); return;
                            }
                            return;
                        case 3:
                            setState((byte) 30);
                            return;
                        case 4:
                            setState((byte) 43);
                            return;
                        case 5:
                            beginRecover();
                            return;
                    }
                    return;
                }
                if (currentMenu == actionMenu) {
                    // Item 0 attacks, and item 2 ends the unit's action through state 15.
                    switch (actionMenu.selected) {
                        case 0:
                            beginAttack();
                            return;
                        case 2:
                            setState((byte) 15);
                    }
                    return;
                }
                if (currentMenu == tacticMenu) {
                    // The begin methods leave the state unchanged when no target is found, so the
                    // menu stays open.
                    switch (tacticMenu.selected) {
                        case 0:
                            beginHeal();
                            return;
                        case 1:
                            beginFire();
                            return;
                        case 2:
                            beginConfuse();
                    }
                    return;
                }
                if (currentMenu == defendMenu) {
                    switch (defendMenu.selected) {
                        case 0:
                            beginDefend();
                    }
                    return;
                }
                if (currentMenu == focusMenu) {
                    switch (focusMenu.selected) {
                        case 0:
                            beginFocus();
                    }
                    return;
                }
                if (currentMenu == poisonMenu) {
                    switch (poisonMenu.selected) {
                        case 0:
                            beginPoison();
                            return;
                    }
                    return;
                }
                if (currentMenu == optionsMenu) {
                    // Item 0 flips the lights flag and calls DeviceControl.setLights with level
                    // 100 or 0. Items 1 and 2 only flip their flags. Each toggle rebuilds its
                    // label. Item 3 asks for confirmation.
                    switch (optionsMenu.selected) {
                        case 0:
                            Options.lights = !Options.lights;
                            DeviceControl.setLights(0, Options.lights ? 100 : 0);
                            optionsMenu.items[0] = "Ánh sáng :".concat(Options.lights ? "Bật" : "Tắt");
                            return;
                        case 1:
                            Options.vibration = !Options.vibration;
                            optionsMenu.items[1] = "Rung:".concat(Options.vibration ? "Bật" : "Tắt");
                            return;
                        case 2:
                            Options.music = !Options.music;
                            optionsMenu.items[2] = "Nhạc:".concat(Options.music ? "Bật" : "Tắt");
                            return;
                        case 3:
                            GameState.scene.dirty = true;
                            currentMenu = confirmMenu;
                            currentMenu.reset();
                            return;
                    }
                    return;
                }
                if (currentMenu == confirmMenu) {
                    // Item 0 hands control to the midlet's menu. Item 1 goes back to the options
                    // menu.
                    switch (confirmMenu.selected) {
                        case 0:
                            GameState.midlet.showMenu();
                            return;
                        case 1:
                            GameState.scene.dirty = true;
                            currentMenu = optionsMenu;
                    }
                }
                return;
            // The back key reopens the tactics menu, refreshing its flags, and puts the cursor
            // back on the unit. Confirming on a valid target maps pick state 20, 21 or 22 to 23,
            // 24 or 25.
            case 20:
            case 21:
            case 22:
                if (backKey) {
                    openTacticMenu();
                    setState((byte) 9);
                    cursor.placeAt(Battle.selected.col, Battle.selected.row);
                    return;
                }
                if (!confirmKey) {
                    moveCursor(gameAction);
                    return;
                }
                if (Battle.isTarget(cursor.unit)) {
                    if (state == 20) {
                        setState((byte) 23);
                    } else if (state == 21) {
                        setState((byte) 24);
                    } else if (state == 22) {
                        setState((byte) 25);
                    }
                    Battle.target = cursor.unit;
                    return;
                }
                vibrate();
                return;
            // The poison pick works like the tactics picks: the back key reopens the poison menu,
            // and a valid target leads to state 32.
            case 31:
                if (backKey) {
                    showPoisonMenu();
                    setState((byte) 9);
                    cursor.placeAt(Battle.selected.col, Battle.selected.row);
                    return;
                }
                if (!confirmKey) {
                    moveCursor(gameAction);
                    return;
                }
                if (Battle.isTarget(cursor.unit)) {
                    setState((byte) 32);
                    Battle.target = cursor.unit;
                    return;
                }
                vibrate();
        }
    }
}
