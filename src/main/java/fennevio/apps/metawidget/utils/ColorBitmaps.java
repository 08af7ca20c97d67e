/*
 * Produces a small 10 by 10 ARGB_8888 bitmap filled entirely with one color, painted through a
 * Canvas.
 */
package fennevio.apps.metawidget.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ColorBitmaps {

    public static Bitmap createSolidBitmap(int color){
        Bitmap solidBitmap = Bitmap.createBitmap( 10, 10,Bitmap. Config.ARGB_8888);

        Canvas canvas = new Canvas(solidBitmap);
        canvas.drawColor(color);

        return solidBitmap;
    }

}
