/*
 * Holds helpers the other tests import: building an ArticuloDap from server-shaped JSON, starting
 * Navigation under Robolectric, and reaching its ListView and rows. Its own test opens the history
 * and switches between history and favourites through the menu handlers.
 */
package com.jalnelio.dalealplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelio.dalealplay2.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Every field comes from id: visto is 10 + id, the slug is video-id, and ids 1 to 9 give
     * durations 00:01:00 to 00:09:00. The video URL holds an &amp; entity.
     */
    static ArticuloDap video(int id, String titulo, String thumbnail) throws JSONException {
        JSONObject jVideo = new JSONObject().put("id", id).put("titulo", titulo).put("descripcion", "Desc " + id)
                .put("user_id", "9").put("fecha", "2026-01-01").put("visto", 10 + id).put("votos", 2)
                .put("thumbnail", thumbnail).put("urlVideo", "http://v.example/" + id + ".mp4?a=1&amp;b=2")
                .put("slug", "video-" + id).put("duracion", "00:0" + id + ":00");
        // Places the video under Video, with AppUser and Categoria beside it, the shape the
        // ArticuloDap constructor reads.
        return new ArticuloDap(new JSONObject().put("Video", jVideo)
                .put("AppUser", new JSONObject().put("username", "autor" + id))
                .put("Categoria", new JSONObject().put("titulo", "Humor")));
    }

    static Navigation abrir() {
        // Runs a new activity through to a resumed, visible state. Its onCreate also replaces the
        // static database manager.
        return Robolectric.buildActivity(Navigation.class).setup().get();
    }

    static ListView lista(Navigation navigation) {
        // Navigation sets the ListView as its content view, so it is the first child of
        // android.R.id.content.
        return (ListView) ((ViewGroup) navigation.findViewById(android.R.id.content)).getChildAt(0);
    }

    static View fila(Navigation navigation, int i) {
        ListView lista = lista(navigation);
        // Asks the adapter for a new row with no convertView instead of reading laid-out children,
        // so rows off screen can be reached as well.
        return lista.getAdapter().getView(i, null, lista);
    }

    static String titulo(View fila) {
        return ((TextView) fila.findViewById(R.id.tituloArticulo)).getText().toString();
    }

    @Test
    public void abreElHistorialYCambiaAFavoritos() throws Exception {
        // The first opening only creates the database manager; the second opening lists what was
        // inserted.
        abrir();
        DataBaseManager db = Navigation.getDataBaseManager();
        db.insertArticuloQuery(video(1, "Viejo", ""), false, 1700000000000L);
        db.insertArticuloQuery(video(2, "Nuevo", ""), false, 1700000005000L);
        db.updateArticulo(video(1, "Viejo", ""), true, null);

        Navigation navigation = abrir();
        assertNotNull(Navigation.getDataBaseManager());
        assertEquals(2, lista(navigation).getCount());
        assertEquals("Nuevo", titulo(fila(navigation, 0)));
        assertEquals("Viejo", titulo(fila(navigation, 1)));

        // The menu is built by hand and passed to the activity's handlers, because no real options
        // menu is shown.
        RoboMenu menu = new RoboMenu(navigation);
        navigation.onCreateOptionsMenu(menu);
        navigation.onOptionsItemSelected(menu.findItem(R.string.favoritos));
        assertEquals(1, lista(navigation).getCount());
        assertEquals("Viejo", titulo(fila(navigation, 0)));
        // The title comes from the chosen item's string resource.
        assertEquals("Favoritos", navigation.getTitle().toString());

        navigation.onOptionsItemSelected(menu.findItem(R.string.historial));
        assertEquals(2, lista(navigation).getCount());
        assertEquals("Historial", navigation.getTitle().toString());
    }
}
