/*
 * A Canvas that draws every screen of the game from the state of the shared RenvetixMain object,
 * turns key and pointer events into flags on a KeyState, and loads and drops the images each
 * screen needs. paint switches on game.state and times its animations with game.stateTicks. The
 * race screens go through drawTrack, which scrolls the tile layer to the player's ship and then
 * draws pickups, cars, effects, missiles and the HUD, in that order. Almost every sprite is cut
 * from a sheet by setting a clip rectangle and drawing the whole sheet shifted so that the wanted
 * cell falls inside it. The load methods set image fields and the unload methods null them, with
 * System.gc calls around each, so a state's images must be loaded before that state is painted.
 */
package Renvetix;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen extends Canvas
{
	/**
	 * Static, so every instance shares the last midlet passed to a constructor; paint and
	 * drawTrack read all game state through it.
	 */
	static RenvetixMain game;

	public static final int SPECIAL_KEY = 4;

	/**
	 * Both fields get the same small proportional font; titleFont is used for headings and labels,
	 * and textFont for body text in the credits, ending and help screens.
	 */
	Font titleFont, textFont;
	public KeyState input;

	Random random;

	/**
	 * Each image stays null until its load method succeeds and goes back to null in its unload
	 * method, except shipsImage and shadowImage, which are loaded once in the constructor and
	 * never dropped.
	 */
	Image tilesImage, extraImage, shadowImage, logoImage, shipsImage, miscImage = null, selectImage, loadingImage, introImage, resultsImage, gameOverImage, coursesImage, endingImage;
	public TileMap tileLayer;

	/**
	 * All clipping and filling uses this fixed 116x126 area, while centred text uses getWidth()/2,
	 * so the two agree only when the canvas is 116 pixels wide.
	 */
	public int screenWidth = 116;
	public int screenHeight = 126;

	/**
	 * These offsets place the 96x65 artwork in the middle of the screen area.
	 */
	public int offsetX, offsetY;

	public int counter, scoreValue, creditCount;

	public GameScreen(RenvetixMain gameMidlet)
	{
		game = gameMidlet;
		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		screenWidth = 116;
		screenHeight = 126;
		// With 116x126 this gives offsetX = (116-96)/2 = 10 and offsetY = (126-65)/2 = 30.
		offsetX = (screenWidth - 96) / 2;
		offsetY = (screenHeight - 65) / 2;

		// An IOException is swallowed and leaves the field null; if Ships.png fails, Shadow.png is
		// never tried.
		try
		{
			shipsImage = Image.createImage("/Ships.png");
			shadowImage = Image.createImage("/Shadow.png");
		}
		catch (IOException e)
		{}

		// hasLogo reports false until loadLogo succeeds.
		logoImage = null;

		input = new KeyState();
	}

	/**
	 * Maps the key's game action to exactly one flag; a key with no matching action leaves only
	 * what clear() set.
	 */
	public void keyPressed(int keyCode)
	{
		// Clearing first means a new press replaces the previous one rather than adding to it, so
		// holding UP and then pressing FIRE leaves only start set.
		input.clear();

		switch (this.getGameAction(keyCode))
		{
			case Canvas.UP:
				input.up = true;
				break;
			case Canvas.LEFT:
				input.left = true;
				break;
			case Canvas.RIGHT:
				input.right = true;
				break;
			case Canvas.DOWN:
				input.down = true;
				break;
			case Canvas.FIRE:
				input.start = true;
				break;
			case Canvas.GAME_A:
				input.pause = true;
				break;
			case Canvas.GAME_B:
				input.select = true;
				break;
		}

		// fire is derived from the action flags, and anyKey is set by any direction or action. Both
		// must be recomputed after the switch, because clear() resets them.
		input.fire = input.start || input.pause || input.select || input.menu;
		input.anyKey = input.up || input.down || input.left || input.right || input.fire;
	}

	/**
	 * Any release clears every flag, even while another key is still held down.
	 */
	public void keyReleased(int keyCode)
	{
		input.clear();
	}

	/**
	 * A touch anywhere acts as a start press; anyKey is not recomputed here, unlike in keyPressed.
	 */
	public void pointerPressed(int x, int y)
	{
		input.clear();

		input.start = true;

		input.fire = input.start || input.pause || input.select || input.menu;
	}

	/**
	 * States without a case here fall through to the default and draw nothing.
	 */
	public void paint(Graphics g)
	{
		// Nothing is drawn until game.stateTicks exceeds 1, so a freshly entered state shows the
		// previous frame for its first tick.
		if (game.stateTicks > 1)
		{
			switch (game.state)
			{
				// Loading screen
				case RenvetixMain.STATE_START_RACE:
				// STATE_START_RACE and STATE_TITLE both show the loading picture on black, clipped
				// to the 96x65 art area.
				case RenvetixMain.STATE_TITLE:
					fillScreen(g, 0, 0, 0);
					g.setClip(offsetX, offsetY, 96, 65);
					g.drawImage(loadingImage, offsetX, offsetY, 20);
					break;
				// Countdown before the race
				case RenvetixMain.STATE_COUNTDOWN:
					drawTrack(g, game.race);
					// The countdown digit appears only from tick 60: label 3 for ticks 60 to 89,
					// label 2 for 90 to 119 and label 1 from 120. At tick 95, for example, label 2
					// is drawn.
					if (game.stateTicks >= 120)
						drawMenuLabel(g, 1);
					else if (game.stateTicks >= 90)
						drawMenuLabel(g, 2);
					else if (game.stateTicks >= 60)
						drawMenuLabel(g, 3);
					break;
				// Race
				case RenvetixMain.STATE_RACE:
					drawTrack(g, game.race);
					// The label is drawn twice, first black one pixel left and one down and then
					// yellow, which gives it a drop shadow.
					if (game.race.timer > 0)
					{
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setFont(titleFont);
						g.setColor(0, 0, 0);
						g.drawString(game.race.label, getWidth() / 2 - 1, screenHeight - 16, Graphics.TOP | Graphics.HCENTER);
						g.setColor(255, 252, 17);
						g.drawString(game.race.label, getWidth() / 2, screenHeight - 17, Graphics.TOP | Graphics.HCENTER);
					}

					if (game.mode == 1)
					{
						// stateTicks/8 % 2 keeps the prompt visible for 8 ticks and hidden for the
						// next 8.
						if (game.stateTicks / 8 % 2 == 0)
						{
							g.setClip(0, 0, screenWidth, screenHeight);
							g.setColor(255, 255, 255);
							g.setFont(titleFont);
							g.drawString("Pree one Button", getWidth() / 2, screenHeight - 27, Graphics.TOP | Graphics.HCENTER);
						}
					}

					// Label 0 is shown over the first 30 ticks of the race.
					if (game.stateTicks < 30)
						drawMenuLabel(g, 0);

					// The warning label blinks only while energy is from 1 to 98; it is visible
					// while stateTicks>>2 is even, so it switches every 4 ticks.
					if (game.race.ghosts[0].energy < 99 && game.race.ghosts[0].energy > 0)
						if ((game.stateTicks >> 2) % 2 == 0)
							drawMenuLabel(g, 4);
					break;
				// Main menu
				case RenvetixMain.STATE_MENU:
					fillScreen(g, 0, 0, 0);

					// Only the top 32 rows of the logo area are shown, with the logo moved up 18
					// pixels.
					g.setClip(offsetX, offsetY, screenWidth, 32);
					g.drawImage(logoImage, offsetX, offsetY - 18, 20);

					g.setColor(209, 237, 20);
					g.setFont(titleFont);
					// The five items are 16 pixels apart, and the selected one lands on the arrow
					// row at screenHeight-20 = 106. If the first item would sit above row 50 it is
					// moved down 80 pixels (5 items by 16), and each later item past row 136 wraps
					// up by 80. With menuIndex 4 and no scroll: 106-64 = 42 < 50, so Arcade goes
					// to 122, Practice to 138-80 = 58, Start to 74, Credits to 90 and Exit to 106.
					int textOffset = screenHeight - 20 - game.menuIndex * 16 - game.scrollOffset;
					if (textOffset < screenHeight - 20 - 56)
					{
						textOffset += 16 * 5;
					}
					// The sine is shifted right 9 bits to give a small horizontal bounce for the
					// arrows; game.stateTicks<<4 sets how fast it cycles.
					int bounce = Trig.sin(game.stateTicks << 4) >> 9;

					// Clipping to the lower half hides wrapped items that fall outside the list
					// area.
					g.setClip(0, screenHeight / 2, screenWidth, screenHeight / 2);
					g.drawString("Arcade", getWidth() / 2, textOffset, Graphics.TOP | Graphics.HCENTER);
					textOffset += 16;
					if (textOffset > screenHeight + 10)
						textOffset -= 16 * 5;
					g.drawString("Practice", getWidth() / 2, textOffset, Graphics.TOP | Graphics.HCENTER);
					textOffset += 16;
					if (textOffset > screenHeight + 10)
						textOffset -= 16 * 5;
					g.drawString("Start", getWidth() / 2, textOffset, Graphics.TOP | Graphics.HCENTER);
					textOffset += 16;
					if (textOffset > screenHeight + 10)
						textOffset -= 16 * 5;
					g.drawString("Credits", getWidth() / 2, textOffset, Graphics.TOP | Graphics.HCENTER);
					textOffset += 16;
					if (textOffset > screenHeight + 10)
						textOffset -= 16 * 5;
					g.drawString("Exit", getWidth() / 2, textOffset, Graphics.TOP | Graphics.HCENTER);
					g.setColor(255, 164, 0);
					g.drawString(">", 7 + bounce, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
					g.drawString("<", screenWidth - 12 - bounce, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
					break;
				// Ship selection
				case RenvetixMain.STATE_SHIP_SELECT:
					fillScreen(g, 209, 237, 20);

					g.setClip(offsetX, offsetY, 95, 64);
					g.drawImage(selectImage, offsetX, offsetY, 20);

					int cx, cy;
					// Ships 0 to 3 are taken from the top row of the select sheet starting at
					// x=62, and ships 4 and up from the row at y=64 starting at x=2, with
					// portraits 33 pixels apart.
					if (game.ship < 4)
					{
						// Example: ship 5 takes the portrait at cx = 2+33 = 35, cy = 64.
						cx = 62 + 33 * game.ship;
						cy = 6;
					}
					else
					{
						cx = 2 + 33 * (game.ship - 4);
						cy = 64;
					}
					// The 32x57 clip sits at art position (62,6), and the sheet is shifted so that
					// its point (cx,cy) lands there.
					g.setClip(offsetX + 62, offsetY + 6, 32, 57);
					g.drawImage(selectImage, offsetX + 62 - cx, offsetY + 6 - cy, 20);

					// Draw stats labels
					g.setClip(offsetX + 42, offsetY + 20 + 2, 5, 34);
					// Each 5-pixel column shows a bar cut from the sheet at source x
					// 168+6*(4-stat) and source y 64. A stat of 4 reads from x 168 and a stat of 2
					// from x 180.
					g.drawImage(selectImage, offsetX + 42 - 168 - 6 * (4-Car.MAX_SPEEDS[game.ship]), offsetY + 20 - 62, 20);
					g.setClip(offsetX + 48, offsetY + 20 + 2, 5, 34);
					g.drawImage(selectImage, offsetX + 48 - 168 - 6 * (4-Car.TURN_RATES[game.ship]), offsetY + 20 - 62, 20);
					g.setClip(offsetX + 54, offsetY + 20 + 2, 5, 34);
					g.drawImage(selectImage, offsetX + 54 - 168 - 6 * (4-Car.COLLISION_DAMAGE[game.ship]), offsetY + 20 - 62, 20);

					// The nine ships are laid out 3 by 3 on a 10-pixel grid from art position
					// (7,24); ship 4, for example, sits at (17,34). In shipsImage the ship index
					// picks the 8-pixel column and the frame picks the 8-pixel row. The selected
					// ship cycles through 8 frames, each held for 10 ticks, and the rest show
					// frame 2.
					for (int i = 0; i < 9; i++)
					{
						int frame;
						if (game.ship == i)
							frame = game.stateTicks / 10 % 8;
						else
							frame = 2;
						int csx, csy;
						csx = 7 + (i % 3) * 10;
						csy = 24 + (i / 3) * 10;
						g.setClip(offsetX + csx, offsetY + csy, 8, 8);
						g.drawImage(shipsImage, offsetX + csx - i * 8, offsetY + csy - frame * 8, 20);
					}
					break;
				// Pause menu
				case RenvetixMain.STATE_PAUSE_MENU:
					drawTrack(g, game.race);
					g.setColor(0, 0, 0);

					// Black is filled through a 40-pixel-high clip centred vertically, then the
					// clip is narrowed by 3 pixels on each side so menu text stops inside the box.
					g.setClip(3, 5 + (screenHeight - 40) / 2, screenWidth - 6, 40);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setClip(6, 8 + (screenHeight - 40) / 2, screenWidth - 12, 34);

					g.setColor(209, 237, 20);
					g.setFont(titleFont);
					// The selected item is placed at screenHeight/2 = 63, the row where the arrows
					// are drawn.
					int textOffset2 = screenHeight / 2 - game.menuIndex * 16 - game.scrollOffset;
					if (textOffset2 < screenHeight / 2 - 32)
						textOffset2 += 16 * 5;
					int bounce2 = Trig.sin(game.stateTicks << 4) >> 9;
					g.drawString("Continue", getWidth() / 2, textOffset2, Graphics.TOP | Graphics.HCENTER);
					textOffset2 += 16;
					if (textOffset2 > screenHeight / 2 + 40)
						textOffset2 -= 16 * 5;
					g.drawString("Start", getWidth() / 2, textOffset2, Graphics.TOP | Graphics.HCENTER);
					textOffset2 += 16;
					if (textOffset2 > screenHeight / 2 + 40)
						textOffset2 -= 16 * 5;
					g.drawString("Abort", getWidth() / 2, textOffset2, Graphics.TOP | Graphics.HCENTER);
					g.setColor(255, 164, 0);
					g.drawString(">", 7 + bounce2, screenHeight / 2, Graphics.TOP | Graphics.LEFT);
					g.drawString("<", screenWidth - 12 - bounce2, screenHeight / 2, Graphics.TOP | Graphics.LEFT);
					break;
				// Intro animation
				case RenvetixMain.STATE_INTRO:
					fillScreen(g, 0, 0, 0);

					g.setClip(offsetX, offsetY, 96, 65);
					// introImage stacks 65-pixel panels; a y offset of 0, -65 or -130 picks the
					// panel. The tick windows switch between them: the first panel appears briefly
					// at 44 to 48 and 66 to 70, and the third from 110 to 175.
					if (game.stateTicks < 44)
						g.drawImage(introImage, offsetX, offsetY-65, 20);
					if (game.stateTicks >= 44 && game.stateTicks < 49)
						g.drawImage(introImage, offsetX, offsetY, 20);
					if (game.stateTicks >= 49 && game.stateTicks < 66)
						g.drawImage(introImage, offsetX, offsetY-65, 20);
					if (game.stateTicks >= 66 && game.stateTicks < 71)
						g.drawImage(introImage, offsetX, offsetY, 20);
					if (game.stateTicks >= 71 && game.stateTicks < 110)
						g.drawImage(introImage, offsetX, offsetY-65, 20);
					if (game.stateTicks >= 110 && game.stateTicks < 176)
						g.drawImage(introImage, offsetX, offsetY-65-65, 20);
					// From tick 176 the second column (x offset -96) scrolls down one pixel per
					// tick, from offsetY-185 to offsetY+14 at tick 375, and it is held at
					// offsetY+15 until tick 417.
					if (game.stateTicks >= 176 && game.stateTicks < 376)
						g.drawImage(introImage, offsetX-96, offsetY-185+(game.stateTicks-176), 20);
					if (game.stateTicks >= 376 && game.stateTicks < 418)
						g.drawImage(introImage, offsetX-96, offsetY-185+200, 20);
					if (game.stateTicks >= 418 && game.stateTicks < 462)
					{
						// For ticks 418 to 461 the logo shows on even ticks and a white fill on
						// odd ticks; the logo then slides up one pixel per tick until tick 479.
						// After that only the black fill is drawn.
						if (game.stateTicks % 2 == 0)
							g.drawImage(logoImage, offsetX, offsetY, 20);
						else
							fillScreen(g, 255, 255, 255);
					}
					if (game.stateTicks >= 462 && game.stateTicks < 480)
						g.drawImage(logoImage, offsetX, offsetY-(game.stateTicks-462), 20);
					break;
				// Race finished
				case RenvetixMain.STATE_RESULT:
					drawTrack(g, game.race);
					g.setClip(0, 0, screenWidth, screenHeight);
					g.setColor(0, 0, 0);
					g.setFont(titleFont);
					// A player energy of exactly 0 picks the destroyed message; any other value
					// shows the goal message.
					if (game.race.ghosts[0].energy == 0)
						g.drawString("Destroyed!!!", getWidth() / 2, screenHeight-17, Graphics.TOP | Graphics.HCENTER);
					else
						g.drawString("Goal!", getWidth() / 2, screenHeight-17, Graphics.TOP | Graphics.HCENTER);
					break;
				// Race results
				case RenvetixMain.STATE_RACE_RESULTS:
					fillScreen(g, 0, 0, 0);

					g.setClip(offsetX+1, offsetY+3, 45, 62);
					g.drawImage(resultsImage, offsetX+1, offsetY+3, 20);

					// The same portrait selection as the ship-select screen, drawn through a
					// narrower 27x42 clip.
					if (game.ship < 4)
					{
						cx = 62 + 33 * game.ship;
						cy = 6;
					}
					else
					{
						cx = 2 + 33 * (game.ship - 4);
						cy = 64;
					}
					g.setClip(offsetX + 60, offsetY + 17, 27, 42);
					g.drawImage(selectImage, offsetX + 58 - cx, offsetY + 6 + 4 - cy, 20);

					drawPositionBadge(g, offsetX+27, offsetY+25, game.position);

					g.setColor(255, 255, 255);
					g.setClip(0, 0, screenWidth, screenHeight);
					g.setFont(titleFont);
					// The last race time is formatted by RenvetixMain.formatTime and drawn to the
					// right of the badge.
					g.drawString(RenvetixMain.formatTime(game.lastTime), offsetX+50, offsetY+5, Graphics.TOP | Graphics.LEFT);
					break;
				case RenvetixMain.STATE_DESTROYED:
					// Only the text is drawn here; no fill or track redraw comes before it.
					g.setClip(0, 0, screenWidth, screenHeight);
					g.setColor(241, 96, 34);
					g.setFont(titleFont);
					g.drawString("Destroyed!!!", getWidth() / 2, screenHeight - 17, Graphics.TOP | Graphics.HCENTER);
					break;
				// Continue countdown
				case RenvetixMain.STATE_CONTINUE:
					fillScreen(g, 0, 199, 255);

					g.setFont(titleFont);
					g.setColor(0, 63, 163);
					g.setClip(0, 0, screenWidth, screenHeight);
					g.drawString("CONTINUE", getWidth() / 2, 7, Graphics.TOP | Graphics.HCENTER);
					// "Credits" is joined to the count with no space between them.
					g.drawString("Credits" + game.remaining, getWidth() / 2, screenHeight-13, Graphics.TOP | Graphics.HCENTER);
					// Counts down from 9, one step every 33 ticks. Once game.stateTicks reaches 330 the
					// value falls below 1, and drawPositionBadge then has no entry for it.
					drawPositionBadge(g, screenWidth / 2, (screenHeight - 12) / 2 - 3, 9-game.stateTicks / 33);
					break;
				case RenvetixMain.STATE_GAME_OVER:
					fillScreen(g, 0, 0, 0);
					g.setClip(offsetX, offsetY, 96, 65);
					g.drawImage(gameOverImage, offsetX, offsetY, 20);
					break;
				// Course selection
				case RenvetixMain.STATE_COURSE_SELECT:
					fillScreen(g, 221, 238, 17);

					// The 96x5 header strip is drawn at screen (0,0), without the art offsets.
					g.setClip(0, 0, 96, 5);
					g.drawImage(coursesImage, 0, 0, 20);

					int viewX, viewY, viewWidth, viewHeight;
					// level % 6 selects one of six preview rectangles in coursesImage, so levels 6
					// and up reuse those previews. A negative level gives a negative remainder and
					// reaches the default case, whose zero-size clip draws nothing.
					switch (game.level % 6)
					{
						case 0:
							viewX = 0;
							viewY = 15;
							viewWidth = 64;
							viewHeight = 46;
							break;
						case 1:
							viewX = 1;
							viewY = 62;
							viewWidth = 80;
							viewHeight = 40;
							break;
						case 2:
							viewX = 66;
							viewY = 21;
							viewWidth = 80;
							viewHeight = 40;
							break;
						case 3:
							viewX = 147;
							viewY = 15;
							viewWidth = 46;
							viewHeight = 46;
							break;
						case 4:
							viewX = 82;
							viewY = 62;
							viewWidth = 41;
							viewHeight = 46;
							break;
						case 5:
							viewX = 124;
							viewY = 62;
							viewWidth = 58;
							viewHeight = 46;
							break;
						default:
							viewX = 0;
							viewY = 0;
							viewWidth = 0;
							viewHeight = 0;
							break;
					}

					// The preview is centred in the 96x65 area; case 3 (46x46), for example, gives
					// offsets 25 and 9.
					int viewOffsetX = (96 - viewWidth) / 2;
					int viewOffsetY = (65 - viewHeight) / 2;
					g.setClip(offsetX + viewOffsetX, offsetY + viewOffsetY, viewWidth, viewHeight);
					g.drawImage(coursesImage, offsetX + viewOffsetX - viewX, offsetY + viewOffsetY - viewY, 20);

					// The left arrow sways with the sine value. It uses the 7x7 cell at source x 2
					// when level > 0 and the cell at x 19 when level is 0.
					int lx = Trig.sin(game.stateTicks << 4) >> 9;
					g.setClip(offsetX + 5 + lx, screenHeight - 8, 7, 7);
					if (game.level > 0)
						g.drawImage(coursesImage, offsetX + 5 + lx - 2, screenHeight - 8 - 7, 20);
					else
						g.drawImage(coursesImage, offsetX + 5 + lx - 19, screenHeight - 8 - 7, 20);
					// The right arrow mirrors the sway from x 83. It uses source x 9 while level
					// is below maxLevel and x 27 otherwise.
					lx = 83 - (Trig.sin(game.stateTicks << 4) >> 9);
					g.setClip(offsetX + lx, screenHeight - 8, 7, 7);
					if (game.level < game.maxLevel)
						g.drawImage(coursesImage, offsetX + lx - 9, screenHeight - 8 - 7, 20);
					else
						g.drawImage(coursesImage, offsetX + lx - 27, screenHeight - 8 - 7, 20);

					// A 19x5 label cut from source (36,8) is followed by three 3x5 digit cells
					// from the row at source y 8.
					g.setClip(offsetX + 31, screenHeight - 8, 19, 5);
					g.drawImage(coursesImage, offsetX + 31 - 36, screenHeight - 8 - 8, 20);

					g.setClip(offsetX + 54, screenHeight - 8, 3, 5);
					g.drawImage(coursesImage, offsetX + 54 - 94, screenHeight - 8 - 8, 20);

					g.setClip(offsetX + 58, screenHeight - 8, 3, 5);
					// The middle cell reads source x 94 when level+1 is below 10 and x 58
					// otherwise. The last cell reads 58+4*(level%10); level 3, for example, reads
					// x 70.
					if (game.level + 1 < 10)
						g.drawImage(coursesImage, offsetX + 58 - 94, screenHeight - 8 - 8, 20);
					else
						g.drawImage(coursesImage, offsetX + 58 - 58, screenHeight - 8 - 8, 20);

					g.setClip(offsetX + 62, screenHeight - 8, 3, 5);
					g.drawImage(coursesImage, offsetX + 62 - (58 + 4 * (game.level % 10)), screenHeight - 8 - 8, 20);

					// Levels 6 and up share their previews with levels 0 to 5, so a star marks the
					// repeated set.
					if (game.level >= 6)
					{
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(0, 0, 0);
						g.setFont(titleFont);
						g.drawString("*", screenWidth-8, offsetY+10, Graphics.TOP | Graphics.LEFT);
					}
					break;
				// Records list
				case RenvetixMain.STATE_RECORDS:
					fillScreen(g, 0, 0, 0);
					for (int i = 0; i < RenvetixMain.SLOT_COUNT; i++)
					{
						g.setClip(0, 0, screenWidth, screenHeight);

						// Each entry starts below the screen, 30 pixels after the one before, and
						// rises one pixel per tick. It is drawn only while its top is between -25
						// and screenHeight. Slot 0 is at y 131 on tick 0 and at 121 on tick 10.
						int textOffsetY = screenHeight + 5 + i * 30 - game.stateTicks;
						if (textOffsetY > -25 && textOffsetY < screenHeight)
						{
							g.setColor(209, 237, 20);
							// Slot numbers are padded to three digits: "S00" for 1 to 9 and "S0"
							// for 10 and up.
							if (i + 1 < 10)
								g.drawString("S00" + (i + 1) + " - " + game.names[i], 2, textOffsetY, Graphics.TOP | Graphics.LEFT);
							else
								g.drawString("S0" + (i + 1) + " - " + game.names[i], 2, textOffsetY, Graphics.TOP | Graphics.LEFT);
							g.drawString("....." + RenvetixMain.formatTime(game.bestTimes[i]), screenWidth - 66, textOffsetY + 10, Graphics.TOP | Graphics.LEFT);
							g.setColor(182, 203, 221);
							// A 10x10 light box frames an 8x8 ship taken from column
							// recordShips[i], row 0, of shipsImage.
							g.fillRect(screenWidth - 77, textOffsetY + 13, 10, 10);
							g.setClip(screenWidth - 76, textOffsetY + 14, 8, 8);
							g.drawImage(shipsImage, screenWidth - 76 - 8*game.recordShips[i], textOffsetY + 14, 20);
						}
					}

					// The header bar is drawn after the list so that scrolling entries pass under
					// it.
					g.setClip(0, 0, screenWidth, screenHeight);
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, screenWidth, 20);
					g.setColor(255, 164, 0);
					g.setFont(titleFont);
					g.drawString("Récords", getWidth() / 2, 5, Graphics.TOP | Graphics.HCENTER);
					break;
				// Scrolling credits
				case RenvetixMain.STATE_CREDITS:
					fillScreen(g, 0, 0, 0);

					g.setClip(0, 0, screenWidth, screenHeight);
					g.setColor(255, 255, 255);
					g.setFont(titleFont);
					// Every line is placed at a fixed distance below creditsOffset, which falls
					// one pixel per tick, so the whole block scrolls up together.
					int creditsOffset = screenHeight + 20 - game.stateTicks;
					g.drawString("Renvetix", getWidth() / 2, creditsOffset, Graphics.TOP | Graphics.HCENTER);
					g.setColor(255, 164, 0);
					g.drawString("Programming", getWidth() / 2, creditsOffset + 30, Graphics.TOP | Graphics.HCENTER);
					g.drawString("Graphs", getWidth() / 2, creditsOffset + 70, Graphics.TOP | Graphics.HCENTER);
					g.drawString("Example Games 2003", getWidth() / 2, creditsOffset + 110, Graphics.TOP | Graphics.HCENTER);
					g.setFont(textFont);
					g.setColor(209, 237, 20);
					g.drawString("Sam Porter", getWidth() / 2, creditsOffset + 45, Graphics.TOP | Graphics.HCENTER);
					g.drawString("Lena Vidal", getWidth() / 2, creditsOffset + 85, Graphics.TOP | Graphics.HCENTER);
					g.drawString("www.games.example", getWidth() / 2, creditsOffset + 140, Graphics.TOP | Graphics.HCENTER);
					g.drawString("Thanks for playing!", getWidth() / 2, creditsOffset + 170, Graphics.TOP | Graphics.HCENTER);
					break;
				// Ending
				case RenvetixMain.STATE_ENDING:
					if (game.stateTicks < 100)
					{
						// A single white frame flashes at tick 26, and the background panel
						// appears from tick 28.
						if (game.stateTicks == 26)
							fillScreen(g, 255, 255, 255);
						else
							fillScreen(g, 0, 0, 0);
						if (game.stateTicks > 27)
						{
							g.setClip(offsetX, offsetY-20, 98, 75);
							g.drawImage(endingImage, offsetX-1-27, offsetY-20, 20);
						}
						int currentY;
						// The figure rises 2 pixels per tick for 25 ticks and then stays at
						// offsetY+15; at tick 10 it is at offsetY+45.
						if (game.stateTicks < 25)
							currentY = offsetY + 65 - 2*game.stateTicks;
						else
							currentY = offsetY + 65 - 25 * 2;
						g.setClip((screenWidth-26)/2, currentY, 26, 65-10);
						g.drawImage(endingImage, (screenWidth-26)/2, currentY, 20);
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(0, 0, 0);
						// The black bar below the art area covers any part of the rising strip
						// that reaches past the bottom of the artwork.
						g.fillRect(0, offsetY + 65, screenWidth, screenHeight-offsetY-65);
					}
					else
					{
						fillScreen(g, 0, 0, 0);
						g.setColor(169, 237, 245);
						g.setFont(titleFont);
						g.drawString("Congratulations", getWidth() / 2, offsetY+10, Graphics.TOP | Graphics.HCENTER);
						g.setFont(textFont);
						g.setColor(236, 255, 25);
						g.drawString("You are the winner", getWidth() / 2, offsetY+25, Graphics.TOP | Graphics.HCENTER);
						g.drawString("of the tournament", getWidth() / 2, offsetY+35, Graphics.TOP | Graphics.HCENTER);
						g.drawString("today!", getWidth() / 2, offsetY+45, Graphics.TOP | Graphics.HCENTER);
					}
					break;
				// Help pages
				case RenvetixMain.STATE_HELP:
				case RenvetixMain.STATE_PAUSE_HELP:
					fillScreen(g, 0, 0, 0);
					g.setClip(offsetX, offsetY, 96, 65);
					g.setColor(255, 255, 255);
					// pressCount selects one of three help pages; any other value leaves the
					// screen black.
					switch (game.pressCount)
					{
						case 0:
							g.setFont(titleFont);
							g.setColor(255, 164, 0);
							g.drawString("Controls", getWidth() / 2, offsetY+5, Graphics.TOP | Graphics.HCENTER);
							g.setFont(textFont);
							g.setColor(209, 237, 20);
							g.drawString("Arr/Aba : Acel/Freno", offsetX + 10, offsetY+20, Graphics.TOP | Graphics.LEFT);
							g.drawString("Der/Iqz: Frill", offsetX + 10, offsetY+30, Graphics.TOP | Graphics.LEFT);
							g.drawString("Red button: To shoot missile", offsetX + 10, offsetY+40, Graphics.TOP | Graphics.LEFT);
							g.drawString("", offsetX + 10, offsetY+50, Graphics.TOP | Graphics.LEFT);
							break;
						case 1:
							g.setFont(titleFont);
							g.setColor(255, 164, 0);
							g.drawString("Characteristics", getWidth() / 2, offsetY+5, Graphics.TOP | Graphics.HCENTER);
							g.setFont(textFont);
							g.setColor(209, 237, 20);
							g.drawString("V: Speed", offsetX + 5, offsetY+20, Graphics.TOP | Graphics.LEFT);
							g.drawString("H: Handling", offsetX + 5, offsetY+35, Graphics.TOP | Graphics.LEFT);
							g.drawString("P: Combat", offsetX + 5, offsetY+50, Graphics.TOP | Graphics.LEFT);
							break;
						case 2:
							g.setFont(textFont);
							g.setColor(209, 237, 20);
							g.drawString("More speed", offsetX + 20, offsetY+7, Graphics.TOP | Graphics.LEFT);
							g.drawString("Energy", offsetX + 20, offsetY+22, Graphics.TOP | Graphics.LEFT);
							g.drawString("Invulnerable", offsetX + 20, offsetY+37, Graphics.TOP | Graphics.LEFT);
							g.drawString("Missile", offsetX + 20, offsetY+52, Graphics.TOP | Graphics.LEFT);
							// The four pickup icons are 8x8 cells at i*8 on row y 8 of miscImage,
							// each in a 12x12 light box, 15 pixels apart.
							for (int i=0; i<4; i++)
							{
								g.setColor(182, 203, 221);
								g.setClip(0, 0, screenWidth, screenHeight);
								g.fillRect(offsetX + 3, offsetY+6 + 15*i, 12, 12);
								g.setClip(offsetX + 5, offsetY+8 + 15*i, 8, 8);
								g.drawImage(miscImage, offsetX + 5 - i * 8, offsetY+8 + 15*i - 8, 20);
							}
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Resets the clip to the whole screen area, so a caller must set its own clip again after
	 * calling this.
	 */
	public void fillScreen(Graphics g, int r, int gr, int b)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(r, gr, b);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Builds a fresh TileMap sized to the screen area and gives it the track's tile bytes,
	 * dimensions and tile image.
	 */
	public void initTileLayer(byte[] _tiles, Image _tilesImage, int _tilesWidth, int _tilesHeight)
	{
		tileLayer = new TileMap();
		tileLayer.init(screenWidth, screenHeight);
		tileLayer.setMap(_tiles, _tilesWidth, _tilesHeight, _tilesImage, 32);
		runGc();
	}

	public static void vibrate(int _state, long millis)
	{}

	public void stopSound()
	{}

	public void playSound(int _sound, int _repeat)
	{}

	/**
	 * Tiles.png has to be loaded before initTileLayer, which receives it. If that load fails,
	 * tilesImage keeps its earlier value, which may be null.
	 */
	public void loadLevel(Track track)
	{
		runGc();

		try
		{
			tilesImage = Image.createImage("/Tiles.png");
		}
		catch (IOException e)
		{}
		loadMisc();

		runGc();

		initTileLayer(track.tiles, tilesImage, track.mapWidth, track.mapHeight);

		runGc();
	}

	/**
	 * tileLayer must be non-null, so calling this before loadLevel or twice in a row throws a
	 * NullPointerException. tilesImage is kept until the next loadLevel replaces it.
	 */
	public void unloadLevel()
	{
		unloadMisc();

		tileLayer.release();
		tileLayer = null;

		miscImage = null;

		runGc();
	}

	/**
	 * Loads only when miscImage is null, so repeated calls reuse the sheet until unloadMisc,
	 * unloadLevel or unloadSelect clears it.
	 */
	public void loadMisc()
	{
		runGc();

		if (miscImage == null)
		{
			try
			{
				miscImage = Image.createImage("/Misc.png");
			}
			catch (IOException e)
			{}
		}

		runGc();
	}

	public void unloadMisc()
	{
		miscImage = null;

		runGc();
	}

	/**
	 * If the load fails, logoImage keeps its earlier value; hasLogo reflects the result.
	 */
	public void loadLogo()
	{
		runGc();

		try
		{
			logoImage = Image.createImage("/Logo.png");
		}
		catch (IOException e)
		{}

		runGc();
	}

	public void unloadLogo()
	{
		logoImage = null;
		runGc();
	}

	public boolean hasLogo()
	{
		return logoImage != null;
	}

	public void loadSelect()
	{
		runGc();

		try
		{
			selectImage = Image.createImage("/Select.png");
		}
		catch (IOException e)
		{}

		runGc();
	}

	/**
	 * This also drops miscImage, so race screens depend on loadLevel reloading it through
	 * loadMisc.
	 */
	public void unloadSelect()
	{
		selectImage = null;
		miscImage = null;

		runGc();
	}

	public void loadLoading()
	{
		runGc();

		try
		{
			loadingImage = Image.createImage("/Loading.png");
		}
		catch (IOException e)
		{}

		runGc();
	}

	public void unloadLoading()
	{
		loadingImage = null;

		runGc();
	}

	public void loadIntro()
	{
		runGc();

		try
		{
			introImage = Image.createImage("/Intro1.png");
		}
		catch (IOException e)
		{}

		runGc();
	}

	public void unloadIntro()
	{
		introImage = null;

		runGc();
	}

	public void runGc()
	{
		System.gc();
	}

	public void collectGarbage()
	{
		System.gc();
	}

	/**
	 * If Select.png fails to load, Results.png is not tried.
	 */
	public void loadSelectResults()
	{
		runGc();

		try
		{
			selectImage = Image.createImage("/Select.png");
			resultsImage = Image.createImage("/Results.png");
		}
		catch (IOException e)
		{}

		runGc();
	}

	public void unloadSelectResults()
	{
		selectImage = null;
		resultsImage = null;

		runGc();
	}

	public void loadGameOver()
	{
		runGc();

		try
		{
			gameOverImage = Image.createImage("/GameOver.png");
		}
		catch (IOException e)
		{}

		runGc();
	}

	public void unloadGameOver()
	{
		gameOverImage = null;

		runGc();
	}

	public void loadCourses()
	{
		runGc();

		try
		{
			coursesImage = Image.createImage("/Courses.png");
		}
		catch (IOException e)
		{}

		runGc();
	}

	public void unloadCourses()
	{
		coursesImage = null;

		runGc();
	}

	public void loadEnding()
	{
		runGc();

		try
		{
			endingImage = Image.createImage("/Ending.png");
		}
		catch (IOException e)
		{}

		runGc();
	}

	public void unloadEnding()
	{
		endingImage = null;

		runGc();
	}

	/**
	 * Draws in layers: tiles, pickups, the player's ship, rival ships, car effects, missiles, then
	 * the HUD, so each layer covers the ones before it.
	 */
	public void drawTrack(Graphics g, Track track)
	{
		int viewX, viewY;

		// The camera centres on the player's ship, ghosts[0], and is clamped to the map, which is
		// mapWidth<<3 pixels wide. For a 40-tile map (320 pixels) the largest viewX is 320-116-1 =
		// 203, so a ship at x 300, which would give 242, is pinned at 203.
		viewX = track.ghosts[0].tileX - screenWidth / 2;
		viewY = track.ghosts[0].tileY - screenHeight / 2;
		if (viewX < 0)
			viewX = 0;
		if (viewX >= (track.mapWidth << 3) - screenWidth)
			viewX = (track.mapWidth << 3) - screenWidth - 1;
		if (viewY < 0)
			viewY = 0;
		if (viewY >= (track.mapHeight << 3) - screenHeight)
			viewY = (track.mapHeight << 3) - screenHeight - 1;

		tileLayer.scrollTo(viewX, viewY);
		tileLayer.paint(g);

		// Type 0 marks an empty pickup slot. Only the right and bottom edges are tested, and the
		// clip cuts off anything beyond the left or top.
		for (int i = 0; i < Track.PICKUP_COUNT; i++)
			if (track.pickupTypes[i] != 0)
			{
				// The shadow is cut from source x 24+type*8, and the sprite itself from type*8-8,
				// both on the row at y 8; type 1 gives x 32 for the shadow and x 0 for the sprite.
				if (2 - viewX + track.pickupX[i] * 8 < screenWidth && 2 - viewY + track.pickupY[i] * 8 < screenHeight)
				{
					g.setClip(2 - viewX + track.pickupX[i] * 8, 2 - viewY + track.pickupY[i] * 8, 8, 8);
					// Each pickup is drawn twice, a shadow offset by 2 pixels and then the sprite
					// itself, with the sprite chosen by its type.
					g.drawImage(miscImage, -22 - viewX + track.pickupX[i] * 8 - track.pickupTypes[i] * 8, 2 - viewY + track.pickupY[i] * 8 - 8, 20);
				}
				if (0 - viewX + track.pickupX[i] * 8 < screenWidth && 0 - viewY + track.pickupY[i] * 8 < screenHeight)
				{
					g.setClip(0 - viewX + track.pickupX[i] * 8, 0 - viewY + track.pickupY[i] * 8, 8, 8);
					g.drawImage(miscImage, 8 - viewX + track.pickupX[i] * 8 - track.pickupTypes[i] * 8, 0 - viewY + track.pickupY[i] * 8 - 8, 20);
				}
			}

		// The player's ship blinks during the countdown
		if (game.state != RenvetixMain.STATE_COUNTDOWN || game.stateTicks > 60 || (game.stateTicks / 4 % 2 == 0))
			drawCar(g, track.ghosts[0], viewX, viewY);

		for (int i = 1; i < track.ghostCount; i++)
			drawCar(g, track.ghosts[i], viewX, viewY);

		for (int i = 0; i < track.ghostCount; i++)
			drawCarEffects(g, track.ghosts[i], viewX, viewY);

		for (int i = 0; i < Track.BULLET_COUNT; i++)
			if (track.bullets[i].alive)
				drawShot(g, track.bullets[i], viewX, viewY);

		// The top HUD strip is 96x8, taken from row y 80 of miscImage.
		g.setClip(offsetX, 0, 96, 8);
		g.drawImage(miscImage, offsetX, -80, 20);

		// tension sets the height of the side panels, and each panel image moves down with it so
		// that its bottom edge stays at row tension. The player's energy is shown halved and the
		// rival's quartered: 98 energy shows as 49.
		if (track.tension > 0)
		{
			g.setClip(0, 0, 16, track.tension);
			g.drawImage(miscImage, 0, -104+track.tension, 20);
			g.setClip(4, track.tension-6, 7, 5);
			g.drawImage(miscImage, -29-8*track.ghosts[0].type, track.tension-6-98, 20);
			drawDigits(g, 1, track.tension-14, track.ghosts[0].energy>>1);
			if (track.ghosts[0].missileCount > 0)
			{
				g.setClip(18, 4, 8, 8);
				g.drawImage(miscImage, 1, 4, 20);
			}
			
			g.setClip(screenWidth - 16, 0, 16, track.tension);
			g.drawImage(miscImage, screenWidth-16-16, -104+track.tension, 20);
			// The right-hand icon and number are drawn only when the player's ship has a rival.
			if (track.ghosts[0].rival != null)
			{
				g.setClip(screenWidth - 11, track.tension-6, 7, 5);
				g.drawImage(miscImage, screenWidth-11-33-8*track.ghosts[0].rival.type, track.tension-6-98, 20);
				drawDigits(g, screenWidth - 14, track.tension-14, track.ghosts[0].rival.energy>>2);
			}
		}
	}

	/**
	 * Shows only the tens and units of value, from 7x5 cells 8 pixels apart starting at source x
	 * 32, y 90. For 49 the tens cell is at x 64 and the units cell at x 104; a value of 149 shows
	 * the same digits as 49.
	 */
	public void drawDigits(Graphics g, int x, int y, int value)
	{
		g.setClip(x, y, 7, 5);
		g.drawImage(miscImage, x-32-8*(value / 10 % 10), y-90, 20);
		g.setClip(x+5, y, 7, 5);
		g.drawImage(miscImage, x+5-32-8*(value % 10), y-90, 20);
	}

	public void drawCar(Graphics g, Car car, int x, int y)
	{
		// Turns map pixels into screen pixels and moves the point 4 pixels up and left, so the 8x8
		// sprite is centred on the car.
		x = car.tileX - 4 - x;
		y = car.tileY - 4 - y;
		// heading runs over 256 steps; adding 16 before the shift by 5 rounds to the nearest of 8
		// directions. Heading 240 gives 0 and heading 20 gives 36>>5 = 1.
		int h = (car.heading + 16) % 256;

		int hframe = h >> 5;
		if (x + 2 < screenWidth && y + 2 < screenHeight)
		{
			g.setClip(x + 2, y + 2, 8, 8);
			g.drawImage(shadowImage, x + 2, y + 2 - hframe * 8, 20);
		}

		if (car.shieldTimer > 0)
		{
			// The shield is steady while its timer is above 16 and blinks every 2 ticks over the
			// last 16 ticks. Its 16x16 frame f = 7-(5+hframe)%8 comes from row y 48 of miscImage;
			// hframe 0 gives f = 2.
			if (car.shieldTimer > 16 || (car.shieldTimer <= 16 && (car.shieldTimer >> 1) % 2 == 0))
			{
				int f = 7 - (5 + (h >> 5)) % 8;
				if (x - 4 < screenWidth && y - 4 < screenHeight)
				{
					g.setClip(x - 4, y - 4, 16, 16);
					g.drawImage(miscImage, x - 4 - f * 16, y - 4 - 3 * 16, 20);
				}
			}
		}

		if (x < screenWidth && y < screenHeight)
		{
			g.setClip(x, y, 8, 8);
			g.drawImage(shipsImage, x - car.type * 8, y - hframe * 8, 20);
		}

		// A third sprite is placed one step from the ship, 8 pixels along an axis or 6 on each
		// axis diagonally, with the direction picked by (8-hframe)%8. It is cut from row y 104 and
		// drawn only while the car moves and has not collided.
		switch ((8-hframe)%8)
		{
			case 0:
				x -= 8;
				break;
			case 1:
				x -= 6;
				y -= 6;
				break;
			case 2:
				y -= 8;
				break;
			case 3:
				x += 6;
				y -= 6;
				break;
			case 4:
				x += 8;
				break;
			case 5:
				x += 6;
				y += 6;
				break;
			case 6:
				y += 8;
				break;
			case 7:
				x -= 6;
				y += 6;
				break;
		}
		if (!car.collided && car.speed > 0 && x < screenWidth && y < screenHeight)
		{
			g.setClip(x, y, 8, 8);
			g.drawImage(miscImage, x - ((8-hframe)%8) * 8, -104 + y, 20);
		}
	}

	public void drawCarEffects(Graphics g, Car car, int x, int y)
	{
		x = car.tileX - 4 - x;
		y = car.tileY - 4 - y;

		// A dead car loops a 9-frame, 12x12 animation picked by tick % 9 from row y 17 of
		// miscImage.
		if (car.state == Car.STATE_DEAD && x - 2 < screenWidth && y - 2 < screenHeight)
		{
			g.setClip(x - 2, y - 2, 12, 12);
			g.drawImage(miscImage, x - 2 - 12 * (car.tick % 9), y - 2 - 17, 20);
		}
		if (car.state == Car.STATE_RETIRED)
		{
			// Three puffs run on a 24-tick cycle, 8 ticks apart, and sway sideways by the sine
			// value. A puff with a timer of 0 or less is skipped, which includes a negative timer
			// early on, when tick is below i*8. For timers 1 to 18 a puff rises one pixel per
			// tick; from 19 to 23 it stays at height 19 and steps through frames. With tick 30 and
			// i = 1 the timer is 22, so frame 3 is shown at height 19.
			for (int i=0; i<3; i++)
			{
				int timer = (car.tick - i * 8) % 24;
				int cx = Trig.sin((car.tick - i * 8) << 3) >> 8;
				if (timer > 0)
				{
					if (timer < 19)
					{
						if (x - 2 + cx < screenWidth && y - 6 - timer < screenHeight)
						{
							g.setClip(x - 2 + cx, y - 6 - timer, 12, 12);
							g.drawImage(miscImage, x - 2 - 12 + cx, y - 6 - timer - 30, 20);
						}
					}
					else
					{
						if (x - 2 < screenWidth && y - 6 - 19 < screenHeight)
						{
							g.setClip(x - 2 + cx, y - 6 - 19, 12, 12);
							g.drawImage(miscImage, x - 2 + cx - 12 * (timer-19), y - 6 - 19 - 30, 20);
						}
					}
				}
			}
		}
	}

	/**
	 * In flight the missile uses the same direction frame formula as the shield. Its shadow is 3
	 * pixels off, cut from source x 65+f*8, and the sprite from x 1+f*8, both at row y 0. On a
	 * hit, bullet.age steps through the 12-pixel explosion frames on row y 17.
	 */
	public void drawShot(Graphics g, Missile bullet, int x, int y)
	{
		x = bullet.tileX - 4 - x;
		y = bullet.tileY - 4 - y;
		int h = (bullet.heading + 16) % 256;

		if (bullet.state == Missile.STATE_FLYING)
		{
			int f = 7 - (5 + (h >> 5)) % 8;
			if (x + 3 < screenWidth && y + 3 < screenHeight)
			{
				g.setClip(x + 3, y + 3, 8, 8);
				g.drawImage(miscImage, -64 + x + 3 - 1 - f * 8, y + 3, 20);
			}

			if (x < screenWidth && y < screenHeight)
			{
				g.setClip(x, y, 8, 8);
				g.drawImage(miscImage, x - 1 - f * 8, y, 20);
			}
		}
		if (bullet.state == Missile.STATE_HIT)
		{
			if (x - 2 < screenWidth && y - 2 < screenHeight)
			{
				g.setClip(x - 2, y - 2, 12, 12);
				g.drawImage(miscImage, x - 2 - 12 * bullet.age, y - 2 - 17, 20);
			}
		}
	}

	public void drawMenuLabel(Graphics g, int id)
	{
		switch (id)
		{
			case 0:
				// Subtraction binds tighter than a shift, so this is (116-38)>>1 = 39 across and
				// (126-11)>>2 = 28 down, a quarter of the way down the screen. An id outside 0 to
				// 4 draws nothing.
				g.setClip(screenWidth - 38 >> 1, screenHeight - 11 >> 2, 38, 11);
				g.drawImage(miscImage, (screenWidth - 38 >> 1) - 40, (screenHeight - 11 >> 2) - 68, 20);
				break;
			case 1:
				g.setClip(screenWidth - 8 >> 1, screenHeight - 11 >> 2, 8, 11);
				g.drawImage(miscImage, (screenWidth - 8 >> 1) - 32, (screenHeight - 11 >> 2) - 68, 20);
				break;
			case 2:
				g.setClip(screenWidth - 16 >> 1, screenHeight - 11 >> 2, 16, 11);
				g.drawImage(miscImage, (screenWidth - 16 >> 1) - 16, (screenHeight - 11 >> 2) - 68, 20);
				break;
			case 3:
				g.setClip(screenWidth - 16 >> 1, screenHeight - 11 >> 2, 16, 11);
				g.drawImage(miscImage, (screenWidth - 16 >> 1), (screenHeight - 11 >> 2) - 68, 20);
				break;
			case 4:
				g.setClip(screenWidth - 56 >> 1, screenHeight - 11 >> 2, 56, 8);
				g.drawImage(miscImage, (screenWidth - 56 >> 1) - 80, (screenHeight - 11 >> 2) - 72, 20);
				break;
		}
	}

	void drawPositionBadge(Graphics g, int x, int y, int position)
	{
		// Each position picks a horizontal cell in resultsImage by source x offset and width. A
		// position outside 1 to 9 keeps offset 0 and width 1, which draws a single pixel column
		// from x 0.
		int offset = 0, width = 1;
		switch (position)
		{
			case 1:
				offset = 46;
				width = 9;
				break;
			case 2:
				offset = 46 + 11;
				width = 23;
				break;
			case 3:
				offset = 46 + 36;
				width = 23;
				break;
			case 4:
				offset = 46 + 61;
				width = 23;
				break;
			case 5:
				offset = 46 + 86;
				width = 23;
				break;
			case 6:
				offset = 46 + 111;
				width = 23;
				break;
			case 7:
				offset = 46 + 136;
				width = 18;
				break;
			case 8:
				offset = 46 + 156;
				width = 23;
				break;
			case 9:
				offset = 46 + 181;
				width = 23;
				break;
		}

		// The badge is centred on x using integer halves; position 3 (width 23) clips from x-11
		// and reads source x 82 from row y 2.
		g.setClip(x - width / 2, y, width, 24);
		g.drawImage(resultsImage, x - width / 2 - offset, y - 2, 20);
	}
}
