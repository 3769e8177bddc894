/*
 * Spawns projectiles from one table entry in LevelData.shots and runs each projectile's life. Each
 * row of the entry becomes one Sprite, registered with GameCanvas under a handle. While its delay
 * lasts, a sprite only drifts with the camera. After that, each update advances its animation,
 * releases it once it leaves the view or its animation ends, moves it and tests hits against the
 * player or nearby objects. A hit deals damage and may switch the sprite to its hit animation;
 * release clears animator, animData and bounds, so no update, render or hit test may run on a
 * released sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite {

   /**
    * Value 1 means live and 2 means playing the hit animation; update acts on no other value.
    */
   public short state;
   public short handle;
   public short posX;
   public short posY;
   public short spawnX;
   public short spawnY;
   public short velX;
   public short velY;
   public short accelX;
   public short accelY;
   public short damage;
   public short baseFrame;
   public short hitFrame;
   public short frame;
   public short flags;
   public short delay;
   /**
    * Two bytes of animation progress advanced by the animator; index 0 is also the sub-frame
    * passed to getBox and drawFrame.
    */
   private byte[] animData;
   /**
    * Left, top, right, bottom in world coordinates, with the same inclusive edges overlaps
    * compares against hitBox.
    */
   public short[] bounds;
   public short age;
   private boolean byPlayer;
   private GameObject owner;
   private Animator animator;
   
   public Sprite() {
   }

   public boolean hasFlag(int flag) {
      return (flags & flag) != 0;
   }

   public static void spawn(GameObject owner, short spriteId, boolean byPlayer) {
      short[][] instances = LevelData.shots[spriteId];
      short[] instance = null;
      // The value -1 means the aim angle has not been computed yet. The first type-1 row sets it,
      // and every later row in this spawn reuses it, so a spread keeps its shape around one aim
      // line.
      int flipAngle = -1;
      
      for (byte b = 0; b < instances.length; ++b) {
         instance = instances[b];

         Sprite sprite = new Sprite();
         sprite.owner = owner;
         sprite.byPlayer = byPlayer;
         sprite.animator = SceneData.blocks[instance[1]];
         // The row's base damage plus the owner's hitPoints[4].
         sprite.damage = (short)(instance[3] + owner.hitPoints[4]);
         sprite.baseFrame = instance[2];
         sprite.hitFrame = instance[6];
         sprite.delay = instance[12];
         sprite.spawnX = instance[9];
         sprite.spawnY = instance[10];
         sprite.accelX = instance[7];
         sprite.accelY = instance[8];
         sprite.flags = instance[11];
         sprite.frame = (sprite.flags & 1) == 0 ? sprite.baseFrame : (short)(sprite.baseFrame - 1);
         sprite.state = 1;
         sprite.animData = new byte[2];
         // release later passes this handle back to removeSprite.
         sprite.handle = GameCanvas.addSprite(sprite, (byte)(byPlayer ? 119 : 69));
         switch (instance[0]) {
            case 1: // aimed at the target, angle computed once per spawn
               sprite.posX = (short)(sprite.spawnX + owner.x);
               sprite.posY = (short)(sprite.spawnY + owner.y);
               int angle = instance[4];
               if (flipAngle < 0) {
                  // Aims 60 units above the player's y.
                  flipAngle = GraphicsUtil.atan2Degrees(GameCanvas.player.x - sprite.posX, GameCanvas.player.y - sprite.posY - 60);
               }
               angle += flipAngle;
               // Worked example: a row angle of 300 plus an aim of 90 gives 390, which wraps to
               // 30.
               if (angle >= 360) {
                  angle -= 360;
               }
               // Speed instance[5] is split with sin for x and cos for y.
               sprite.velX = (short)GraphicsUtil.multiplyBySin(instance[5], angle);
               sprite.velY = (short)GraphicsUtil.multiplyByCos(instance[5], angle);
               break;
            case 0: // fixed direction, relative to the owner
               sprite.posX = (short)(sprite.spawnX + owner.x);
               sprite.posY = (short)(sprite.spawnY + owner.y);
               sprite.velX = (short)GraphicsUtil.multiplyBySin(instance[5], instance[4]);
               sprite.velY = (short)GraphicsUtil.multiplyByCos(instance[5], instance[4]);
               // Adding cameraStep keeps the shot's motion relative to the scrolling screen.
               sprite.velY = (short)(GameCanvas.cameraStep + sprite.velY);
               break;
            case 6: // fixed direction, relative to the screen centre
               sprite.posX = (short)(sprite.spawnX + GameCanvas.cameraX + 120);
               sprite.posY = (short)(sprite.spawnY + GameCanvas.cameraY + 160);
               sprite.velX = (short)GraphicsUtil.multiplyBySin(instance[5], instance[4]);
               sprite.velY = (short)GraphicsUtil.multiplyByCos(instance[5], instance[4]);
               sprite.velY = (short)(GameCanvas.cameraStep + sprite.velY);
               break;
         }

         // bounds must exist before updateBounds writes into it.
         sprite.bounds = new short[4];
         sprite.updateBounds();
      }
   }

   public void update() {
      // While delayed, the sprite is not animated, hit-tested or drawn, and it only scrolls with
      // the camera.
      if (this.delay > 0) {
         --this.delay;
         this.posY = (short)(GameCanvas.cameraStep + this.posY);
         this.updateBounds();
         return;
      }

      ++age;
      animate();
      // Off-view sprites are dropped before any state handling.
      if (!GraphicsUtil.rectsOverlap(bounds, GameCanvas.viewRect)) {
         release();
         return;
      }

      switch (state) {
         case 1: // live
            // Without flag 16 the shot lives one animation cycle. With flag 1 it loops back to
            // baseFrame.
            if (!hasFlag(16) && isFinished()) {
               release();
               return;
            }
            if (hasFlag(1) && isFinished()) {
               setFrame(baseFrame);
            }
            move();
            checkHits();
            return;
         case 2: // playing the hit animation
            if (isFinished()) {
               release();
            }
            break;
      }
   }

   private final void updateBounds() {
      final Animator animator = this.animator;
      // getBox fills a box relative to the frame, which is then shifted by the current position.
      animator.getBox((byte)1, this.frame, this.animData[0], this.bounds);
      this.bounds[0] += this.posX;
      this.bounds[1] += this.posY;
      this.bounds[2] += this.posX;
      this.bounds[3] += this.posY;
   }

   public void release() {
      this.animData = null;
      this.animator = null;
      this.bounds = null;
      GameCanvas.removeSprite(this.handle);
   }

   public void move() {
      // Flag 4 pins the sprite to its owner at the spawn offset and ignores velocity.
      if (hasFlag(4)) {
         this.posX = (short)(this.owner.x + this.spawnX);
         this.posY = (short)(this.owner.y + this.spawnY);
      }
      else {
         this.posX = (short)(this.posX + this.velX);
         this.posY = (short)(this.posY + this.velY);
         // Acceleration changes velocity after the move, so it takes effect on the next step.
         this.velX = (short)(this.velX + this.accelX);
         this.velY = (short)(this.velY + this.accelY);
      }
      
      this.updateBounds();
   }

   public void checkHits() {
      if (byPlayer) {
         GameObject object = null;
         // Only the near objects listed in nearIds are tested, and only those with attr 1 can be
         // hit.
         for (int i = -1 + GameCanvas.objectCount; i >= 0; --i) {
            object = GameCanvas.objects[GameCanvas.nearIds[i]];
            if (object.hasAttr(1) && this.overlaps(object)) {
               this.hit(object);
            }
         }
      }
      else if (this.overlaps(GameCanvas.player)) {
         this.hit(GameCanvas.player);
      }
   }

   public final boolean overlaps(GameObject other) {
      return this.bounds[0] <= other.hitBox[2] && other.hitBox[0] <= this.bounds[2] && this.bounds[1] <= other.hitBox[3] && other.hitBox[1] <= this.bounds[3];
   }

   public void hit(GameObject hit) {
      // Targets in state 1 take no damage.
      if (hit.state == 1) {
         return;
      }
      hit.damage(-this.damage);
      // With flag 2 the shot keeps its live state after a hit, so it can hit again on every update
      // while it overlaps.
      if (this.state != 2 && !this.hasFlag(2)) {
         this.setFrame(this.hitFrame);
         this.state = 2;
      }
   }

   private final void setFrame(short frame) {
      this.frame = frame;
      // Resetting progress and age keeps isFinished false until the next advance.
      this.animData[1] = 0;
      this.animData[0] = 0;
      this.age = 0;
   }

   public final boolean isFinished() {
      // The age check stops a freshly reset animation from counting as finished.
      return age > 0 && animData[0] == 0 && animData[1] == 0;
   }

   public final void animate() {
      this.animator.advance(this.frame, this.animData);
   }

   public void render(Graphics graphics) {
      if (delay > 0) {
         return;
      }
      // World coordinates become screen coordinates by subtracting the camera offset.
      animator.drawFrame(graphics, frame, animData[0], posX - GameCanvas.cameraX, posY - GameCanvas.cameraY, false);
   }
   
}
