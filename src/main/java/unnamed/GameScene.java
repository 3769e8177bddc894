/*
 * Runs the game's menu screens, HUD, level results, dialog panels and timed tips on top of a
 * layout loaded from a binary form. loadResources builds one Cell per layout slot group, and
 * setCell, openChild, backToCell and closeCell swap the single currentCell, calling per-group
 * enter and exit handlers. Each update reads the cell's command, lets handleCommand take
 * navigation codes, and otherwise hands off to a per-group update; paint and pointerPressed
 * dispatch by group the same way. Static scratch fields (temp, drawX, drawY, rect) are shared
 * across methods. loadResources must run first, since cells and the images stay null until then.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method is static, so menu, HUD and scroll state are shared program-wide.
 */
public class GameScene implements MoveTables {
  /**
   * Shared scratch value that enterMenu, pointerPressed, paintHud and paintResults all overwrite,
   * so it only holds meaning right after the line that set it.
   */
  private static int temp;
  private static short drawX;
  private static short drawY;
  /**
   * Replaced by the array Layout.getRect returns, so the initial four-element array is only a
   * placeholder.
   */
  private static short[] rect = new short[4];
  /**
   * Frame state passed to Animator drawFrame and advance; resetFrames zeroes this and iconFrame.
   */
  private static byte[] introFrame = new byte[2];
  private static byte[] iconFrame = new byte[2];
  /**
   * Exists only between createPreview and releasePreview; paintPreview dereferences it.
   */
  private static Player2 previewShip;
  private static Cell currentCell;
  public static Image hpImage = null; //health icon
  // the health image holds two bars stacked vertically
  public static byte hpHeight;
  public static byte hpWidth;
  public static Image powerImage = null;//power icon
  public static byte powerHeight;
  public static byte powerWidth;
  public static byte mode = 0;
  public static byte subMode = 0;
  public static Cell[] cells = null; //array of cells
  /**
   * Last value from Cell.readCommand, consumed by handleCommand.
   */
  private static byte command;
  /**
   * Stays false until the ship-select intro animation finishes; updateShipSelect ignores key 8192
   * and key 20608 until then.
   */
  private static boolean introDone = false;

  //Menu buttons
  private static final String[] menuLabels = { "\u7ee7\u7eed\u6e38\u620f","\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355", "\u97f3\u91cf" };
  private static boolean helpShown = false;
  private static boolean confirmExit = false;
  private static boolean confirmReturn = false;
  /**
   * Width of the lagging lower health bar, moved one pixel per paintHud call toward hpBarWidth.
   */
  private static short shownHp;
  private static short hpBarWidth;
  private static short powerBarWidth;
  /**
   * Indexed by tipId; paintTip only draws for tipId above 0, so entry 0 is never shown.
   */
  public static final String[] crystalTips = {
    "",
    "\u80fd\u91cf\u6676\u77f3\u4e00\u9636,\u53ef\u4ee5\u6062\u590d\u62a4\u76fe\u3002",
    "\u80fd\u91cf\u6676\u77f3\u4e8c\u9636,\u53ef\u4ee5\u5347\u7ea7\u8230\u70ae\u3002",
    "\u80fd\u91cf\u6676\u77f3\u4e09\u9636,\u53ef\u4ee5\u63d0\u5347\u653b\u51fb\u3002",
    "\u80fd\u91cf\u6676\u77f3\u56db\u9636,\u53ef\u4ee5\u5347\u7ea7\u50da\u673a\u3002",
    "\u80fd\u91cf\u6676\u77f3\u4e94\u9636,\u53ef\u4ee5\u589e\u5f3a\u62a4\u76fe\u3002",
    "\u80fd\u91cf\u6676\u77f3\u516d\u9636,\u53ef\u4ee5\u589e\u52a0\u5fc5\u6740\u3002"
  };
  public static byte tipId;
  private static byte tipLength;
  private static byte tipDelay;
  private static boolean tipVisible = false;
  /**
   * One offset per overflowing text drawn in a frame. scrollIndex is reset in paint, so each text
   * keeps its offset only while the draw order stays the same, and at most four overflowing texts
   * fit per frame.
   */
  private static short[] scrollOffsets = new short[4];
  private static byte scrollIndex = 0;
  /**
   * Rows hold seven codes per slot; -101 and -102 are the same values handleCommand reacts to.
   */
  public static final byte[][][] navigationTable = { { null, null, null, null, null,
					  { -1, 6, -1, -1, -101, -101, 0 },
					  { 5, 7, -101, -101, -101, -101, 0 },
					  { 6, 8, -1, -1, -101, -101, 0 },
					  { 7, -1, -101, -101, -101, -101, 0 } }, { null, null, null, null, { -101, -101, -1, 5, -101, -101, -1 }, { -101, -101, 4, 6, -101, -101, -1 }, { -101, -101, 5, -1, -101, -101, -1 } }, { null, null, { -1, 3, -1, -1, -1, -1, -1 }, { 2, 4, -1, -1, -1, -1, -1 }, { 3, 5, -1, -1, -1, -1, -1 }, { 4, 6, -1, -1, -1, -1, -1 }, { 5, 7, -1, -1, -1, -1, -1 }, { 6, -1, -1, -1, -1, -1, -1 } }, { null, null, null, { -1, 5, -1, -1, -101, -101, -101 }, null, { 3, 5, -1, -1, -101, -101, -101 } }, { { -1, -1, -1, -1, -1, -102, -1 } },
					  null,
					  { null, null, null, null, null, { -1, 6, -1, -1, -101, -101, 0 }, { 5, 7, -101, -101, -101, -101, 0 }, { 6, -1, -1, -1, -101, -101, 0 } },
					  null, null, null, null, null };

