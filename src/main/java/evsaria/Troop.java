/*
 * Models one battle unit: its stats, its combat actions and how it draws itself. The constructor
 * copies the unit type's name and bonus percentages from Battle.unitTypes. For the first ten types
 * it also takes level and experience from Battle.officers. It then calls configure, which builds
 * stats from kind and level, applies the bonuses and fixes maxHp. Attacks and heals change the
 * target's hp through takeDamage or heal, and each awards experience to the acting unit through
 * gainExp, which can flag it in Battle.leveledUp or Battle.promotable. Status actions set action
 * and actionTimer, which drawSprite shows as icons. The shared colors and layout are computed once
 * when the class loads, from GameState.fontHeight and the Screen size.
 */
package evsaria;

import javax.microedition.lcdui.Graphics;

public class Troop extends Entity {
    /**
     * Shared by every troop; only player damage is multiplied by it.
     */
    static int powerScale = 10;
    /**
     * Stays null until loadImages runs, and drawSprite needs it set.
     */
    static Sprite spriteSheet = null;
    static int hpBarColor;
    static int hpBarHighlight;
    static int expBarWidth;
    static int expBarBackground;
    static int expBarColor;

    /**
     * Indexed by classIndex; configure only sets 0 to 12, so each of its values has an entry.
     */
    static final String[] classNames = {
	"Lính", "Kỵ binh nhẹ", "Bộ binh nhẹ", "Cung thủ",
	"Quân sư", "Kỵ binh nặng", "Bộ binh nặng", "Xạ thủ",
	"Tế sư", "Kỵ binh tinh nhuệ", "Bộ binh tinh nhuệ", "Xạ thủ tinh nhuệ",
	"Tế sư"
    };

    byte level = 1;
    String unitName = null;

    int maxHp;
    byte power;
    byte classIndex;
    boolean isPlayer = true;
    /**
     * When set, drawSprite draws an extra icon over the unit.
     */
    boolean done = false;
    /**
     * The three ranges stay zero unless configure reaches a kind 3 band.
     */
    byte healRange = 0;
    byte fireRange = 0;
    byte confuseRange = 0;

    static int hpFillWidth;
    static int hpBarBackground;
    static int expBarHighlight;

    byte unitType;
    byte kind = 0;
    byte exp = 0;
    byte attackRange = 1;
    byte speed = 6;
    byte accuracy = 100;
    byte attack = 0;
    byte defense = 0;
    byte frame = 3;
    /**
     * 1 confused, 2 focused, 3 defending, 4 poisoned, as set by confuse, focus, defend and
     * poisonAttack; nothing in this class counts actionTimer down.
     */
    byte action = 0;
    byte actionTimer = 0;
    int spriteIndex;

    /**
     * attackMod and defenseMod are percentages added on top of the stat; powerMod is a multiplier
     * in tenths.
     */
    byte attackMod = 0;
    byte defenseMod = 0;
    byte powerMod = 0;
    int hp = 10;

    static int barSpan;
    static int margin = 2;
    static int inset = 2;
    static int textColor;

    static int borderColor;
    static int panelColor;
    static int panelWidth;
    static int cardHeight;
    static int padding;
    static int panelHeight;

    static int panelX;
    static int panelY;

    /**
     * The bonuses and isPlayer must be set before configure runs, because configure applies the
     * bonuses and picks the sprite by side.
     */
    public Troop(byte unitType, int level, int col, int row, int accuracy) {
	this.unitType = unitType;
	this.layer = 20;
	this.unitName = Battle.unitTypes[unitType].name;
	this.attackMod = Battle.unitTypes[unitType].attackBonus;
	this.defenseMod = Battle.unitTypes[unitType].defenseBonus;
	this.powerMod = Battle.unitTypes[unitType].powerBonus;

	// 255 marks a player unit; an enemy keeps the value as its accuracy
	if(accuracy == 255) {
	    this.isPlayer = true;
	} else {
	    this.isPlayer = false;
	    this.accuracy = (byte) accuracy;
	}

	// the first ten unit types are officers with persistent level and experience
	if(unitType < 10) {
	    // -1 marks an officer without a stored level, so only the first construction stores the
	    // given level; later ones use the stored level and ignore the argument.
	    if(Battle.officers[unitType].level == -1) {
		Battle.officers[unitType].level = (byte) level;
	    }

	    this.exp = Battle.officers[unitType].exp;
	    // An officer's kind comes from its officers entry, not from the unit type.
	    configure(Battle.officers[unitType].kind, Battle.officers[unitType].level);
	} else {
	    configure(Battle.unitTypes[unitType].kind, level);
	}

	placeAt(col, row);
    }

