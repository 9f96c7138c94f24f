/*
 * Runs DataBaseManager against the database Navigation creates. It checks how plays and favourites
 * are recorded and counted, and how the history and favourites pages are ordered and cut by offset
 * and limit.
 */
package com.jalnelio.dalealplay;

import static com.jalnelio.dalealplay.NavigationTest.video;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    /**
     * Joins ids with single spaces and trims the trailing one: ids 3, 2, 1 give "3 2 1".
     */
    static String ids(ArrayList<ArticuloDap> articuloDaps) {
        StringBuilder ids = new StringBuilder();
        for (ArticuloDap articuloDap : articuloDaps) {
            ids.append(articuloDap.getId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void registraReproduccionFavoritoYCuenta() throws Exception {
        NavigationTest.abrir();
        DataBaseManager db = Navigation.getDataBaseManager();
        ArticuloDap visto = video(5, "Visto", "");
        // A play insert makes the video present and in history but not favourite. The is* methods
        // return counts, here 1 or 0.
        db.insertArticuloQuery(visto, false, 1700000000000L);
        assertEquals(1, db.isArticuloPresent(visto));
        assertEquals(1, db.isArticuloInHistorial(visto));
        assertEquals(0, db.isArticuloInFavorito(visto));

        // An update with a new time reports one row changed, and the stored play time moves to
        // that time.
        assertEquals(1, db.updateArticulo(visto, false, 1700000009000L));
        ArticuloDap leido = DataBaseManager.historialVideosFor(0, 20).get(0);
        assertEquals(1700000009000L, leido.getFechaReproduccion());
        assertEquals("video-5", leido.getSlug());
        assertEquals("00:05:00", leido.getDuracion());
        assertEquals(1, db.updateArticulo(visto, true, null));
        assertEquals(1, db.isArticuloInFavorito(visto));

        ArticuloDap favorito = video(6, "Favorito", "");
        // Stored straight as favourite with no play time, so it counts as favourite but not as
        // history.
        db.insertArticuloQuery(favorito, true, null);
        assertEquals(1, db.isArticuloInFavorito(favorito));
        assertEquals(0, db.isArticuloInHistorial(favorito));
        assertEquals(0, db.isArticuloPresent(video(7, "Nunca", "")));
    }

    @Test
    public void paginasDeHistorialYFavoritos() throws Exception {
        NavigationTest.abrir();
        DataBaseManager db = Navigation.getDataBaseManager();
        db.insertArticuloQuery(video(1, "Uno", ""), false, 1700000001000L);
        db.insertArticuloQuery(video(3, "Tres", ""), false, 1700000003000L);
        db.insertArticuloQuery(video(2, "Dos", ""), false, 1700000002000L);
        db.insertArticuloQuery(video(4, "Cuatro", ""), true, null);
        db.updateArticulo(video(1, "Uno", ""), true, null);

        // History runs from the newest play to the oldest, whatever the insert order. Video 4 was
        // never played, so it is absent.
        assertEquals("3 2 1", ids(DataBaseManager.historialVideosFor(0, 20)));
        // Offset 1 and limit 1 pick the second-newest play, id 2.
        assertEquals("2", ids(DataBaseManager.historialVideosFor(1, 1)));
        // Favourites hold video 1, played and later marked, and video 4, never played, in that
        // order.
        assertEquals("1 4", ids(DataBaseManager.favoritosVideosFor(0, 20)));
    }
}