  /**
   * Layout.load must come before initCells because initCells reads Layout.slots.
   */
  public static void loadResources() {
    Layout.load("/bin/uiform.bin");
    initCells(Layout.slots);
    hpImage = GraphicsUtil.loadImage("hp");
    hpHeight = (byte)(hpImage.getHeight() >> 1);
    hpWidth = (byte)hpImage.getWidth();
    powerImage = GraphicsUtil.loadImage("power");
    powerHeight = (byte)powerImage.getHeight();
    powerWidth = (byte)powerImage.getWidth();
  }

  private static void resetFrames() {
    introFrame[0] = 0;
    introFrame[1] = 0;
    iconFrame[0] = 0;
    iconFrame[1] = 0;
  }

  /**
   * Switches the canvas to state 11 before activating the cell and clearing the scratch value.
   */
  public static final void enterMenu(byte cellId) {
    GameCanvas.changeState((byte)11);
    setCell(cellId);
    temp = 0;
  }

  /**
   * Does not exit the previous cell. Depth 0 marks this cell as a root, and the key reset means
   * the new cell starts with no pending presses.
   */
  public static final void setCell(byte cellId) {
    currentCell = cells[cellId];
    enterCell(currentCell);
    currentCell.depth = 0;
    KeyState.reset();
  }

  /**
   * Runs exit on the current cell but not enter on the target, so the target keeps its previous
   * index and state.
   */
  public static final void backToCell(byte cellId) {
    exitCell(currentCell);
    currentCell = cells[cellId];
    KeyState.reset();
  }

  /**
   * Records the current cell's group as the child's parent; backToCell later uses that value as an
   * index into cells.
   */
  public static final void openChild(byte cellId) {
    cells[cellId].parent = currentCell.group;
    cells[cellId].depth = (byte)(currentCell.depth + 1);
    currentCell = cells[cellId];
    enterCell(currentCell);
    KeyState.reset();
  }

  /**
   * Leaves currentCell null, so update, paint and pointerPressed must not run until setCell is
   * called again.
   */
  public static final void closeCell() {
    exitCell(currentCell);
    currentCell = null;
  }

  public static final void clearTemp() {
    temp = 0;
  }

  public static void update() {
    updateCell(currentCell);
  }

  public static void paint(Graphics g) {
    // Restarting at slot 0 each frame makes every scrolling text claim its offset in draw order.
    scrollIndex = 0;
    paintCell(g, currentCell);
  }

  /**
   * Returns true when the command is consumed. -104 and -101 fall through to the group update,
   * -103 restores the previous game state, -102 returns to the parent cell, and -100 opens the
   * child whose id is in value 6. Any other code becomes the new selection, e.g. 7 sets index 7.
   */
  private static final boolean handleCommand(Cell cell) {
    switch (command)
    {
    case -104:
      return false;
    case -103:
      GameCanvas.changeState(GameCanvas.previousGameState);
      return true;
    case -102:
      backToCell(cell.parent);
      return true;
    case -101:
      return false;
    case -100:
      openChild(cell.readValue((byte)6));
      return true;
    case -1:
      return true;
    }
    cell.setIndex(command);
    return true;
  }