    /**
     * With the animation frame not counted, the sprite index set in configure ranges from 0 to 56.
     */
    public static final void loadImages() {
	spriteSheet = ImageCache.loadImage("/char64color.png");
	spriteSheet.setFrameCount(58);
    }

    /**
     * Attack, defense, power, hp, classIndex and attackRange are reset at the start, so a second
     * call rebuilds those stats for the new level instead of adding to them.
     */
    public final void configure(byte unitKind, int unitLevel) {
	this.kind = unitKind;
	this.attack = this.defense = this.power = 20;
	this.hp = 100;
	this.classIndex = 0;
	this.attackRange = 1;
	this.level = (byte) unitLevel;
	int classUpgradeLevel = 2;

	// Level 1 keeps the base stats and class 0, and so does any kind outside 0 to 3, because the
	// switch has no default.
	if (unitLevel > 1) {
	    switch (this.kind) {
		case 0:
		    // Each level from 2 up to unitLevel adds the gains of the band that level falls in:
		    // 2..5 first class, 6..9 second, 10 and up third. The class, frame and ranges end as
		    // set by the last band reached. Kind 0 at level 3 ends with attack 22, defense 24 and
		    // hp 130.
		    for (classUpgradeLevel = 2; classUpgradeLevel <= unitLevel; classUpgradeLevel++) {
			if (classUpgradeLevel < 6) {
			    this.classIndex = 2;
			    this.attack++;
			    this.defense += 2;
			    this.hp += 15;
			    this.frame = 4;
			} else if (classUpgradeLevel < 10) {
			    this.classIndex = 6;
			    this.attack += 3;
			    this.defense += 4;
			    this.hp += 25;
			    this.frame = 4;
			} else {
			    this.classIndex = 10;
			    this.attack += 4;
			    this.defense += 5;
			    this.hp += 40;
			    this.frame = 5;
			}
		    }
		    break;

		case 1:
		    // Kind 1 at level 7 gets four first-band steps and two second-band steps: attack 36,
		    // defense 30, hp 188.
		    for (classUpgradeLevel = 2; classUpgradeLevel <= unitLevel; classUpgradeLevel++) {
			if (classUpgradeLevel < 6) {
			    this.classIndex = 1;
			    this.attack += 2;
			    this.defense += 1;
			    this.hp += 12;
			    this.frame = 5;
			} else if (classUpgradeLevel < 10) {
			    this.classIndex = 5;
			    this.attack += 4;
			    this.defense += 3;
			    this.hp += 20;
			    this.frame = 6;
			} else {
			    this.classIndex = 9;
			    this.attack += 5;
			    this.defense += 4;
			    this.hp += 32;
			    this.frame = 7;
			}
		    }
		    break;

		case 2:
		    // Kind 2 fights at range 2 from level 2 and at range 3 from level 10.
		    for (classUpgradeLevel = 2; classUpgradeLevel <= unitLevel; classUpgradeLevel++) {
			if (classUpgradeLevel < 6) {
			    this.classIndex = 3;
			    this.attack++;
			    this.defense++;
			    this.hp += 12;
			    this.frame = 4;
			    this.attackRange = 2;
			} else if (classUpgradeLevel < 10) {
			    this.classIndex = 7;
			    this.attack += 3;
			    this.defense += 2;
			    this.hp += 15;
			    this.frame = 4;
			    this.attackRange = 2;
			} else {
			    this.classIndex = 11;
			    this.attack += 4;
			    this.defense += 4;
			    this.hp += 25;
			    this.frame = 5;
			    this.attackRange = 3;
			}
		    }
		    break;

		case 3:
		    // Only kind 3 gains power and special ranges; the ranges are assigned rather than
		    // added, so the last band reached decides them.
		    for (classUpgradeLevel = 2; classUpgradeLevel <= unitLevel; classUpgradeLevel++) {
			if (classUpgradeLevel < 6) {
			    this.classIndex = 4;
			    this.attack++;
			    this.defense++;
			    this.power += 2;
			    this.hp += 10;
			    this.frame = 3;
			    this.healRange = 3;
			} else if (classUpgradeLevel < 10) {
			    this.classIndex = 8;
			    this.attack += 3;
			    this.defense += 2;
			    this.power += 4;
			    this.hp += 12;
			    this.frame = 4;
			    this.healRange = 4;
			    this.fireRange = 3;
			} else {
			    this.classIndex = 12;
			    this.attack += 4;
			    this.defense += 3;
			    this.power += 5;
			    this.hp += 15;
			    this.frame = 5;
			    this.healRange = 4;
			    this.fireRange = 4;
			    this.confuseRange = 3;
			}
		    }
	    }
	}

	// the first three unit types have fixed sprites; others pick by class, offset for enemy units
	this.spriteIndex = (this.unitType < 3) ? (52 + this.unitType * 2) : ((this.isPlayer ? 0 : 26) + this.classIndex * 2);

	// Integer percentages: attack 30 with attackMod 20 becomes 36. The byte cast keeps only the
	// low eight bits, so a result above 127 wraps.
	this.attack = (byte) (this.attack + this.attack * this.attackMod / 100);
	this.defense = (byte) (this.defense + this.defense * this.defenseMod / 100);
	// Unlike the other two, power has no base term: powerMod 10 keeps it, 15 turns 20 into 30, and
	// 0 makes it 0.
	this.power = (byte) (this.power * this.powerMod / 10);

	// Taken after every hp gain; the bonuses never touch hp, and hp is at least 100 here.
	this.maxHp = this.hp;
    }

