/*
 * Models a ball that falls under constant gravity and draws itself centred on its position. Each
 * move advances the position by a time step and fills the trail arrays with the pixels passed on
 * the way, so the whole path between frames is kept, not only the end point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ball {

   public int x = 0;
   public int y = 0;
   public int dx, dy;
   public int[] trailX = new int[1000];
   public int[] trailY = new int[1000];
   public int trailCount = 0;
   public byte state;
   /**
    * Shared by every ball; each constructor reloads it, and a failed load is ignored, leaving the
    * previous value in place.
    */
   public static Image ballImage;
   public int ticks = 0;
   public boolean active = false;

   public Ball(int x, int y) {
      try {
         ballImage = Image.createImage("/ball2.png");
      }
      catch (Exception e) {
      }
      this.x = x;
      this.y = y;
      this.state = (byte) 0;

   }

   public void draw(final Graphics graphics) {
      graphics.setClip(0, 0, 176, 208);
      graphics.drawImage(Ball.ballImage, this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
   }

   public void move(final int n) {
      int i = x;
      int j = y;
      trailCount = 0;
      // The time step is n >> 5 and gravity is 1: for n = 64, t = 2, and with dy = 3 y grows by 6
      // + 2 = 8, then dy becomes 5.
      y += dy * (n >> 5) + 1 * (n >> 5) * (n >> 5) / 2;
      dy += 1 * (n >> 5);
      x += dx * (n >> 5);

      // record the points between the old and new position (Bresenham line)
      int l = x - i;
      int sx = 0;
      if (l < 0) {
         sx = -1;
         l = -l;
      } else if (l > 0) {
         sx = 1;
      }
      int m = y - j;
      int sy = 0;
      if (m < 0) {
         sy = -1;
         m = -m;
      } else if (m > 0) {
         sy = 1;
      }
      boolean yLong = false;
      if (m > l) {
         int temp = l;
         l = m;
         m = temp;
         yLong = true;
      }
      // Bresenham error term for the longer axis; the inner loop steps the shorter axis each time
      // it turns non-negative.
      int e = 2 * m - l;
      for (int k = 0; k < l; k += 1) {
         trailX[k] = i;
         trailY[k] = j;
         while (e >= 0) {
            if (yLong) {
               i += sx;
            } else {
               j += sy;
            }
            e -= 2 * l;
         }
         if (yLong) {
            j += sy;
         } else {
            i += sx;
         }
         e += 2 * m;
         trailCount = k;
      }
      // trailCount ends as the last loop index l - 1, so for l >= 2 it becomes l and the new
      // position is stored there, giving entries 0..l. A one-pixel move keeps only the old point.
      // The longer axis step must stay under 1000 pixels.
      if (trailCount > 0) {
         trailCount++;
         trailX[trailCount] = x;
         trailY[trailCount] = y;
      }
   }

}