  /**
   * Cell ids equal their slot positions, so cells[i] is built from slots[i].
   */
  public static final void initCells(short[][][] slots) {
    cells = new Cell[slots.length];
    for (short i = 0; i < slots.length; i++)
      cells[i] = new Cell(i, slots[i]);
  }

  /**
   * Groups other than 0, 1, 2, 3 and 6 have no enter handler; exitCell, paintCell and updateCell
   * share the same group numbering.
   */
  private static final void enterCell(Cell cell)
  {
    switch (cell.group)
    {
    case 0:
      enterPauseMenu(cell);
      break;
    case 1:
      enterShipSelect(cell);
      break;
    case 2:
      enterItemSelect(cell);
      break;
    case 3:
      enterGameOver(cell);
      break;
    case 6:
      enterSubMenu(cell);
      break;
    }
  }

  private static final void exitCell(Cell cell)
  {
    switch (cell.group)
    {
    case 0:
      exitPauseMenu(cell);
      break;
    case 1:
      exitShipSelect(cell);
      break;
    case 2:
      exitItemSelect(cell);
      break;
    case 3:
      exitGameOver(cell);
      break;
    case 6:
      exitSubMenu(cell);
      break;
    }
  }

  /**
   * Groups 0 and 6 draw the live scene under the menu, group 3 draws everything before its
   * overlay, and groups 1 and 2 draw only the menu.
   */
  private static final void paintCell(Graphics g, Cell cell)
  {
    switch (cell.group)
    {
    case 0:
      GameCanvas.currentScene.drawBackground(g);
      GameCanvas.drawObjects(g);
      GameCanvas.drawSprites(g);
      paintPauseMenu(g, cell);
      break;
    case 1:
      paintShipSelect(g, cell);
      break;
    case 2:
      paintItemSelect(g, cell);
      break;
    case 3:
      GameCanvas.drawAll(g);
      paintGameOver(g, cell);
      break;
    case 6:
      GameCanvas.currentScene.drawBackground(g);
      GameCanvas.drawObjects(g);
      GameCanvas.drawSprites(g);
      paintSubMenu(g, cell);
      break;
    }
  }

  /**
   * A command of -1 means no input this frame. Group 6 has no update case, so the sub menu acts
   * only through handleCommand.
   */
  private static final void updateCell(Cell cell)
  {
    command = cell.readCommand();
    if (command == -1) {
      return;
    }
    if (handleCommand(cell)) {
      return;
    }
    switch (cell.group)
    {
    case 0:
      updatePauseMenu(cell);
      break;
    case 1:
      updateShipSelect(cell);
      break;
    case 2:
      updateItemSelect(cell);
      break;
    case 3:
      updateGameOver(cell);
    }
  }