    /**
     * Restores a fifth of maxHp, capped at maxHp: maxHp 150 gives 30 back.
     */
    public final void rest() {
	this.hp += this.maxHp / 5;
	if (this.hp > this.maxHp) {
	    this.hp = this.maxHp;
	}
    }

    public final int attack(Troop target) {
	// nextInt can be negative, so the remainder runs from -19 to 19 and the roll from 81 to 119
	// percent.
	int roll = GameState.random.nextInt() % 20 + 100;
	// Attack 30 against defense 40 with a roll of 100 gives 20. If defense is above twice attack
	// the result is negative, and the clamp below raises it to 1.
	int damage = (this.attack * 2 - target.defense) * roll / 100;
	if (this.isPlayer) {
	    // powerScale is read in tenths; at its default of 10 player damage is unchanged.
	    damage = damage * powerScale / 10;
	}

	int clamped = Math.max(1, damage);
	this.takeDamage(target, clamped);
	return clamped;
    }

    /**
     * Damage is halved before powerScale and the clamp, so a poison hit still does at least 1.
     */
    public final int poisonAttack(Troop target) {
	int roll = GameState.random.nextInt() % 20 + 100;
	int damage = (this.attack * 2 - target.defense) * roll / 100;
	// Poison does half damage in exchange for putting the target into action 4 for three timer
	// steps.
	damage /= 2;
	if (this.isPlayer) {
	    damage = damage * powerScale / 10;
	}

	int clamped = Math.max(1, damage);
	target.action = 4;
	target.actionTimer = 3;
	this.takeDamage(target, clamped);
	return clamped;
    }

    /**
     * Does no damage and calls no experience gain.
     */
    public final void confuse(Troop target) {
	target.action = 1;
	target.actionTimer = 2;
    }

    /**
     * Skips the target's defense, the roll and the minimum of 1: power 0 hits for 0, yet
     * takeDamage still awards experience.
     */
    public final int powerAttack(Troop target) {
	int damage = this.power;
	if (this.isPlayer) {
	    damage = damage * powerScale / 10;
	}

	this.takeDamage(target, damage);
	return damage;
    }

    /**
     * Enemy units never gain experience.
     */
    public final void gainExp(int amount) {
	if (this.isPlayer) {
	    int newExp = this.exp;
	    // kind 4 units above level 1 lose a level instead of gaining experience
	    if (this.kind == 4 && this.level != 1) {
		Battle.promotable = this;
		--this.level;
	    } else {
		newExp += amount;
		this.exp = (byte) newExp;
		// amount is at most 10 here, so newExp stays within a byte. Experience 95 plus 10 stores 5
		// and flags a level up; level itself is not raised here.
		if (newExp > 99) {
		    Battle.leveledUp = this;
		    this.exp = (byte) (newExp % 100);
		    if (this.kind == 4) {
			Battle.promotable = this;
		    }
		}

	    }
	}
    }

    public final void defend() {
	this.action = 3;
	this.actionTimer = 3;
	// The boost multiplies the current defense, so defending again compounds it up to 127, the
	// most a byte holds; nothing shown here restores the old value.
	this.defense = (byte) Math.min(127, this.defense * 13 / 10);
    }

