/*
 * Holds one video's metadata, built either from a server JSON object or from a stored database
 * row, and provides the row actions the list uses: a report popup, a share intent and a favorite
 * toggle. The nested adapter inflates one row layout per recycled view and keeps its widgets in a
 * holder. It wires the three buttons to those static actions through the holder's current
 * position. The favorite toggle reads and writes the shared DataBaseManager obtained from
 * Navigation, so that manager must exist before any favorite button is pressed.
 */
package com.jalnelio.dalealplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnelio.dalealplay2.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a primitive or a String, so default Java serialization covers the whole object.
 */
public class ArticuloDap implements Serializable {
    private int id;
    private String descripcion;
    private int visto;
    private int votos;
    private String thumbnailUrl;
    private String videoUrl;
    private String titulo;
    private String version;
    private String autor;
    private String categoria;
    private String duracion;
    private String slug;
    private String userId;
    private String fecha;
    /**
     * Last play time as a long; 0 means never played, which is the value the history queries
     * exclude with fechaReproduccion!=0.
     */
    private long fechaReproduccion;
    /**
     * Mirrors the favorito column, where true is stored as 1 and matches the favorito==1 filter.
     */
    private boolean favorito;

    /**
     * Leaves every field null, 0 or false; makeCopy fills them in afterwards.
     */
    public ArticuloDap() {
    }