  /**
   * Touches become simulated key presses or direct index changes on the cell being shown; some hit
   * areas are fixed pixel bounds rather than layout rects.
   */
  public static final void pointerPressed(int x, int y) {
    switch (currentCell.group)
    {
    case 0:
      if (helpShown) {
        // While help is up, the band from y 251 to 269 maps its left and right ends to keys 4 and
        // 8, and the bottom-right corner maps to key 8192.
        if ((y > 250) && (y < 270)) {
          if ((x > 30) && (x < 70))
            KeyState.press(4);
          else if ((x > 170) && (x < 210))
            KeyState.press(8);
        } else if ((y > 290) && (x > 210)) {
          KeyState.press(8192);
        }
        return;
      }
      if (GameCanvas.pointInRect(x, y, Layout.getRect(0, 3))) {
        // break skips the menu-entry loop once a soft key has been hit.
        KeyState.press(4096); break;
      }
      if (GameCanvas.pointInRect(x, y, Layout.getRect(0, 4))) {
        KeyState.press(8192); break;
      }
      for (int b = 0; b < menuLabels.length; b++) {
        temp = 5 + b;
        if (GameCanvas.pointInRect(x, y, Layout.getRect(0, temp)))
        {
          // The first tap selects an entry and a second tap on it presses 20608; e.g. tapping slot
          // 6 while index is 5 sets index 6, and tapping again confirms.
          if (currentCell.index == temp)
            KeyState.press(20608);
          else
            currentCell.index = (byte)temp;
          return;
        }
      }
      break;
    case 1:
      // Below y 300 only the two corners respond; otherwise ship rects 4 to 6 set cells[1].index
      // and item rects 2 to 7 set cells[2].index.
      if (y > 300) {
        if (x < 30)
          KeyState.press(4096);
        else if (x > 210)
          KeyState.press(8192);
        return;
      }
      for (int b = 0; b < 3; b++) {
        temp = 4 + b;
        if (GameCanvas.pointInRect(x, y, Layout.getRect(1, temp))) {
          cells[1].index = (byte)temp; return;
        }
      }
      for (int b = 0; b < 6; b++) {
        temp = 2 + b;
        if (GameCanvas.pointInRect(x, y, Layout.getRect(2, temp))) {
          cells[2].index = (byte)temp; return;
        }
      }
      break;
    case 3:
      if ((y > 295) && (x > 195)) {
        KeyState.press(8192);
      }
      break;
    case 6:
      // No return after these presses, so the entry loop still runs on the same tap.
      if (GameCanvas.pointInRect(x, y, Layout.getRect(6, 3))) {
        KeyState.press(4096);
      } else if (GameCanvas.pointInRect(x, y, Layout.getRect(6, 4))) {
        KeyState.press(8192);
      }
      for (int b = 0; b < 3; b++) {
        temp = 5 + b;
        if (GameCanvas.pointInRect(x, y, Layout.getRect(6, temp)))
        {
          if (currentCell.index == temp)
            KeyState.press(20608);
          else
            currentCell.index = (byte)temp;
          return;
        }
      }
      break;
    }
  }

  /**
   * Index 4 is the first ship because paintShipSelect subtracts 4. The item cell is entered here
   * too, since ship select paints and updates it inside its own screen.
   */
  public static final void enterShipSelect(Cell cell) {
    cell.index = 4;
    resetFrames();
    loadSelectBlock();
    createPreview();
    introDone = false;
    enterItemSelect(cells[2]);
  }

  public static final void exitShipSelect(Cell cell) {
    releasePreview();
    exitItemSelect(cells[2]);
  }

  public static final void paintShipSelect(Graphics g, Cell cell)
  {
    Animator anim = SceneData.blocks[2];

    // The backdrop frame is drawn every call, including during the intro.
    anim.drawFrame(g, 0, introFrame[0], 120, 160, false);
    // the intro animation runs before the selection is shown
    if (!introDone)
    {
      // Finish is tested before advancing, so the last intro frame is drawn once before the
      // selection appears.
      introDone = anim.isFinished(0, introFrame);
      if (!introDone)
        anim.advance((short)0, introFrame);
      return;
    }
    // Ship slots 4, 5 and 6 map to ship indexes 0, 1 and 2.
    GameCanvas.shipIndex = (byte)(cell.index - 4);
    cell.draw(g);
    drawX = Layout.getX(1, 3);
    drawY = Layout.getY(1, 3);
    SceneData.blocks[SceneData.portraitBlockId].drawFrame(g, GameCanvas.shipIndex, iconFrame, drawX, drawY, true);
    paintItemSelect(g, cells[2]);
    drawX = Layout.getX(1, 2);
    drawY = Layout.getY(1, 2);
    paintPreview(g, GameCanvas.shipIndex, GameCanvas.wingmanIndex, drawX, drawY);
  }

  /**
   * Other input is forwarded through updateCell to the item cell, which reads its own command.
   */
  public static final void updateShipSelect(Cell cell) {
    if (KeyState.isPressed(8192)) {
      if (introDone)
        GameCanvas.changeState(GameCanvas.previousGameState);
    }
    else if (KeyState.isPressed(20608)) {
      if (introDone)
        GameCanvas.changeState((byte)16);
    }
    else updateCell(cells[2]);
  }

  /**
   * The view rect is set to the full 240 by 320 area so paintPreview's culling uses the whole
   * screen. The ship is created only once, with data[6] carrying the selected ship's sprite block
   * id.
   */
  public static final void createPreview() {
    SceneData.loadBlock((short)8);
    SceneData.loadBlock((short)7);
    GameCanvas.cameraX = 0;
    GameCanvas.cameraY = 0;
    GameCanvas.viewRect[0] = 0;
    GameCanvas.viewRect[1] = 0;
    GameCanvas.viewRect[2] = 240;
    GameCanvas.viewRect[3] = 320;
    if (previewShip == null) {
      previewShip = new Player2();
      short[] data = new short[15];
      data[6] = GameCanvas.shipBlockIds[GameCanvas.shipIndex];
      previewShip.spawn(data);
      previewShip.addFlag(16);
      previewShip.addFlag(8);
      previewShip.wingman = new Controller(previewShip);
    }
    GameCanvas.clearSpriteSlots();
  }