    public final void focus() {
	this.action = 2;
	this.actionTimer = 3;
	this.frame += 1;
	// Focus trades defense for attack: attack 30 becomes 36 (127 at most) and defense 30 becomes 27.
	this.attack = (byte) Math.min(127, this.attack * 12 / 10);
	this.defense = (byte) (this.defense * 9 / 10);
    }

    public final int healAlly(Troop target) {
	int amount = Math.min(this.level - 2, 10) * 4 + 20;
	this.heal(target, amount);
	return amount;
    }

    /**
     * Experience goes to the actor: 10 when the target drops to 0 hp, 2 otherwise. Battle.defeated
     * is set before onUnitDefeated is called.
     */
    private void takeDamage(Troop target, int amount) {
	target.hp = target.hp - amount;
	if (target.hp <= 0) {
	    target.hp = 0;
	    Battle.defeated = target;
	    Battle.onUnitDefeated(target);
	    this.gainExp(10);
	} else {
	    this.gainExp(2);
	}

    }

    /**
     * amount is a percentage of the target's maxHp. A level 5 healer gives 32 percent, which is 48
     * hp at maxHp 150. Level 1 gives 16 percent, and level 12 or higher is capped at 60 percent.
     */
    private void heal(Troop target, int amount) {
	target.hp += target.maxHp * amount / 100;
	target.hp = Math.min(target.hp, target.maxHp);
	this.gainExp(3);
    }

    public final void drawSprite(Graphics g) {
	GameState.scene.locate(this.col, this.row);
	GameState.map.apply(g);
	g.translate(this.x + GameState.scene.offset, this.y + GameState.scene.offset);
	// Every troop adds the same shared animation frame, so all units animate in step.
	spriteSheet.drawFrame(g, this.spriteIndex + Battle.animation.currentFrame);
	if (this.action == 1) {
	    Options.icons.drawFrame(g, 14);
	} else if (this.action == 4) {
	    Options.icons.drawFrame(g, 13);
	} else if (this.action == 2) {
	    Options.icons.drawFrame(g, 15);
	} else if (this.action == 3) {
	    Options.icons.drawFrame(g, 16);
	}
	// Drawn after the action icon, so it sits on top of it.
	if(this.done) {
	    Options.icons.drawFrame(g, 2);
	}

    }

    /**
     * Draws a small card with the name, an hp bar and an experience bar.
     */
    public final void drawStatus(Graphics g) {
	Screen.reset(g);
	// move the card to the bottom when the cursor is near the top of the view
	int cardY = (Game.cursor.row - GameState.map.top < 3) ? Screen.height - margin - inset - cardHeight : 0;
	// the cells under the card are repainted next frame, so the card leaves no trail when it moves
	int cardRow = cardY / GameState.scene.tileSize;
	// The repainted area is four columns by three rows, starting at the map's left edge.
	GameState.scene.invalidate(GameState.map.left, GameState.map.top + cardRow, GameState.map.left + 4, GameState.map.top + cardRow + 3);
	g.translate(0, cardY);

	g.setColor(panelColor);
	g.fillRoundRect(margin, margin, barSpan, cardHeight, 6, 6);

	g.setColor(borderColor);
	g.setStrokeStyle(Graphics.SOLID);
	g.drawRoundRect(margin, margin, barSpan, cardHeight, 6, 6);

	g.translate(margin + inset, 0);
	g.translate(0, margin + inset);

	g.setColor(textColor);
	g.setFont(GameState.font);
	g.drawString(unitName, 0, 0, Graphics.LEFT | Graphics.TOP);

	g.translate(0, GameState.fontHeight + inset);
	// hp 50 of 100 on the 81 pixel bar fills 40 pixels; maxHp is never zero after configure.
	hpFillWidth = hp * (barSpan - inset * 2) / maxHp;

	g.setColor(hpBarBackground);
	g.fillRoundRect(0, 0, barSpan - inset * 2, 4, 2, 2);
	g.setColor(hpBarColor);
	g.fillRoundRect(0, 0, hpFillWidth, 4, 2, 2);

	// The highlight runs from 1 to width minus 2, so it is skipped for bars too short to hold it.
	if (hpFillWidth > 2) {
	    g.setColor(hpBarHighlight);
	    g.drawLine(1, 0, hpFillWidth - 2, 0);
	}

	g.translate(0, inset + 4);

	// Experience stays between 0 and 99, so the fill never exceeds the bar.
	expBarWidth = exp * (barSpan - inset * 2) / 100;
	g.setColor(expBarBackground);
	g.fillRoundRect(0, 0, barSpan - inset * 2, 4, 2, 2);

	g.setColor(expBarColor);
	g.fillRoundRect(0, 0, expBarWidth, 4, 2, 2);

	if (expBarWidth > 2) {
	    g.setColor(expBarHighlight);
	    g.drawLine(1, 0, expBarWidth - 2, 0);
	}
    }

