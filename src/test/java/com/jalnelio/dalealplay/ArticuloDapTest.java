/*
 * Checks ArticuloDap on two levels. The first is parsing server-shaped JSON. The second is the
 * rows its adapter builds inside Navigation: texts, title size, favourite icon, favourite
 * toggling, sharing and the report popup. Data goes into the database first, and Navigation is
 * reopened so onCreate lists it. Rows come from the NavigationTest helpers.
 */
package com.jalnelio.dalealplay;

import static com.jalnelio.dalealplay.NavigationTest.fila;
import static com.jalnelio.dalealplay.NavigationTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnelio.dalealplay2.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticuloDapTest {
    /**
     * It is 46 characters long. The row test expects it to get a smaller, two-line title, while
     * the five-letter "Corto" gets the larger one-line title.
     */
    private static final String TITULO_LARGO = "Un titulo de video que pasa de cuarenta letras";

    /**
     * Reads, through Robolectric's shadow, the resource the favourite button's drawable was
     * created from. This tells the coloured icon from the grey one.
     */
    static int icono(View fila) {
        ImageView boton = (ImageView) fila.findViewById(R.id.favoritoImageAsButton);
        return shadowOf(boton.getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends only an ACTION_DOWN at (1,1). The popup tests use it on views that must close the
     * popup on touch rather than on click.
     */
    static void tocar(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void leeElJsonDelServidor() throws Exception {
        // The thumbnail holds an &amp; entity, and the getter returns it as a plain &. The
        // helper's video URL is checked the same way below.
        ArticuloDap completo = video(3, "Gol", "http://img.example/t.jpg?w=1&amp;h=2");
        assertEquals(3, completo.getId());
        assertEquals("Gol", completo.getTitulo());
        // The helper sets visto to 10 + id, so id 3 gives 13.
        assertEquals(13, completo.getVisto());
        assertEquals("http://img.example/t.jpg?w=1&h=2", completo.getThumbnailUrl());
        assertEquals("http://v.example/3.mp4?a=1&b=2", completo.getVideoUrl());
        assertEquals("video-3", completo.getSlug());
        assertEquals("00:03:00", completo.getDuracion());
        assertEquals("autor3", completo.getAutor());
        assertEquals("Humor", completo.getCategoria());

        // Only a Video object, with no AppUser or Categoria beside it. The constructor still
        // succeeds and leaves author and category null.
        JSONObject sinAutor = new JSONObject().put("Video", new JSONObject().put("id", 4).put("titulo", "Solo")
                .put("descripcion", "d").put("user_id", "1").put("fecha", "f").put("visto", 1).put("votos", 0)
                .put("thumbnail", "t").put("urlVideo", "u").put("slug", "solo").put("duracion", "00:00:09"));
        ArticuloDap parcial = new ArticuloDap(sinAutor);
        assertEquals("solo", parcial.getSlug());
        assertEquals("00:00:09", parcial.getDuracion());
        assertNull(parcial.getAutor());
        assertNull(parcial.getCategoria());
    }

    @Test
    public void filaMuestraTextosTamanoEIcono() throws Exception {
        NavigationTest.abrir();
        DataBaseManager db = Navigation.getDataBaseManager();
        // Both are stored as played but not favourite. Video 2 has the later play time, so it
        // comes first in the history page.
        db.insertArticuloQuery(video(1, "Corto", ""), false, 1700000001000L);
        db.insertArticuloQuery(video(2, TITULO_LARGO, ""), false, 1700000002000L);
        // Marks video 2 as favourite, so its row must show the coloured icon.
        db.updateArticulo(video(2, TITULO_LARGO, ""), true, null);
        // Reopened so onCreate reads the rows just written.
        Navigation navigation = NavigationTest.abrir();

        View largo = fila(navigation, 0);
        TextView titulo = (TextView) largo.findViewById(R.id.tituloArticulo);
        assertEquals(TITULO_LARGO, titulo.getText().toString());
        assertEquals(12f, titulo.getTextSize(), 0.01f);
        assertEquals(2, titulo.getMaxLines());
        // Both values come from the helper: id 2 gives 00:02:00 and 10 + 2 = 12.
        assertEquals("Duración: 00:02:00", ((TextView) largo.findViewById(R.id.duracionTextView)).getText().toString());
        assertEquals("Veces visto: 12", ((TextView) largo.findViewById(R.id.vistoTextView)).getText().toString());
        assertEquals(R.drawable.favorito_color, icono(largo));

        View corto = fila(navigation, 1);
        titulo = (TextView) corto.findViewById(R.id.tituloArticulo);
        assertEquals(16f, titulo.getTextSize(), 0.01f);
        assertEquals(1, titulo.getMaxLines());
        assertEquals(R.drawable.menu_favoritos_gris, icono(corto));
    }

    @Test
    public void favoritoSeMarcaYSeQuitaEnLaMismaFila() throws Exception {
        // The first opening only creates the database manager that the inserts need.
        NavigationTest.abrir();
        Navigation.getDataBaseManager().insertArticuloQuery(video(8, "Visto", ""), false, 1700000001000L);
        Navigation navigation = NavigationTest.abrir();
        View fila = fila(navigation, 0);
        View boton = fila.findViewById(R.id.favoritoImageAsButton);

        // The first click marks the row's video favourite in both the icon and the database.
        boton.performClick();
        assertEquals(R.drawable.favorito_color, icono(fila));
        // The count stays 1, so marking favourite updates the existing row instead of adding a
        // second one.
        assertEquals(1, Navigation.getDataBaseManager().isArticuloPresent(video(8, "Visto", "")));
        assertTrue(DataBaseManager.historialVideosFor(0, 20).get(0).isFavorito());
        assertEquals(1, DataBaseManager.favoritosVideosFor(0, 20).size());

        // The second click clears the favourite, but the video stays in the history.
        boton.performClick();
        assertEquals(R.drawable.menu_favoritos_gris, icono(fila));
        assertEquals(0, DataBaseManager.favoritosVideosFor(0, 20).size());
        assertEquals(1, DataBaseManager.historialVideosFor(0, 20).size());
    }

    @Test
    public void compartirAbreElSelectorConLaPaginaDelVideo() throws Exception {
        Navigation navigation = NavigationTest.abrir();
        // Built straight from a fresh adapter, so the video need not be in the database.
        View fila = new ArticuloDap.ArticuloDapAdapter(navigation, new ArrayList<>(Arrays.asList(video(5, "Gol", ""))),
                new ImageWorker()).getView(0, null, null);
        fila.findViewById(R.id.compartirImageAsButton).performClick();

        Intent selector = shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent enviar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("text/plain", enviar.getType());
        // The shared text is the video's page URL, ending in its slug video-5.
        assertEquals("http://www.clipplay.example/videos/video-5", enviar.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void denunciarMuestraElPopupYSeCierra() throws Exception {
        NavigationTest.abrir();
        Navigation.getDataBaseManager().insertArticuloQuery(video(1, "Malo", ""), false, 1700000001000L);
        Navigation navigation = NavigationTest.abrir();
        View boton = fila(navigation, 0).findViewById(R.id.denunciarImageAsButton);

        boton.performClick();
        // The latest popup shown on the application, read through Robolectric.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(R.id.denunciarLayout, popup.getContentView().getId());
        tocar(popup.getContentView().findViewById(R.id.imageButtonCancell));
        assertFalse(popup.isShowing());

        // A second click must open the popup again after it was closed.
        boton.performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The layout's third child also closes the popup. It is reached by position rather than by
        // id, so this step depends on the layout's child order.
        tocar(((LinearLayout) popup.getContentView()).getChildAt(2));
        assertFalse(popup.isShowing());
    }
}