  /**
   * After this, paintPreview cannot run until createPreview builds a new ship.
   */
  public static final void releasePreview() {
    GameCanvas.clearSpriteSlots();
    previewShip.wingman = null;
    previewShip = null;
  }

  /**
   * Each frame the ship and wingman are moved to the given point and their sprite set, pose, stats
   * and wingman type are refreshed before updating and drawing. Sprite slots are then walked from
   * 119 down to 0.
   */
  public static final void paintPreview(Graphics g, byte ship, byte wingman, short x, short y) {
    previewShip.wingman.x = x;
    previewShip.x = x;
    previewShip.wingman.y = y;
    previewShip.y = y;
    previewShip.spriteSet = GameCanvas.shipBlockIds[ship];
    previewShip.poseId = ship;
    previewShip.recalcStats();
    previewShip.wingman.setType(wingman);
    previewShip.wingman.update();
    previewShip.advanceAnim();
    previewShip.paint(g, x, y);
    previewShip.handleActionSwitch();
    for (int i = 119; i >= 0; i--) {
      if (GameCanvas.spriteSlots[i] != null) {
        // A slot is released when it is finished and lacks flag 16, or when its bounds leave the
        // view rect; otherwise it moves, animates, renders and ages one tick.
        if (!GameCanvas.spriteSlots[i].hasFlag(16) && GameCanvas.spriteSlots[i].isFinished()) {
          GameCanvas.spriteSlots[i].release();
          GameCanvas.spriteSlots[i] = null;
        } else if (!GraphicsUtil.rectsOverlap(GameCanvas.spriteSlots[i].bounds, GameCanvas.viewRect)) {
          GameCanvas.spriteSlots[i].release();
          GameCanvas.spriteSlots[i] = null;
        } else {
          GameCanvas.spriteSlots[i].move();
          GameCanvas.spriteSlots[i].animate();
          GameCanvas.spriteSlots[i].render(g);
          GameCanvas.spriteSlots[i].age++;
        }
      }
    }
  }

  public static final void loadSelectBlock() {
    SceneData.loadBlock((short)2);
  }

  /**
   * Index 2 is the first item; paintItemSelect subtracts 2 to get wingmanIndex.
   */
  public static final void enterItemSelect(Cell cell) {
    cell.index = 2;
  }

  public static final void exitItemSelect(Cell cell)
  {
  }

  public static final void paintItemSelect(Graphics g, Cell cell)
  {
    GameCanvas.wingmanIndex = (byte)(cell.index - 2);
    cell.draw(g);
  }

  public static final void updateItemSelect(Cell cell)
  {
  }

  public static final void enterGameOver(Cell cell) {
    cell.reset();
    cell.index = 3;
  }

  public static final void exitGameOver(Cell cell)
  {
  }

  public static final void paintGameOver(Graphics g, Cell cell)
  {
    GameCanvas.drawFillBackground(g, 0);
    TextRenderer.drawString(g, "\u4f60\u5df2\u7ecf\u88ab\u51fb\u843d\u4e86!", 120, 160, 33, 0xFFFFFF);
    TextRenderer.drawString(g, "\u8fd4\u56de", 240, 320, 40, 0xFFFFFF);
  }

  /**
   * Keys are reset before the state change so the same press is not read again in state 1.
   */
  public static final void updateGameOver(Cell cell) {
    if (KeyState.isPressed(8192)) {
      KeyState.reset();
      GameCanvas.changeState((byte)1);
    }
  }

  public static final void enterSubMenu(Cell cell) {
    cell.index = 5;
    cell.reset();
  }

  public static final void exitSubMenu(Cell cell)
  {
  }

  public static final void paintSubMenu(Graphics g, Cell cell)
  {
    cell.paint(g);
  }

  /**
   * Clears both confirmations and selects the first entry; helpShown is left as it was.
   */
  public static final void enterPauseMenu(Cell cell) {
    confirmExit = false;
    confirmReturn = false;
    cell.index = 5;
    cell.reset();
  }

