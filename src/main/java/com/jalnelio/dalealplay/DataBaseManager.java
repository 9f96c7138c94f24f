/*
 * Keeps watched and favorite videos in one SQLite table keyed by video id. A nonzero
 * fechaReproduccion marks a history row and favorito 1 marks a favorite. Static loaders page
 * through either list via the shared instance from Navigation and turn each cursor row into an
 * ArticuloDap through its database constructor. Presence checks count matching rows, and callers
 * choose between insertArticuloQuery and updateArticulo from that count; each of those writes only
 * one of the two flag columns.
 */
package com.jalnelio.dalealplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Clase que hereda de SQLiteOpenHelper y necesita los metodos:
 * SQLiteOpenHelper(Contexto, nombre BD, cursor, version BD)
 * OnCreate
 * OnUpgrade
 * getReadableDatabase ()
 * getWritableDatabase ()
 * Creara las tablas si no existen.
 */
public class DataBaseManager extends SQLiteOpenHelper {
    public static final String DALEALPLAY_DB_NAME = "DALEALPLAY_DB";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the existing table as it
     * is.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String VIDEOS_TABLE_NAME = "Videos";
    /**
     * SQLite assigns column affinity from the declared type name: INT, INT ZEROFILL and TINYINT(1)
     * get integer affinity, and MEDIUMTEXT gets text affinity. Inserts never set idVideos; rows
     * are looked up by idDap.
     */
    private static final String VIDEOS_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + VIDEOS_TABLE_NAME + " (\n" +
                    "  idVideos INT PRIMARY KEY,\n" +
                    "  idDap TEXT NULL DEFAULT '0',\n" +
                    "  titulo TEXT NULL DEFAULT 'Titulo',\n" +
                    "  descripcion TEXT NULL DEFAULT 'Descripcion',\n" +
                    "  visto INT ZEROFILL NULL DEFAULT 0,\n" +
                    "  votos INT ZEROFILL NULL DEFAULT 0,\n" +
                    "  thumbnail TEXT NULL,\n" +
                    "  urlVideo TEXT NULL,\n" +
                    "  slug TEXT NULL,\n" +
                    "  duracion TEXT NULL DEFAULT '00:00:00',\n" +
                    "  autor TEXT NULL DEFAULT 'Autor',\n" +
                    "  categoria TEXT NULL DEFAULT 'Categoria',\n" +
                    "  fechaReproduccion MEDIUMTEXT NULL DEFAULT 0,\n" +
                    "  favorito TINYINT(1) NULL DEFAULT false\n" +
                    "  );";

    /**
     * Opening is lazy: onCreate builds the table on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    DataBaseManager(Context context) {
        super(context, DALEALPLAY_DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Reads one page of history and closes its cursor.
     */
    public static ArrayList<ArticuloDap> historialVideosFor(Integer taskNumber, Integer limitPerTask) {
        // taskNumber is a zero-based page index; taskNumber 2 with limitPerTask 10 skips 20 rows
        // and returns rows 21 to 30, most recent play first. A null argument fails when it is
        // unboxed.
        Cursor c = Navigation.getDataBaseManager().selectArticulosDeHistorialQuery(taskNumber, limitPerTask);
        ArrayList<ArticuloDap> articuloDaps = new ArrayList<>();

        while (c.moveToNext()) {
            // getColumnIndexOrThrow throws if a column is missing. favorito is read as an int, and
            // any positive value becomes true.
            ArticuloDap articuloDap = new ArticuloDap(c.getString(c.getColumnIndexOrThrow("idDap")), c.getString(c.getColumnIndexOrThrow("titulo"))
                    , c.getString(c.getColumnIndexOrThrow("descripcion")), c.getInt(c.getColumnIndexOrThrow("visto")), c.getInt(c.getColumnIndexOrThrow("votos")),
                    c.getString(c.getColumnIndexOrThrow("thumbnail")), c.getString(c.getColumnIndexOrThrow("urlVideo")), c.getString(c.getColumnIndexOrThrow("slug")),
                    c.getString(c.getColumnIndexOrThrow("autor")), c.getString(c.getColumnIndexOrThrow("categoria")), c.getLong(c.getColumnIndexOrThrow("fechaReproduccion")),
                    c.getInt(c.getColumnIndexOrThrow("favorito")) > 0, c.getString(c.getColumnIndexOrThrow("duracion")));
            articuloDaps.add(articuloDap);
        }
        c.close();
        return articuloDaps;
    }