    /**
     * Expects the nested objects "Video", "AppUser" and "Categoria". A missing key or a wrong type
     * stops parsing at that point, and the exception is printed. Fields not yet read stay null or
     * 0; for example, a missing "slug" also leaves duracion, autor and categoria null. This
     * constructor never reads fechaReproduccion, favorito or version, so they stay 0, false and
     * null.
     */
    public ArticuloDap(JSONObject jArticuloDap) {
        try {
            JSONObject jVideo = jArticuloDap.getJSONObject("Video");
            this.id = jVideo.getInt("id");
            this.titulo = jVideo.getString("titulo");
            this.descripcion = jVideo.getString("descripcion");
            this.userId = jVideo.getString("user_id");
            this.fecha = jVideo.getString("fecha");
            this.visto = jVideo.getInt("visto");
            this.votos = jVideo.getInt("votos");
            // The server sends URLs with HTML-escaped ampersands; "a=1&amp;b=2" becomes "a=1&b=2"
            // so the query string is usable.
            this.thumbnailUrl = jVideo.getString("thumbnail").replace("&amp;", "&");
            this.videoUrl = jVideo.getString("urlVideo").replace("&amp;", "&");

                // Only the log level depends on the "720" test; the URL is stored unchanged either
                // way.
                if (this.videoUrl.contains("720")){
                    Log.e("---Renderer---- ",":( con 720: "+this.videoUrl );
                }else{
                    Log.i("---Renderer---- ",":) "+this.videoUrl );
                }
            this.slug = jVideo.getString("slug");

            this.duracion = jVideo.getString("duracion");

            // Author and category come from sibling objects of "Video", not from inside it.
            this.autor = jArticuloDap.getJSONObject("AppUser").getString("username");
            this.categoria = jArticuloDap.getJSONObject("Categoria").getString("titulo");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds an article from a database row. The id arrives as the idDap text and is parsed, so
     * a non-numeric value throws NumberFormatException. The table stores no userId, fecha or
     * version, so those fields are set to empty strings.
     */
    public ArticuloDap(String id, String titulo, String descripcion, int visto, int votos, String thumbnial, String video, String slug, String autor, String categoria, long fechaReproduccion, boolean favorito, String duracion) {
        this.id = Integer.valueOf(id);
        this.descripcion = descripcion;
        this.visto = visto;
        this.votos = votos;
        this.thumbnailUrl = thumbnial;
        this.videoUrl = video;
        this.slug = slug;
        this.titulo = titulo;
        this.autor = autor;
        this.categoria = categoria;
        this.fechaReproduccion = fechaReproduccion;
        this.favorito = favorito;
        this.duracion = duracion;
        this.userId = "";
        this.fecha = "";
        this.version = "";
    }

    /**
     * Copies all sixteen fields one by one into a fresh instance. Strings are immutable, so
     * sharing them is enough, and later setter calls on either object leave the other unchanged.
     */
    protected ArticuloDap makeCopy() throws CloneNotSupportedException {
        ArticuloDap us = new ArticuloDap();

        us.id = this.getId();
        us.descripcion = this.getDescripcion();
        us.visto = this.getVisto();
        us.votos = this.getVotos();
        us.thumbnailUrl = this.getThumbnailUrl();
        us.videoUrl = this.getVideoUrl();
        us.slug = this.getSlug();
        us.titulo = this.getTitulo();
        us.autor = this.getAutor();
        us.categoria = this.getCategoria();
        us.fechaReproduccion = this.getFechaReproduccion();
        us.favorito = this.isFavorito();
        us.duracion = this.getDuracion();
        us.userId = this.getUserId();
        us.fecha = this.getFecha();
        us.version = this.getVersion();
        return us;
    }

    /**
     * Shows a report popup over the given Activity's window, so context must be an Activity or the
     * cast throws ClassCastException. The popup is sized to 70% of the display width and 50% of
     * its height; for example, a 1080 x 1920 display gives a 756 x 960 popup.
     */
    static void denunciar(final ArticuloDap articuloDap, Context context) {
        final LayoutInflater li = LayoutInflater.from(context);
        final View v = ((Activity) context).getWindow().getDecorView().getRootView();
        final View vDenunciar = li.inflate(R.layout.denuncias_pop, null);
        final View viewById = vDenunciar.findViewById(R.id.denunciarLayout);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        final PopupWindow popupWindow = new PopupWindow(viewById, (int) (width * 0.7), (int) (height * 0.5));
        // Offsets of 15% and 25% centre the popup: (1000 - 700) / 2 = 150 = 0.15 * 1000, and
        // (2000 - 1000) / 2 = 500 = 0.25 * 2000.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (int) (width * 0.15), (int) (height * 0.25));
        popupWindow.setOutsideTouchable(true);
        ImageView imageViewButtonCancell = popupWindow.getContentView().findViewById(R.id.imageButtonCancell);
        imageViewButtonCancell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popupWindow.dismiss();
                // Returning false leaves the touch unconsumed, so the view still gets its normal
                // touch handling after the popup closes.
                return false;
            }
        });
        LinearLayout linearLayout = (LinearLayout) viewById;
        int childCount = linearLayout.getChildCount();
        // The loop starts at 1, so child 0 is never cast; every later child of denunciarLayout
        // must be an EditText or the cast throws.
        for (int i = 1; i < childCount; i++) {
            EditText editText = (EditText) linearLayout.getChildAt(i);
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    popupWindow.dismiss();
                    return false;
                }
            });
        }

    }

    /**
     * Opens the system chooser with a plain-text send intent whose body is a fixed page prefix
     * followed by the video's slug. The subject line is a fixed string.
     */
    static void compartir(ArticuloDap articuloDap, Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "http://www.clipplay.example/videos/" + articuloDap.getSlug();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Mira este video de ClipPlay!!");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(sharingIntent, "Compartir mediante:"));
    }

    /**
     * Toggles the favorite flag, persists it and updates the button icon.
     */
    static void doFavorito(ImageView boton, ArticuloDap articuloDap, Context context) {
        // The flag is flipped in memory first, so the update below writes the new value and the
        // icon at the end reflects it.
        articuloDap.setFavorito(!articuloDap.favorito);

        int isArticuloPresent = Navigation.getDataBaseManager().isArticuloPresent(articuloDap);
        // A count of 0 means no row exists for this id, and a new row marked as favorite is
        // inserted; an existing row, such as a history row, is updated, so one video keeps one row.
        if (isArticuloPresent == 0) {
            Navigation.getDataBaseManager().insertArticuloQuery(articuloDap, true, null);
        } else if (isArticuloPresent == 1) {
            Navigation.getDataBaseManager().updateArticulo(articuloDap, articuloDap.isFavorito(), null);
        }
        if (articuloDap.favorito) {
            boton.setImageResource(R.drawable.favorito_color);
        } else {
            boton.setImageResource(R.drawable.menu_favoritos_gris);
        }

        boton.refreshDrawableState();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getVisto() {
        return visto;
    }

    public void setVisto(int visto) {
        this.visto = visto;
    }

    public int getVotos() {
        return votos;
    }

    public void setVotos(int votos) {
        this.votos = votos;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getDuracion() {
        return duracion;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public long getFechaReproduccion() {
        return fechaReproduccion;
    }

    public void setFechaReproduccion(long fechaReproduccion) {
        this.fechaReproduccion = fechaReproduccion;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }


    /**
     * Reads the list passed to the constructor, not a copy; getCount and getItem index it
     * directly, so a position must lie within its current size.
     */
    public static class ArticuloDapAdapter extends BaseAdapter {
        private LayoutInflater lInflater;
        private ArrayList<ArticuloDap> articuloDaps;
        private ImageWorker mImageFetcher;
        private Context context;

        public ArticuloDapAdapter(Context context, ArrayList<ArticuloDap> articuloDaps, ImageWorker imageWorker) {
            this.lInflater = LayoutInflater.from(context);
            this.articuloDaps = articuloDaps;
            this.mImageFetcher = imageWorker;
            this.context = context;
        }


        @Override
        public int getCount() {
            return articuloDaps.size();
        }

        @Override
        public Object getItem(int position) {
            return articuloDaps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list is reordered.
            return position;
        }

        @Override
        public View getView(final int i, View convert, ViewGroup viewGroup) {
            final ArticuloDap articulo = (ArticuloDap) getItem(i);

            ContenedorView contenedor = null;
            if (convert == null) {
                // Añadir las vistas y adyacentes al contenedor:
                convert = lInflater.inflate(R.layout.lista_articulosdap, null);
                contenedor = new ContenedorView();
                final ContenedorView holder = contenedor;
                contenedor.titulo = convert.findViewById(R.id.tituloArticulo);
                contenedor.duracion = convert.findViewById(R.id.duracionTextView);
                contenedor.visto = convert.findViewById(R.id.vistoTextView);
                contenedor.logo = convert.findViewById(R.id.logo);
                contenedor.bottonDenuncia = convert.findViewById(R.id.denunciarImageAsButton);
                contenedor.bottonDenuncia.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        denunciar(articuloDaps.get(holder.position), context);
                    }
                });
                contenedor.bottonFavorito = convert.findViewById(R.id.favoritoImageAsButton);
                contenedor.bottonFavorito.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArticuloDap articuloDap = articuloDaps.get(holder.position);
                        // v is the clicked favorite button itself, and findViewById returns the
                        // view it is called on when that view's id matches.
                        ImageView boton = v.findViewById(R.id.favoritoImageAsButton);
                        doFavorito(boton, articuloDap, context);
                    }
                });
                contenedor.bottonCompartir = convert.findViewById(R.id.compartirImageAsButton);
                contenedor.bottonCompartir.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        compartir(articuloDaps.get(holder.position), context);
                    }
                });
                // Guardar el contenedor en la vista
                convert.setTag(contenedor);
            } else {
                // La vista ya esta creada, no la volvemos a crear
                contenedor = (ContenedorView) convert.getTag();
            }
            // Posición actual de la fila, usada por los botones al reciclar la vista
            contenedor.position = i;

            // Indicar los valores a ViewHolder
            contenedor.titulo.setText(articulo.getTitulo());
            contenedor.duracion.setText("Duración: " + this.articuloDaps.get(i).getDuracion());
            contenedor.visto.setText("Veces visto: " + this.articuloDaps.get(i).getVisto());

            // Both branches set an icon, so a recycled row never keeps the previous article's
            // favorite state.
            ImageView boton = convert.findViewById(R.id.favoritoImageAsButton);
            if (articulo.favorito) {
                boton.setImageResource(R.drawable.favorito_color);
            } else {
                boton.setImageResource(R.drawable.menu_favoritos_gris);
            }

            // Titles over 40 characters get 12sp on two lines, and shorter ones get 16sp on one
            // line; a 45-character title therefore shrinks. Both cases are set on every bind so a
            // recycled row is reset.
            if (articulo.getTitulo().length() > 40) {
                contenedor.titulo.setTextSize(12);
                contenedor.titulo.setLines(2);
            } else {
                contenedor.titulo.setTextSize(16);
                contenedor.titulo.setLines(1);
            }
            // Called on every bind, so the thumbnail request follows the row's current article
            // rather than the one the recycled view showed before.
            mImageFetcher.loadImage(articulo.thumbnailUrl, contenedor.logo);
            return convert;
        }

        /**
         * position is the only field written after creation; the widget fields are filled once,
         * when the row is inflated.
         */
        class ContenedorView {
            TextView titulo;
            TextView descripcion;
            TextView duracion;
            TextView visto;
            ImageView logo;
            ImageView bottonDenuncia;
            ImageView bottonFavorito;
            ImageView bottonCompartir;
            int position;
        }


    }
}
