package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckInActivity extends RelativeLayout implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private RootActivity mainactivity;
    public TextView checkin_btn;
    /**
     * fbusers_id is sent with the list request and handed to NuevoCheckinActivity; this class only
     * reads it.
     */
    public String fb_id, fbusers_id;
    public ImageView headerIMG;

    public ListView listaCheckins;
    /**
     * Static, so the latest list is shared by all instances and replaced on each load.
     */
    public static ArrayList<HashMap<String, String>> checkins;
    public ListaCheckinAdapter checkinAdapter;

    /**
     * Lazily built Tracker per TrackerName, all from the same global_tracker config.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getContext());
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public CheckInActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {


        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        inflater.inflate(R.layout.activity_check_in, this);
        super.onFinishInflate();


        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Check In");
        t.send(new HitBuilders.AppViewBuilder().build());


        // The Context must be a RootActivity; it hosts the progress dialog and the adapter, and
        // receives the activity result.
        mainactivity = (RootActivity) this.getContext();


        listaCheckins = (ListView) findViewById(R.id.listaCheckins);

        checkin_btn = (TextView) findViewById(R.id.btn_checkin);
        checkin_btn.setOnClickListener(this);

        headerIMG = (ImageView) findViewById(R.id.headerIMG);

        new DownloadImageTask(headerIMG).execute("http://www.shop.example/mobile_app/images/check_in_header.png");

        load_Mapa();

    }


    public void load_Mapa() {
        todosAsync todos = new todosAsync();
        todos.execute("");
    }

    class todosAsync extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(mainactivity, null, "Cargando...");
            progressDialog.setCancelable(false);
        }

        @Override
        protected Integer doInBackground(String... urlString) {
            // Any failure while loading is swallowed; onPostExecute still runs with a null result
            // and attaches whatever adapter checkinAdapter holds.
            try {
                cargarCheckins();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            progressDialog.dismiss();
            listaCheckins.setAdapter(checkinAdapter);

        }
    }

    public void cargarCheckins() {
        listaCheckins.setVisibility(VISIBLE);

        checkins = getCheckins(fbusers_id);
        checkinAdapter = new ListaCheckinAdapter(mainactivity, checkins);
    }


    /**
     * Fetches the user's check-ins as XML and turns each item element into a map. Child tags id,
     * nombre, fecha_display and direccion are stored under id, ubicacion, fecha and direccion, and
     * other children, such as whitespace text nodes, are ignored. For example,
     * <item><id>4</id><nombre>Centro</nombre></item> gives {id=4, ubicacion=Centro}.
     */
    public static ArrayList<HashMap<String, String>> getCheckins(String fbusers_id) {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        // Entity references are kept as nodes rather than replaced by their text.
        fabrica.setExpandEntityReferences(false);

        NodeList items;
        URL url;
        Document dom;
        Element root;
        DocumentBuilder builder;
        ArrayList<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();
        try {
            String url_s = "http://www.shop.example/mobile_app/webservices/fbusers_checkinCRUD.php?requestID=list_by_user&fbusers_id="
                    + URLEncoder.encode(String.valueOf(fbusers_id), "UTF-8");
            url = new URL(url_s);
            builder = fabrica.newDocumentBuilder();
            dom = builder.parse(url.openConnection().getInputStream());
            root = dom.getDocumentElement();
            items = root.getElementsByTagName("item");

            Log.d("MAS", "tamano items = " + items.getLength());

            for (int i = 0; i < items.getLength(); i++) {
                HashMap<String, String> entry = new HashMap<String, String>();
                Node item = items.item(i);
                NodeList properties = item.getChildNodes();

                for (int j = 0; j < properties.getLength(); j++) {
                    // An element with no child, such as <direccion/>, makes getFirstChild null;
                    // the exception only skips that key, and the item is still added.
                    try {
                        Node property = properties.item(j);
                        String name = property.getNodeName();
                        if (name.equalsIgnoreCase("id")) {
                            entry.put("id", property.getFirstChild().getNodeValue());
                        } else if (name.equalsIgnoreCase("nombre")) {
                            entry.put("ubicacion", property.getFirstChild().getNodeValue());
                        } else if (name.equalsIgnoreCase("fecha_display")) {
                            entry.put("fecha", property.getFirstChild().getNodeValue());
                        } else if (name.equalsIgnoreCase("direccion")) {
                            entry.put("direccion", property.getFirstChild().getNodeValue());
                        }
                    } catch (Exception e) {
                        Log.d("MAS", "exception checkins");
                    }
                }
                entries.add(entry);
            }
        } catch (Exception e) {
            Log.d("MAS", "RequestDB - checkinsLista");
        }
        return entries;
    }


    @Override
    public void onClick(View v) {

        if (v == checkin_btn) {
            Intent i = new Intent(mainactivity, NuevoCheckinActivity.class);
            i.putExtra("fbusers_id", fbusers_id);
            // The result comes back to mainactivity with request code 6.
            mainactivity.startActivityForResult(i, 6);
        }

    }

    /**
     * Downloads one image on a background thread and sets it on the given ImageView. On failure it
     * logs and returns null, which clears the image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
}