  public static final void exitPauseMenu(Cell cell)
  {
  }

  /**
   * Help replaces the menu entirely, and nothing is drawn over the cell until its paint reports
   * drawn.
   */
  public static final void paintPauseMenu(Graphics g, Cell cell)
  {
    if (helpShown) {
      GameCanvas.drawHelp(g);
      return;
    }
    cell.paint(g);
    if (!cell.drawn) {
      return;
    }
    if (confirmExit) {
      drawText(g, "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f", 0, 1, 3, 0xBBFF);
    } else if (confirmReturn) {
      drawText(g, "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f", 0, 1, 3, 0xBBFF);
    } else {
      for (byte b = 0; b < menuLabels.length; b++) {
        // The selected entry is drawn white, the rest in 0xBBFF.
        int color = cell.index == 5 + b ? 0xFFFFFF : 0xBBFF;
        // the last entry also shows the current volume step
        drawText(g, b == 3 ? menuLabels[b] + " [" + SoundPlayer.volume / 20 + "]" : menuLabels[b], 0, 5 + b, 3, color);
      }
    }
  }

  /**
   * Entries 5 to 8 each handle their own keys; after the switch, key 8192 returns to state 3 from
   * any entry unless case 7 returned early.
   */
  public static final void updatePauseMenu(Cell cell) {
    if (!cell.drawn)
      return;
    switch (cell.index) {
    case 5:
      if (KeyState.isPressed(20608))
        GameCanvas.changeState((byte)3);
      break;
    case 6:
      if (helpShown) {
        GameCanvas.updateHelpPaging();
        // Closing help resets keys before the final 8192 check below.
        if (KeyState.isPressed(8192)) {
          helpShown = false;
          KeyState.reset();
        }
      }
      else if (KeyState.isPressed(20608)) {
        GameCanvas.setupHelp();
        helpShown = true;
      }
      break;
    case 7:
      // The first confirm sets confirmReturn and a second goes to state 1. Key 8192 only cancels,
      // and the early return keeps the final check from also leaving the menu.
      if (confirmReturn) {
        if (KeyState.isPressed(20608))
          GameCanvas.changeState((byte)1);
        else if (KeyState.isPressed(8192))
          confirmReturn = false;
        return;
      }if (KeyState.isPressed(20608))
        confirmReturn = true; break;
    case 8:
      // Keys 4 and 8 change volume by 20 per press.
      if (KeyState.isPressed(20608))
        GameCanvas.showMessage((byte)1, (byte)4); else if (KeyState.isPressed(4))
        SoundPlayer.setVolume((byte)(SoundPlayer.volume - 20)); else if (KeyState.isPressed(8))
        SoundPlayer.setVolume((byte)(SoundPlayer.volume + 20));
      break;
    }

    if (KeyState.isPressed(8192))
      GameCanvas.changeState((byte)3);
  }

  /**
   * Bar 0 scales health to the image width, e.g. width 60 at 30 of 120 hit points gives 15. Bar 1
   * scales skillProgress out of 200 to slot 7's width, e.g. 100 of 200 on an 80 px slot gives 40.
   */
  public static void updateBars(Player2 player, byte bar)
  {
    switch (bar)
    {
    case 0:
      hpBarWidth = (short)(hpWidth * player.hitPoints[0] / player.hitPoints[1]);
      break;
    case 1:
      powerBarWidth = (short)(Layout.getWidth(8, 7) * player.skillProgress / 200);
    }
  }

