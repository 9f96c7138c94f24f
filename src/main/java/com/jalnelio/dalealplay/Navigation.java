/*
 * Creates the database manager, keeps it in a static field read through getDataBaseManager, and
 * fills a single ListView with page 0 of the history. Each menu choice builds a new adapter for
 * the history or favourites page. The one ImageWorker is shared by every adapter.
 */
package com.jalnelio.dalealplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.jalnelio.dalealplay2.R;

import java.util.ArrayList;

/**
 * Launcher activity: opens the app's database and shows the first page of the history or of the
 * favourites, chosen from the options menu.
 */
public class Navigation extends Activity {
    private static final int LIMIT_PER_TASK = 20;
    private static DataBaseManager dataBaseManager;
    private ListView listView;
    private ImageWorker imageWorker;

    public static DataBaseManager getDataBaseManager() {
        return dataBaseManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by every onCreate, so getDataBaseManager returns the manager of the latest
        // activity created.
        dataBaseManager = new DataBaseManager(this);
        imageWorker = new ImageWorker();
        listView = new ListView(this);
        setContentView(listView);
        // Page 0 with at most LIMIT_PER_TASK rows.
        mostrar(DataBaseManager.historialVideosFor(0, LIMIT_PER_TASK));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // String resource ids double as item ids, so onOptionsItemSelected can compare getItemId
        // with R.string values.
        menu.add(Menu.NONE, R.string.historial, Menu.NONE, R.string.historial);
        menu.add(Menu.NONE, R.string.favoritos, Menu.NONE, R.string.favoritos);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.historial) {
            mostrar(DataBaseManager.historialVideosFor(0, LIMIT_PER_TASK));
        } else if (item.getItemId() == R.string.favoritos) {
            mostrar(DataBaseManager.favoritosVideosFor(0, LIMIT_PER_TASK));
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only for the two handled items, and it takes the title from the chosen item.
        setTitle(item.getTitle());
        return true;
    }

    private void mostrar(ArrayList<ArticuloDap> articuloDaps) {
        // Sharing one ImageWorker keeps its request map across list switches, so stale loads still
        // skip views that now show other rows.
        listView.setAdapter(new ArticuloDap.ArticuloDapAdapter(this, articuloDaps, imageWorker));
    }
}
