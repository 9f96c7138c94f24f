/*
 * Checks ImageWorker end to end through Navigation. A 3x5 red PNG is written to the cache
 * directory, and two played videos point at it: one by its real file: URI, one by a URI with no
 * file. The test polls the main looper until the loaded row's logo changes. It then checks that
 * the bitmap arrived and that the other row kept its placeholder.
 */
package com.jalnelio.dalealplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.jalnelio.dalealplay2.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWorkerTest {

    @Test
    public void cargaLaMiniaturaYSinArchivoDejaElMarcador() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mini.png");
        Bitmap rojo = Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
        rojo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            rojo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NavigationTest.abrir();
        DataBaseManager db = Navigation.getDataBaseManager();
        // Appending "-no" gives a file: URI with no file behind it, so the load fails and nothing
        // is posted.
        db.insertArticuloQuery(NavigationTest.video(1, "Sin archivo", png.toURI() + "-no"), false, 1700000000000L);
        db.insertArticuloQuery(NavigationTest.video(2, "Con archivo", png.toURI().toString()), false, 1700000005000L);
        Navigation navigation = NavigationTest.abrir();

        // Row 1 is the older play time and row 0 the newer.
        ImageView sinArchivo = (ImageView) NavigationTest.fila(navigation, 1).findViewById(R.id.logo);
        ImageView conArchivo = (ImageView) NavigationTest.fila(navigation, 0).findViewById(R.id.logo);
        Drawable marcador = sinArchivo.getDrawable();
        Drawable antes = conArchivo.getDrawable();
        // At most 250 rounds of 20 ms, about 5 s. The decoding thread runs for real, and idling
        // the main looper runs the posted setImageBitmap.
        for (int i = 0; i < 250 && conArchivo.getDrawable() == antes; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(antes, conArchivo.getDrawable());
        Bitmap cargado = ((BitmapDrawable) conArchivo.getDrawable()).getBitmap();
        assertEquals(3, cargado.getWidth());
        assertEquals(Color.RED, cargado.getPixel(1, 1));
        // The same drawable object, so the failed load left the placeholder in place.
        assertSame(marcador, sinArchivo.getDrawable());
    }
}