  /**
   * The power fill is drawn before cells[8] so the frame overlays it.
   */
  public static void paintHud(Graphics g)
  {
    rect = Layout.getRect(8, 7);
    g.setColor(0xFFFF00);
    g.fillRect(rect[0], rect[1], powerBarWidth, rect[3]);
    cells[8].draw(g);
    rect = Layout.getRect(8, 3);

    // the lower bar follows the real health one pixel per frame
    if ((temp = hpBarWidth - shownHp) != 0) {
      // Steps one pixel per frame, e.g. target 40 and shown 45 gives 44.
      shownHp += temp > 0 ? 1 : -1;
    }
    // The lower half of the image at the lagging width goes first, then the upper half at the
    // current width on top, so lost health stays visible briefly.
    g.drawRegion(hpImage, 0, hpHeight, shownHp, hpHeight, 0, rect[0], rect[1], 0);
    g.drawRegion(hpImage, 0, 0, hpBarWidth, hpHeight, 0, rect[0], rect[1], 0);

    if (GameCanvas.player.skillStage > 0) {
      rect = Layout.getRect(8, 6);

      // Icons sit side by side with a 1 px gap, e.g. stage 3 with a 10 px icon is drawn 22 px
      // right of the slot.
      g.drawImage(powerImage, rect[0] + (powerWidth + 1) * (GameCanvas.player.skillStage - 1), rect[1], 0);

      drawX = Layout.getX(8, 2);
      drawY = Layout.getY(8, 2);
      // Frame 4 plus the stage while the skill is usable, otherwise frame 11.
      temp = GameCanvas.player.canUseSkill() ? 4 + GameCanvas.player.skillStage : 11;
      SceneData.blocks[SceneData.effectBlockId].drawFrame(g, (short)temp, iconFrame, drawX, drawY, false);
    }
    GraphicsUtil.drawNumberAligned(g, String.valueOf(GameCanvas.player.score), Layout.getRect(8, 5), 3, (byte)0);

    GraphicsUtil.drawNumberAligned(g, String.valueOf(GameCanvas.player.hitPoints[5]), Layout.getRect(8, 4), 3, (byte)2);
  }

  /**
   * Results appear in stages: the kill bar first, the damage bar once shown kills catch up, then
   * score, bonus and rank once shown damage catches up.
   */
  public static void paintResults(Graphics g)
  {
    cells[9].paint(g);
    if (!cells[9].drawn) {
      return;
    }
    rect = Layout.getRect(9, 2);
    // Bar width uses the rect's inner width, e.g. 15 of 30 kills on a 104 px rect gives 50 px and
    // 50%.
    temp = GameCanvas.shownKills * (rect[2] - 4) / GameCanvas.totalEnemies;
    g.setColor(0xBBFF);
    g.fillRect(rect[0] + 2, rect[1] + 2, temp, rect[3] - 4);
    temp = GameCanvas.shownKills * 100 / GameCanvas.totalEnemies;
    drawText(g, temp + "%", 9, 4, 3, 0xBBFF);
    if ((GameCanvas.shownKills >= GameCanvas.kills) || (GameCanvas.shownKills >= GameCanvas.totalEnemies))
    {
      rect = Layout.getRect(9, 3);
      temp = GameCanvas.shownDamage * (rect[2] - 4) / GameCanvas.player.hitPoints[1];
      g.setColor(0xBBFF);
      // The bar is clamped to the inner width, but the percentage below is not.
      g.fillRect(rect[0] + 2, rect[1] + 2, temp < rect[2] - 4 ? temp : rect[2] - 4, rect[3] - 4);
      temp = GameCanvas.shownDamage * 100 / GameCanvas.player.hitPoints[1];
      drawText(g, temp + "%", 9, 5, 3, 0xBBFF);
      if ((GameCanvas.shownDamage < GameCanvas.player.hitPoints[1]) && (GameCanvas.shownDamage < GameCanvas.damageTaken))
        return;
      drawText(g, "" + GameCanvas.levelScore, 9, 6, 3, 0xBBFF);

      drawText(g, "" + GameCanvas.levelBonus, 9, 7, 3, 0xBBFF);

      // Rank 0 below 60, 1 below 120, 2 below 180, else 3; e.g. 130 picks image 3 from group 7.
      temp = GameCanvas.rankScore < 60 ? 0 : GameCanvas.rankScore < 120 ? 1 : GameCanvas.rankScore < 180 ? 2 : 3;

      Layout.paintImage(g, 7, 1 + temp, Layout.getRect(9, 8));
    }
  }

  /**
   * Restarts the animated slot for panel 0 or 1; panel 2's slot 7 is reset by showTip instead.
   */
  public static final void openDialog(short panel)
  {
    resetFrames();
    switch (panel) {
    case 0:
      Layout.resetSlot(10, 1);
      break;
    case 1:
      Layout.resetSlot(10, 2);
      break;
    }
  }