    /**
     * Shows a centred panel with eight lines. After the name, each label is right-aligned and each
     * value left-aligned against the same x, 35 pixels in.
     */
    public final void drawDetails(Graphics g) {
	Screen.reset(g);

	g.setColor(panelColor);
	g.fillRoundRect(panelX, panelY, panelWidth, panelHeight, 6, 6);

	g.setColor(borderColor);
	g.setStrokeStyle(Graphics.SOLID);
	g.drawRoundRect(panelX, panelY, panelWidth, panelHeight, 6, 6);

	g.translate(panelX + padding * 2, 0);

	g.translate(0, panelY + padding);

	g.setColor(textColor);
	g.setFont(GameState.font);
	g.drawString(unitName, 0, 0, Graphics.LEFT | Graphics.TOP);

	g.translate(35, GameState.fontHeight + padding);

	g.setColor(textColor);
	g.setFont(GameState.font);
	g.drawString("Class :  ", 0, 0, Graphics.RIGHT | Graphics.TOP);
	g.drawString(classNames[classIndex], 0, 0, Graphics.LEFT | Graphics.TOP);

	g.translate(0, GameState.fontHeight + padding);

	g.setColor(textColor);
	g.setFont(GameState.font);
	g.drawString("Lvl :  ", 0, 0, Graphics.RIGHT | Graphics.TOP);
	g.drawString(String.valueOf(level), 0, 0, Graphics.LEFT | Graphics.TOP);

	g.translate(0, GameState.fontHeight + padding);

	g.setColor(textColor);
	g.setFont(GameState.font);
	g.drawString("HP :  ", 0, 0, Graphics.RIGHT | Graphics.TOP);
	g.drawString(String.valueOf(hp) + " / " + maxHp, 0, 0, Graphics.LEFT | Graphics.TOP);

	g.translate(0, GameState.fontHeight + padding);

	g.setColor(textColor);
	g.setFont(GameState.font);
	g.drawString("Atk :  ", 0, 0, Graphics.RIGHT | Graphics.TOP);
	g.drawString(String.valueOf(attack), 0, 0, Graphics.LEFT | Graphics.TOP);

	g.translate(0, GameState.fontHeight + padding);

	g.setColor(textColor);
	g.setFont(GameState.font);
	g.drawString("Def :  ", 0, 0, Graphics.RIGHT | Graphics.TOP);
	g.drawString(String.valueOf(defense), 0, 0, Graphics.LEFT | Graphics.TOP);

	g.translate(0, GameState.fontHeight + padding);

	g.setColor(textColor);
	g.setFont(GameState.font);
	g.drawString("Pow :  ", 0, 0, Graphics.RIGHT | Graphics.TOP);
	g.drawString(String.valueOf(power), 0, 0, Graphics.LEFT | Graphics.TOP);

	g.translate(0, GameState.fontHeight + padding);

	g.setColor(textColor);
	g.setFont(GameState.font);
	g.drawString("Exp :  ", 0, 0, Graphics.RIGHT | Graphics.TOP);
	g.drawString(String.valueOf(exp) + " / 100", 0, 0, Graphics.LEFT | Graphics.TOP);

	g.translate(0, GameState.fontHeight + padding);
    }

    public void update() {
	// Only animates; everything else changes through the action methods.
	this.animate();
    }

    static{
	borderColor = -5849664;
	panelColor = -1839634;
	barSpan = 85;
	margin = 2;
	inset = 2;
	textColor = -12303292;
	hpFillWidth = 0;
	hpBarBackground = -12303292;
	hpBarColor = -3144957;
	hpBarHighlight = -1806738;
	expBarWidth = 0;
	expBarBackground = -12303292;
	expBarColor = -468925;
	expBarHighlight = -137082;
	// The card fits two 4 pixel bars with their gaps, one text line and the outer inset: a font
	// height of 12 gives 28.
	cardHeight = (inset + 4) * 2 + GameState.fontHeight + inset * 2;
	panelWidth = 110;
	padding = 2;
	// Sized for exactly eight lines: the name plus seven stats.
	panelHeight = (GameState.fontHeight + padding) * 8 + padding * 2;
	panelX = (Screen.width - panelWidth) / 2;
	panelY = (Screen.height - panelHeight) / 2;
    }
}
