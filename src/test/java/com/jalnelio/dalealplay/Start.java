/*
 * Runs as a Robolectric JUnit method. When the videos property is set, each element of the JSON
 * array is stored as played, at play times 1 ms apart. The activity is then reopened so it lists
 * them. Next the method pumps the main looper so thumbnail threads can post their bitmaps. Finally
 * it prints the title and each laid-out row, and renders the decor view to a PNG.
 */
package com.jalnelio.dalealplay;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelio.dalealplay2.R;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start for a person, under Robolectric (not a test: surefire's patterns skip it):
 * mvn -B -q test -Dtest=Start -Dvideos=FILE records the videos of FILE as played, opens
 * Navigation, prints the rows shown and draws the screen into target/navigation.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Navigation navigation = NavigationTest.abrir();
        String videos = System.getProperty("videos");
        if (videos != null) {
            JSONArray jVideos = new JSONArray(new String(Files.readAllBytes(Paths.get(videos)), StandardCharsets.UTF_8));
            // Element i is stored at playTime + i, so later elements count as newer and come first
            // in the history.
            long playTime = System.currentTimeMillis();
            for (int i = 0; i < jVideos.length(); i++) {
                ArticuloDap articuloDap = new ArticuloDap(jVideos.getJSONObject(i));
                Navigation.getDataBaseManager().insertArticuloQuery(articuloDap, false, playTime + i);
            }
            // Reopened so onCreate queries the rows just stored.
            navigation = NavigationTest.abrir();
        }
        // Thirty rounds, each a real 100 ms sleep plus 100 ms of looper time, about 3 s in all,
        // for the thumbnail threads to finish and post.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View decor = navigation.getWindow().getDecorView();
        ListView lista = NavigationTest.lista(navigation);
        System.out.println(navigation.getTitle());
        // Only children laid out on screen are printed, unlike NavigationTest.fila, which builds
        // any row.
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            System.out.println(((TextView) fila.findViewById(R.id.tituloArticulo)).getText()
                    + " | " + ((TextView) fila.findViewById(R.id.duracionTextView)).getText()
                    + " | " + ((TextView) fila.findViewById(R.id.vistoTextView)).getText());
        }
        // Sized to the decor view's laid-out width and height, and drawn with native graphics so
        // the PNG holds real pixels.
        Bitmap pantalla = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(pantalla));
        // The path is relative to the working directory, the project root when run through mvn.
        try (FileOutputStream out = new FileOutputStream("target/navigation.png")) {
            pantalla.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/navigation.png");
    }
}