  /**
   * Also sets GameCanvas.textDone, and returns the rect of the panel's continue area once the text
   * animation has finished, otherwise null. Panels 0 and 1 draw the portrait with opposite final
   * flags.
   */
  public static final short[] paintDialog(Graphics g, short panel)
  {
    switch (panel) {
    case 0:
      drawX = Layout.getX(10, 5);
      drawY = Layout.getY(10, 5);
      GameCanvas.textDone = Layout.drawSlotAnimated(g, 10, 1, false);
      SceneData.blocks[SceneData.portraitBlockId].drawFrame(g, GameCanvas.portraitId, introFrame, drawX, drawY, true);

      if (GameCanvas.textDone) {
        return Layout.getRect(10, 3);
      }
      break;
    case 1:
      drawX = Layout.getX(10, 6);
      drawY = Layout.getY(10, 6);
      GameCanvas.textDone = Layout.drawSlotAnimated(g, 10, 2, false);
      SceneData.blocks[SceneData.portraitBlockId].drawFrame(g, GameCanvas.portraitId, introFrame, drawX, drawY, false);

      if (GameCanvas.textDone) {
        return Layout.getRect(10, 4);
      }
      break;
    case 2:
      GameCanvas.textDone = Layout.drawSlotAnimated(g, 10, 7, false);
      if (GameCanvas.textDone)
        return Layout.getRect(10, 8);
      break;
    default:
      return null;
    }
    return null;
  }

  /**
   * tipLength starts at 1 so the first character shows on the first visible frame.
   */
  public static final void showTip(byte stage)
  {
    tipDelay = 0;
    tipId = stage;
    tipLength = 1;
    tipVisible = false;
    Layout.resetSlot(10, 7);
  }

  /**
   * Each visible frame adds one character. Once the tip is full, tipDelay counts up, and the frame
   * after it passes 20 sets tipId to -1 to hide the tip. tipId must stay within 1 to 6.
   */
  public static final void paintTip(Graphics g)
  {
    if (tipId > 0) {
      tipVisible = Layout.drawSlotAnimated(g, 10, 7, false);

      // the tip is typed out one character per frame, then held for a while
      if (tipVisible) {
        drawText(g, crystalTips[tipId].substring(0, tipLength), 10, 8, 6, 0xFFFFFF);
        if (tipDelay > 20)
          tipId = -1;
        else if (tipDelay > 0)
          tipDelay++;
        else if (++tipLength >= crystalTips[tipId].length())
          tipDelay++;
      }
    }
  }

  /**
   * Text mode 0 scrolls sideways, 1 scrolls upward, and any other mode draws static aligned text.
   */
  public static final void drawText(Graphics g, String text, int group, int slot, int anchor, int color)
  {
    short[] area = Layout.getRect(group, slot);

    switch (Layout.getTextMode(group, slot)) {
    case 0:
      drawClippedText(g, text, area, anchor, color);
      break;
    case 1:
      drawScrollText(g, text, area, anchor, color);
      break;
    default:
      GraphicsUtil.drawTextAligned(g, text, area, anchor, color);
    }
  }

  /**
   * Overflowing text moves up one pixel per frame until its offset reaches minus its height, then
   * wraps to the area height to re-enter from below. Only overflowing text uses up a scroll slot;
   * text that fits resets the current slot without advancing.
   */
  public static void drawScrollText(Graphics g, String text, short[] area, int anchor, int color)
  {
    int height = GraphicsUtil.drawMarkupText(g, text, scrollOffsets[scrollIndex], area, color);

    if (area[3] < height) {
      if (scrollOffsets[scrollIndex] > -height)
        scrollOffsets[scrollIndex]--;
      else
        scrollOffsets[scrollIndex] = area[3];
      scrollIndex++;
    } else {
      scrollOffsets[scrollIndex] = 0;
    }
  }

  /**
   * Text wider than the area is drawn from half the area width plus the offset, moving left one
   * pixel per frame until minus its width, then wrapping to the area width. E.g. a 150 px text in
   * a 100 px area starts at 50.
   */
  public static void drawClippedText(Graphics g, String text, short[] area, int anchor, int color)
  {
    short width = TextRenderer.textWidth(text);

    if (area[2] < width) {
      GraphicsUtil.drawTextOffset(g, text, (short)(scrollOffsets[scrollIndex] + (area[2] >> 1)), area, anchor, color);

      if (scrollOffsets[scrollIndex] > -width)
        scrollOffsets[scrollIndex]--;
      else
        scrollOffsets[scrollIndex] = area[2];
      scrollIndex++;
    } else {
      scrollOffsets[scrollIndex] = 0;
      GraphicsUtil.drawTextOffset(g, text, scrollOffsets[scrollIndex], area, anchor, color);
    }
  }
}