    public static ArrayList<ArticuloDap> favoritosVideosFor(Integer taskNumber, Integer limitPerTask) {
        // Pages the same way as the history loader, but because favorites are ordered by
        // fechaReproduccion descending, favorites never played (value 0) come after played ones.
        Cursor c = Navigation.getDataBaseManager().selectArticulosDeFavoritosQuery(taskNumber, limitPerTask);
        ArrayList<ArticuloDap> articuloDaps = new ArrayList<>();

        while (c.moveToNext()) {
            ArticuloDap articuloDap = new ArticuloDap(c.getString(c.getColumnIndexOrThrow("idDap")), c.getString(c.getColumnIndexOrThrow("titulo"))
                    , c.getString(c.getColumnIndexOrThrow("descripcion")), c.getInt(c.getColumnIndexOrThrow("visto")), c.getInt(c.getColumnIndexOrThrow("votos")),
                    c.getString(c.getColumnIndexOrThrow("thumbnail")), c.getString(c.getColumnIndexOrThrow("urlVideo")), c.getString(c.getColumnIndexOrThrow("slug")),
                    c.getString(c.getColumnIndexOrThrow("autor")), c.getString(c.getColumnIndexOrThrow("categoria")), c.getLong(c.getColumnIndexOrThrow("fechaReproduccion")),
                    c.getInt(c.getColumnIndexOrThrow("favorito")) > 0, c.getString(c.getColumnIndexOrThrow("duracion")));
            articuloDaps.add(articuloDap);
        }
        c.close();
        return articuloDaps;
    }

    /**
     * These methods return a row count rather than a boolean; duplicate rows for the same id give
     * values above 1. Each query cursor is closed once counted.
     */
    public int isArticuloPresent(ArticuloDap articuloDap) {
        // idDap is a TEXT column compared with an unquoted integer. SQLite applies the column's
        // text affinity to the literal, so a stored '42' matches idDap==42.
        return contar(this.getReadableDatabase().query(VIDEOS_TABLE_NAME, null, "idDap==" + articuloDap.getId(), null, null, null, "fechaReproduccion", null));
    }

    public int isArticuloInFavorito(ArticuloDap articuloDap) {
        return contar(this.getReadableDatabase().query(VIDEOS_TABLE_NAME, null, "idDap==" + articuloDap.getId() + " AND favorito==1", null, null, null, "fechaReproduccion", null));
    }

    public int isArticuloInHistorial(ArticuloDap articuloDap) {
        return contar(this.getReadableDatabase().query(VIDEOS_TABLE_NAME, null, "idDap==" + articuloDap.getId() + " AND fechaReproduccion!=0", null, null, null, "fechaReproduccion", null));
    }

    private static int contar(Cursor c) {
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Only one extra column is written: fechaReproduccion when a play time is given, otherwise
     * favorito, so a history insert leaves favorito at its default.
     */
    public String insertArticuloQuery(ArticuloDap articuloDap, boolean favorito, Long last_play_time) {
        String columnaExtra;
        Object valorExtra;
        if (last_play_time != null) {
            columnaExtra = "fechaReproduccion";
            valorExtra = last_play_time;
        } else {
            columnaExtra = "favorito";
            valorExtra = favorito ? 1 : 0;
        }
        // The extra column name comes only from the two literals above, and all values are bound
        // through ? placeholders, so quotes in titles or descriptions need no escaping. The method
        // returns the SQL text, not a row id.
        String insertVideosTableQuery = "INSERT INTO " + VIDEOS_TABLE_NAME + " (idDap, titulo, descripcion, visto, votos, thumbnail, urlVideo, slug, duracion, autor, categoria, " + columnaExtra + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

        // The id is passed as text to match the TEXT type of idDap.
        Object[] valores = new Object[]{
                "" + articuloDap.getId(),
                articuloDap.getTitulo(),
                articuloDap.getDescripcion(),
                articuloDap.getVisto(),
                articuloDap.getVotos(),
                articuloDap.getThumbnailUrl(),
                articuloDap.getVideoUrl(),
                articuloDap.getSlug(),
                articuloDap.getDuracion(),
                articuloDap.getAutor(),
                articuloDap.getCategoria(),
                valorExtra
        };

        this.getWritableDatabase().execSQL(insertVideosTableQuery, valores);
        return insertVideosTableQuery;
    }

    public int updateArticulo(ArticuloDap articuloDap, boolean favorito, Long last_play_time) {
        ContentValues valuesToUpdate = new ContentValues();
        if (last_play_time != null) {
            valuesToUpdate.put("fechaReproduccion", last_play_time);
        } else {
            // ContentValues binds a Boolean as 1 or 0, which matches the favorito==1 filter in the
            // favorites query.
            valuesToUpdate.put("favorito", favorito);
        }
        // Returns how many rows changed: 0 means no row has this idDap, and every duplicate row
        // with that idDap is updated.
        return this.getReadableDatabase().update(VIDEOS_TABLE_NAME, valuesToUpdate, "idDap ==" + articuloDap.getId(), null);
    }

    public Cursor selectArticulosDeHistorialQuery(int taskNumber, int limitPerTask) {
        // The limit string is "offset, count"; page 0 with limit 15 gives "0, 15".
        return this.getReadableDatabase().query(VIDEOS_TABLE_NAME, null, "fechaReproduccion!=0 ", null, null, null, "fechaReproduccion DESC", taskNumber * limitPerTask + ", " + limitPerTask);
    }

    public Cursor selectArticulosDeFavoritosQuery(int taskNumber, int limitPerTask) {
        return this.getReadableDatabase().query(VIDEOS_TABLE_NAME, null, "favorito==1 ", null, null, null, "fechaReproduccion DESC", taskNumber * limitPerTask + ", " + limitPerTask);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(VIDEOS_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
