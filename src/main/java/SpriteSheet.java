/*
 * Holds a sheet image plus per-frame tables (position in the image, draw offset, width, height)
 * and draws one frame at the current x, y through MainScreen.g. The tables come either from a
 * resource stream via readFrames or from another sheet via the copy constructor. loaded gates
 * drawing, and index selects the frame, with negative values hiding it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    public SpriteSheet(){
    }
    public SpriteSheet(String s){
        DataInputStream datainputstream = null;
        try {
            image = Image.createImage(s.concat(".png"));
            datainputstream = new DataInputStream(getClass().getResourceAsStream(s.concat(".nfo")));
            readFrames(datainputstream);
            datainputstream.close();
            datainputstream = null;
            // Set only after the image and the table both load; a failure leaves loaded false, so
            // draw does nothing.
            loaded = true;
        }
        catch(Exception exception) {
            try {
                datainputstream.close();
            }
            catch(Exception error) {}
        }
    }
    /**
     * Shares the image and the offset arrays with bp but copies the origin, width and height
     * tables, so changing those in one sheet leaves the other alone. A frameCount of 0 makes the
     * first loop throw, which is caught, leaving loaded false.
     */
    public SpriteSheet(SpriteSheet bp){
        try {
            image = bp.image;
            frameCount = bp.frameCount;
            originX = new short[frameCount];
            frameWidth = new short[frameCount];
            frameHeight = new short[frameCount];
            offsetX = new byte[frameCount];
            offsetY = new byte[frameCount];
            int index = 0;
            do{
                originX[index] = bp.originX[index];
                index++;
            }while(index < frameCount);
            offsetX = bp.offsetX;
            offsetY = bp.offsetY;
            int index2 = 0;
            do{
                frameWidth[index2] = bp.frameWidth [index2];
                index2++;
            } while(index2 < frameCount);
            int index3 = 0;
            do{
                frameHeight[index3] = bp.frameHeight[index3];
                index3++;
            } while(index3 < frameCount);
            loaded = true;
        }
        catch(Exception error) {}
    }
    protected void readFrames(DataInputStream datainputstream)
        throws Exception {
       int index;
       // Read order: a frame count, one short origin per frame, the x offsets, the y offsets, then
       // one width and one height per frame. Each do-while needs at least one frame.
       frameCount = MainScreen.readByte(datainputstream);
       originX = new short[frameCount];
       frameWidth = new short[frameCount];
       frameHeight = new short[frameCount];
       offsetX = new byte[frameCount];
       offsetY = new byte[frameCount];
       int index2 = 0;
       do{
          originX[index2] = (short)MainScreen.readShort(datainputstream);
          index2++;
       } while(index2 < frameCount);
       MainScreen.readFully(datainputstream, offsetX);
       MainScreen.readFully(datainputstream, offsetY);
       index = 0;
       do {
          frameWidth[index] = (short)MainScreen.readByte(datainputstream);
          index++;
       } while(index < frameCount);
       int index3 = 0;
       do{
          frameHeight[index3] = (short)MainScreen.readByte(datainputstream);
          index3++;
       }
       while(index3 < frameCount);
       return;
    }

    public void draw() {
       short width = 0;
       short height = 0;
       int left = 0;
       int top = 0;
       if(index < 0) {
          return;
        }
       if(loaded) {
          left = x;
          top = y;
          // Culls before the offsets are applied: the unshifted position must lie within the
          // 176x208 screen, and after the offsets the frame must not lie wholly left of or above
          // it.
          if(left >= 176 || top >= 208) {
             return;
            }
          left += offsetX[index];
          top += offsetY[index];
          width = frameWidth[index];
          height = frameHeight[index];
          if(left < -width || top < -height) {
             return;
            }
          // The clip is the frame rectangle and the sheet is drawn shifted by originX, so only
          // that frame shows, taken from the sheet's top edge.
          MainScreen.g.setClip(left, top, width, height);
          MainScreen.g.drawImage(image,left - originX[index], top, Graphics.TOP | Graphics.LEFT);
        }
     }
    protected Image image;
    protected short[] originX;
    protected byte[] offsetX;
    protected byte[] offsetY;
    protected short[] frameWidth;
    protected short[] frameHeight;
    public int index;
    public int framesLeft;
    public int frameCount;
    public int x, y;
    public boolean loaded;
    static int loadCount = 0;
    static boolean debugEnabled = false;
}
