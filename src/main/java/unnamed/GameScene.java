package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene implements MoveTables {
  private static int temp;
  private static short drawX;
  private static short drawY;
  private static short[] rect = new short[4];
  private static byte[] introFrame = new byte[2];
  private static byte[] iconFrame = new byte[2];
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
  private static byte command;
  private static boolean introDone = false;

  //Menu buttons
  private static final String[] menuLabels = { "\u7ee7\u7eed\u6e38\u620f","\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355", "\u97f3\u91cf" };
  private static boolean helpShown = false;
  private static boolean confirmExit = false;
  private static boolean confirmReturn = false;
  private static short shownHp;
  private static short hpBarWidth;
  private static short powerBarWidth;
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
  private static short[] scrollOffsets = new short[4];
  private static byte scrollIndex = 0;
  public static final byte[][][] navigationTable = { { null, null, null, null, null,
					  { -1, 6, -1, -1, -101, -101, 0 },
					  { 5, 7, -101, -101, -101, -101, 0 },
					  { 6, 8, -1, -1, -101, -101, 0 },
					  { 7, -1, -101, -101, -101, -101, 0 } }, { null, null, null, null, { -101, -101, -1, 5, -101, -101, -1 }, { -101, -101, 4, 6, -101, -101, -1 }, { -101, -101, 5, -1, -101, -101, -1 } }, { null, null, { -1, 3, -1, -1, -1, -1, -1 }, { 2, 4, -1, -1, -1, -1, -1 }, { 3, 5, -1, -1, -1, -1, -1 }, { 4, 6, -1, -1, -1, -1, -1 }, { 5, 7, -1, -1, -1, -1, -1 }, { 6, -1, -1, -1, -1, -1, -1 } }, { null, null, null, { -1, 5, -1, -1, -101, -101, -101 }, null, { 3, 5, -1, -1, -101, -101, -101 } }, { { -1, -1, -1, -1, -1, -102, -1 } },
					  null,
					  { null, null, null, null, null, { -1, 6, -1, -1, -101, -101, 0 }, { 5, 7, -101, -101, -101, -101, 0 }, { 6, -1, -1, -1, -101, -101, 0 } },
					  null, null, null, null, null };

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

  public static final void enterMenu(byte paramByte) {
    GameCanvas.changeState((byte)11);
    setCell(paramByte);
    temp = 0;
  }

  public static final void setCell(byte paramByte) {
    currentCell = cells[paramByte];
    enterCell(currentCell);
    currentCell.anchor = 0;
    KeyState.reset();
  }

  public static final void backToCell(byte paramByte) {
    exitCell(currentCell);
    currentCell = cells[paramByte];
    KeyState.reset();
  }

  public static final void openChild(byte paramByte) {
    cells[paramByte].count = currentCell.group;
    cells[paramByte].anchor = (byte)(currentCell.anchor + 1);
    currentCell = cells[paramByte];
    enterCell(currentCell);
    KeyState.reset();
  }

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

  public static void paint(Graphics paramGraphics) {
    scrollIndex = 0;
    paintCell(paramGraphics, currentCell);
  }

  private static final boolean handleCommand(Cell paramCell) {
    switch (command)
    {
    case -104:
      return false;
    case -103:
      GameCanvas.changeState(GameCanvas.previousGameState);
      return true;
    case -102:
      backToCell(paramCell.count);
      return true;
    case -101:
      return false;
    case -100:
      openChild(paramCell.readValue((byte)6));
      return true;
    case -1:
      return true;
    }
    paramCell.setIndex(command);
    return true;
  }

  public static final void initCells(short[][][] paramArrayOfShort) {
    cells = new Cell[paramArrayOfShort.length];
    for (short s1 = 0; s1 < paramArrayOfShort.length; s1 = (short)(s1 + 1))
      cells[s1] = new Cell(s1, paramArrayOfShort[s1]);
  }

  private static final void enterCell(Cell paramCell)
  {
    switch (paramCell.group)
    {
    case 0:
      enterPauseMenu(paramCell);
      break;
    case 1:
      enterShipSelect(paramCell);
      break;
    case 2:
      enterItemSelect(paramCell);
      break;
    case 3:
      enterGameOver(paramCell);
      break;
    case 6:
      enterSubMenu(paramCell);
      break;
    }
  }

  private static final void exitCell(Cell paramCell)
  {
    switch (paramCell.group)
    {
    case 0:
      exitPauseMenu(paramCell);
      break;
    case 1:
      exitShipSelect(paramCell);
      break;
    case 2:
      exitItemSelect(paramCell);
      break;
    case 3:
      exitGameOver(paramCell);
      break;
    case 6:
      exitSubMenu(paramCell);
      break;
    }
  }

  private static final void paintCell(Graphics paramGraphics, Cell paramCell)
  {
    switch (paramCell.group)
    {
    case 0:
      GameCanvas.currentScene.drawBackground(paramGraphics);
      GameCanvas.drawObjects(paramGraphics);
      GameCanvas.drawSprites(paramGraphics);
      paintPauseMenu(paramGraphics, paramCell);
      break;
    case 1:
      paintShipSelect(paramGraphics, paramCell);
      break;
    case 2:
      paintItemSelect(paramGraphics, paramCell);
      break;
    case 3:
      GameCanvas.drawAll(paramGraphics);
      paintGameOver(paramGraphics, paramCell);
      break;
    case 6:
      GameCanvas.currentScene.drawBackground(paramGraphics);
      GameCanvas.drawObjects(paramGraphics);
      GameCanvas.drawSprites(paramGraphics);
      paintSubMenu(paramGraphics, paramCell);
      break;
    }
  }

  private static final void updateCell(Cell paramCell)
  {
    command = paramCell.currentState();
    if (command == -1) {
      return;
    }
    if (handleCommand(paramCell)) {
      return;
    }
    switch (paramCell.group)
    {
    case 0:
      updatePauseMenu(paramCell);
      break;
    case 1:
      updateShipSelect(paramCell);
      break;
    case 2:
      updateItemSelect(paramCell);
      break;
    case 3:
      updateGameOver(paramCell);
    }
  }

  public static final void pointerPressed(int paramInt1, int paramInt2) {
    switch (currentCell.group)
    {
    case 0:
      if (helpShown) {
        if ((paramInt2 > 250) && (paramInt2 < 270)) {
          if ((paramInt1 > 30) && (paramInt1 < 70))
            KeyState.press(4);
          else if ((paramInt1 > 170) && (paramInt1 < 210))
            KeyState.press(8);
        } else if ((paramInt2 > 290) && (paramInt1 > 210)) {
          KeyState.press(8192);
        }
        return;
      }
      if (GameCanvas.pointInRect(paramInt1, paramInt2, Layout.getRect(0, 3))) {
        KeyState.press(4096); break;
      }
      if (GameCanvas.pointInRect(paramInt1, paramInt2, Layout.getRect(0, 4))) {
        KeyState.press(8192); break;
      }
      for (int b = 0; b < menuLabels.length; b++) {
        temp = 5 + b;
        if (GameCanvas.pointInRect(paramInt1, paramInt2, Layout.getRect(0, temp)))
        {
          if (currentCell.index == temp)
            KeyState.press(20608);
          else
            currentCell.index = (byte)temp;
          return;
        }
      }
      break;
    case 1:
      if (paramInt2 > 300) {
        if (paramInt1 < 30)
          KeyState.press(4096);
        else if (paramInt1 > 210)
          KeyState.press(8192);
        return;
      }
      for (int b = 0; b < 3; b++) {
        temp = 4 + b;
        if (GameCanvas.pointInRect(paramInt1, paramInt2, Layout.getRect(1, temp))) {
          cells[1].index = (byte)temp; return;
        }
      }
      for (int b = 0; b < 6; b++) {
        temp = 2 + b;
        if (GameCanvas.pointInRect(paramInt1, paramInt2, Layout.getRect(2, temp))) {
          cells[2].index = (byte)temp; return;
        }
      }
      break;
    case 3:
      if ((paramInt2 > 295) && (paramInt1 > 195)) {
        KeyState.press(8192);
      }
      break;
    case 6:
      if (GameCanvas.pointInRect(paramInt1, paramInt2, Layout.getRect(6, 3))) {
        KeyState.press(4096);
      } else if (GameCanvas.pointInRect(paramInt1, paramInt2, Layout.getRect(6, 4))) {
        KeyState.press(8192);
      }
      for (int b = 0; b < 3; b++) {
        temp = 5 + b;
        if (GameCanvas.pointInRect(paramInt1, paramInt2, Layout.getRect(6, temp)))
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

  public static final void enterShipSelect(Cell paramCell) {
    paramCell.index = 4;
    resetFrames();
    loadSelectBlock();
    createPreview();
    introDone = false;
    enterItemSelect(cells[2]);
  }

  public static final void exitShipSelect(Cell paramCell) {
    releasePreview();
    exitItemSelect(cells[2]);
  }

  public static final void paintShipSelect(Graphics paramGraphics, Cell paramCell)
  {
    Animator localAu = SceneData.blocks[2];

    localAu.drawFrame(paramGraphics, 0, introFrame[0], 120, 160, false);
    // the intro animation runs before the selection is shown
    if (!introDone)
    {
      introDone = localAu.isFinished(0, introFrame);
      if (!introDone)
        localAu.advance((short)0, introFrame);
      return;
    }
    GameCanvas.heroIndex = (byte)(paramCell.index - 4);
    paramCell.draw(paramGraphics);
    drawX = Layout.getX(1, 3);
    drawY = Layout.getY(1, 3);
    SceneData.blocks[SceneData.menuSceneId].drawFrame(paramGraphics, (short)GameCanvas.heroIndex, iconFrame, drawX, drawY, true);
    paintItemSelect(paramGraphics, cells[2]);
    drawX = Layout.getX(1, 2);
    drawY = Layout.getY(1, 2);
    paintPreview(paramGraphics, GameCanvas.heroIndex, GameCanvas.stageIndex, drawX, drawY);
  }

  public static final void updateShipSelect(Cell paramCell) {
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
      data[6] = (short)GameCanvas.preloadIds[GameCanvas.heroIndex];
      previewShip.spawn(data);
      previewShip.addFlag(16);
      previewShip.addFlag(8);
      previewShip.weapon = new Controller(previewShip);
    }
    GameCanvas.clearSpriteSlots();
  }

  public static final void releasePreview() {
    GameCanvas.clearSpriteSlots();
    previewShip.weapon = null;
    previewShip = null;
  }

  public static final void paintPreview(Graphics paramGraphics, byte paramShip, byte paramLevel, short x, short y) {
    previewShip.weapon.x = x;
    previewShip.x = x;
    previewShip.weapon.y = y;
    previewShip.y = y;
    previewShip.spriteSet = (short)GameCanvas.preloadIds[paramShip];
    previewShip.poseId = (short)paramShip;
    previewShip.recalcStats();
    previewShip.weapon.setType((short)paramLevel);
    previewShip.weapon.update();
    previewShip.advanceAnim();
    previewShip.paint(paramGraphics, x, y);
    previewShip.handleActionSwitch();
    for (int i = 119; i >= 0; i--) {
      if (GameCanvas.spriteSlots[i] != null) {
        if (!GameCanvas.spriteSlots[i].hasFlag(16) && GameCanvas.spriteSlots[i].isFinished()) {
          GameCanvas.spriteSlots[i].release();
          GameCanvas.spriteSlots[i] = null;
        } else if (!GraphicsUtil.rectsOverlap(GameCanvas.spriteSlots[i].bounds, GameCanvas.viewRect)) {
          GameCanvas.spriteSlots[i].release();
          GameCanvas.spriteSlots[i] = null;
        } else {
          GameCanvas.spriteSlots[i].move();
          GameCanvas.spriteSlots[i].animate();
          GameCanvas.spriteSlots[i].render(paramGraphics);
          GameCanvas.spriteSlots[i].age++;
        }
      }
    }
  }

  public static final void loadSelectBlock() {
    SceneData.loadBlock((short)2);
  }

  public static final void enterItemSelect(Cell paramCell) {
    paramCell.index = 2;
  }

  public static final void exitItemSelect(Cell paramCell)
  {
  }

  public static final void paintItemSelect(Graphics paramGraphics, Cell paramCell)
  {
    GameCanvas.stageIndex = (byte)(paramCell.index - 2);
    paramCell.draw(paramGraphics);
  }

  public static final void updateItemSelect(Cell paramCell)
  {
  }

  public static final void enterGameOver(Cell paramCell) {
    paramCell.reset();
    paramCell.index = 3;
  }

  public static final void exitGameOver(Cell paramCell)
  {
  }

  public static final void paintGameOver(Graphics paramGraphics, Cell paramCell)
  {
    GameCanvas.drawFillBackground(paramGraphics, 0);
    TextRenderer.drawString(paramGraphics, "\u4f60\u5df2\u7ecf\u88ab\u51fb\u843d\u4e86!", 120, 160, 33, 16777215);
    TextRenderer.drawString(paramGraphics, "\u8fd4\u56de", 240, 320, 40, 16777215);
  }

  public static final void updateGameOver(Cell paramCell) {
    if (KeyState.isPressed(8192)) {
      KeyState.reset();
      GameCanvas.changeState((byte)1);
    }
  }

  public static final void enterSubMenu(Cell paramCell) {
    paramCell.index = 5;
    paramCell.reset();
  }

  public static final void exitSubMenu(Cell paramCell)
  {
  }

  public static final void paintSubMenu(Graphics paramGraphics, Cell paramCell)
  {
    paramCell.paint(paramGraphics);
  }

  public static final void enterPauseMenu(Cell paramCell) {
    confirmExit = false;
    confirmReturn = false;
    paramCell.index = 5;
    paramCell.reset();
  }

  public static final void exitPauseMenu(Cell paramCell)
  {
  }

  public static final void paintPauseMenu(Graphics paramGraphics, Cell paramCell)
  {
    if (helpShown) {
      GameCanvas.drawHelp(paramGraphics);
      return;
    }
    paramCell.paint(paramGraphics);
    if (!paramCell.drawn) {
      return;
    }
    if (confirmExit) {
      drawText(paramGraphics, "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f", 0, 1, 3, 48127);
    } else if (confirmReturn) {
      drawText(paramGraphics, "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f", 0, 1, 3, 48127);
    } else {
      for (byte b = 0; b < menuLabels.length; b = (byte)(b + 1)) {
        int i = paramCell.index == 5 + b ? 16777215 : 48127;
        // the last entry also shows the current volume step
        drawText(paramGraphics, b == 3 ? menuLabels[b] + " [" + SoundPlayer.volume / 20 + "]" : menuLabels[b], 0, 5 + b, 3, i);
      }
    }
  }

  public static final void updatePauseMenu(Cell paramCell) {
    if (!paramCell.drawn)
      return;
    switch (paramCell.index) {
    case 5:
      if (KeyState.isPressed(20608))
        GameCanvas.changeState((byte)3);
      break;
    case 6:
      if (helpShown) {
        GameCanvas.updateHelpPaging();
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
      if (confirmReturn) {
        if (KeyState.isPressed(20608))
          GameCanvas.changeState((byte)1);
        else if (KeyState.isPressed(8192))
          confirmReturn = false;
        return;
      }if (KeyState.isPressed(20608))
        confirmReturn = true; break;
    case 8:
      if (KeyState.isPressed(20608))
        GameCanvas.showMessage((byte)1, (byte)4); else if (KeyState.isPressed(4))
        SoundPlayer.setVolume((byte)(SoundPlayer.volume - 20)); else if (KeyState.isPressed(8))
        SoundPlayer.setVolume((byte)(SoundPlayer.volume + 20));
      break;
    }

    if (KeyState.isPressed(8192))
      GameCanvas.changeState((byte)3);
  }

  public static void updateBars(Player2 paramPlayer, byte paramByte)
  {
    switch (paramByte)
    {
    case 0:
      hpBarWidth = (short)(hpWidth * paramPlayer.hitPoints[0] / paramPlayer.hitPoints[1]);
      break;
    case 1:
      powerBarWidth = (short)(Layout.getWidth(8, 7) * paramPlayer.skillProgress / 200);
    }
  }

  public static void paintHud(Graphics paramGraphics)
  {
    rect = Layout.getRect(8, 7);
    paramGraphics.setColor(16776960);
    paramGraphics.fillRect(rect[0], rect[1], powerBarWidth, rect[3]);
    cells[8].draw(paramGraphics);
    rect = Layout.getRect(8, 3);

    // the lower bar follows the real health one pixel per frame
    if ((temp = hpBarWidth - shownHp) != 0) {
      shownHp = (short)(shownHp + (temp > 0 ? 1 : -1));
    }
    paramGraphics.drawRegion(hpImage, 0, hpHeight, shownHp, hpHeight, 0, rect[0], rect[1], 0);
    paramGraphics.drawRegion(hpImage, 0, 0, hpBarWidth, hpHeight, 0, rect[0], rect[1], 0);

    if (GameCanvas.player.skillStage > 0) {
      rect = Layout.getRect(8, 6);

      paramGraphics.drawImage(powerImage, rect[0] + (powerWidth + 1) * (GameCanvas.player.skillStage - 1), rect[1], 0);

      drawX = Layout.getX(8, 2);
      drawY = Layout.getY(8, 2);
      temp = GameCanvas.player.canUseSkill() ? 4 + GameCanvas.player.skillStage : 11;
      SceneData.blocks[SceneData.endSceneId].drawFrame(paramGraphics, (short)temp, iconFrame, drawX, drawY, false);
    }
    GraphicsUtil.drawNumberAligned(paramGraphics, String.valueOf(GameCanvas.player.score), Layout.getRect(8, 5), 3, (byte)0);

    GraphicsUtil.drawNumberAligned(paramGraphics, String.valueOf(GameCanvas.player.hitPoints[5]), Layout.getRect(8, 4), 3, (byte)2);
  }

  public static void paintResults(Graphics paramGraphics)
  {
    cells[9].paint(paramGraphics);
    if (!cells[9].drawn) {
      return;
    }
    rect = Layout.getRect(9, 2);
    temp = GameCanvas.displayedA * (rect[2] - 4) / GameCanvas.totalValue;
    paramGraphics.setColor(48127);
    paramGraphics.fillRect(rect[0] + 2, rect[1] + 2, temp, rect[3] - 4);
    temp = GameCanvas.displayedA * 100 / GameCanvas.totalValue;
    drawText(paramGraphics, temp + "%", 9, 4, 3, 48127);
    if ((GameCanvas.displayedA >= GameCanvas.earned) || (GameCanvas.displayedA >= GameCanvas.totalValue))
    {
      rect = Layout.getRect(9, 3);
      temp = GameCanvas.displayedB * (rect[2] - 4) / GameCanvas.player.hitPoints[1];
      paramGraphics.setColor(48127);
      paramGraphics.fillRect(rect[0] + 2, rect[1] + 2, temp < rect[2] - 4 ? temp : rect[2] - 4, rect[3] - 4);
      temp = GameCanvas.displayedB * 100 / GameCanvas.player.hitPoints[1];
      drawText(paramGraphics, temp + "%", 9, 5, 3, 48127);
      if ((GameCanvas.displayedB < GameCanvas.player.hitPoints[1]) && (GameCanvas.displayedB < GameCanvas.lost))
        return;
      drawText(paramGraphics, "" + GameCanvas.bonusValue, 9, 6, 3, 48127);

      drawText(paramGraphics, "" + GameCanvas.extraValue, 9, 7, 3, 48127);

      temp = GameCanvas.resultScore < 60 ? 0 : GameCanvas.resultScore < 120 ? 1 : GameCanvas.resultScore < 180 ? 2 : 3;

      Layout.paintImage(paramGraphics, 7, 1 + temp, Layout.getRect(9, 8));
    }
  }

  public static final void openDialog(short paramShort)
  {
    resetFrames();
    switch (paramShort) {
    case 0:
      Layout.resetSlot(10, 1);
      break;
    case 1:
      Layout.resetSlot(10, 2);
      break;
    }
  }

  public static final short[] paintDialog(Graphics paramGraphics, short paramShort)
  {
    switch (paramShort) {
    case 0:
      drawX = Layout.getX(10, 5);
      drawY = Layout.getY(10, 5);
      GameCanvas.textDone = Layout.drawSlotAnimated(paramGraphics, 10, 1, false);
      SceneData.blocks[SceneData.menuSceneId].drawFrame(paramGraphics, GameCanvas.spareX, introFrame, drawX, drawY, true);

      if (GameCanvas.textDone) {
        return Layout.getRect(10, 3);
      }
      break;
    case 1:
      drawX = Layout.getX(10, 6);
      drawY = Layout.getY(10, 6);
      GameCanvas.textDone = Layout.drawSlotAnimated(paramGraphics, 10, 2, false);
      SceneData.blocks[SceneData.menuSceneId].drawFrame(paramGraphics, GameCanvas.spareX, introFrame, drawX, drawY, false);

      if (GameCanvas.textDone) {
        return Layout.getRect(10, 4);
      }
      break;
    case 2:
      GameCanvas.textDone = Layout.drawSlotAnimated(paramGraphics, 10, 7, false);
      if (GameCanvas.textDone)
        return Layout.getRect(10, 8);
      break;
    default:
      return null;
    }
    return null;
  }

  public static final void showTip(byte paramByte)
  {
    tipDelay = 0;
    tipId = paramByte;
    tipLength = 1;
    tipVisible = false;
    Layout.resetSlot(10, 7);
  }

  public static final void paintTip(Graphics paramGraphics)
  {
    if (tipId > 0) {
      tipVisible = Layout.drawSlotAnimated(paramGraphics, 10, 7, false);

      // the tip is typed out one character per frame, then held for a while
      if (tipVisible) {
        drawText(paramGraphics, crystalTips[tipId].substring(0, tipLength), 10, 8, 6, 16777215);
        if (tipDelay > 20)
          tipId = -1;
        else if (tipDelay > 0)
          tipDelay = (byte)(tipDelay + 1);
        else if ((tipLength = (byte)(tipLength + 1)) >= crystalTips[tipId].length())
          tipDelay = (byte)(tipDelay + 1);
      }
    }
  }

  public static final void drawText(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    short[] area = Layout.getRect(paramInt1, paramInt2);

    switch (Layout.getTextMode(paramInt1, paramInt2)) {
    case 0:
      drawClippedText(paramGraphics, paramString, area, paramInt3, paramInt4);
      break;
    case 1:
      drawScrollText(paramGraphics, paramString, area, paramInt3, paramInt4);
      break;
    default:
      GraphicsUtil.drawTextAligned(paramGraphics, paramString, area, paramInt3, paramInt4);
    }
  }

  public static void drawScrollText(Graphics paramGraphics, String paramString, short[] paramArrayOfShort, int paramInt1, int paramInt2)
  {
    int i = GraphicsUtil.drawMarkupText(paramGraphics, paramString, scrollOffsets[scrollIndex], paramArrayOfShort, paramInt2);

    if (paramArrayOfShort[3] < i) {
      if (scrollOffsets[scrollIndex] > -i)
        scrollOffsets[scrollIndex] = (short)(scrollOffsets[scrollIndex] - 1);
      else
        scrollOffsets[scrollIndex] = paramArrayOfShort[3];
      scrollIndex = (byte)(scrollIndex + 1);
    } else {
      scrollOffsets[scrollIndex] = 0;
    }
  }

  public static void drawClippedText(Graphics paramGraphics, String paramString, short[] paramArrayOfShort, int paramInt1, int paramInt2)
  {
    short s1 = TextRenderer.textWidth(paramString);

    if (paramArrayOfShort[2] < s1) {
      GraphicsUtil.drawTextOffset(paramGraphics, paramString, (short)(scrollOffsets[scrollIndex] + (paramArrayOfShort[2] >> 1)), paramArrayOfShort, paramInt1, paramInt2);

      if (scrollOffsets[scrollIndex] > -s1)
        scrollOffsets[scrollIndex] = (short)(scrollOffsets[scrollIndex] - 1);
      else
        scrollOffsets[scrollIndex] = paramArrayOfShort[2];
      scrollIndex = (byte)(scrollIndex + 1);
    } else {
      scrollOffsets[scrollIndex] = 0;
      GraphicsUtil.drawTextOffset(paramGraphics, paramString, scrollOffsets[scrollIndex], paramArrayOfShort, paramInt1, paramInt2);
    }
  }
}
