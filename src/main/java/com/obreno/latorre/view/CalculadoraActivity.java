/*
 * A RelativeLayout that inflates a four-function calculator layout, logs a "Calculadora" screen
 * view, and routes every button tap through onClick to a small state machine. The number being
 * typed lives as text in memoria, the running total in numero1, and the pending operator in
 * operacionSeleccionada. pressNum and pressPunto grow memoria, pressBorrar shrinks it, and
 * pressOperacion folds memoria into numero1. Operators apply strictly left to right with no
 * precedence, and df formats only the results shown after equals.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class CalculadoraActivity extends RelativeLayout implements View.OnClickListener {

    private Button puntoButton;
    private Button ceroButton;
    private Button unoButton;
    private Button dosButton;
    private Button tresButton;
    private Button cuatroButton;
    private Button cincoButton;
    private Button seisButton;
    private Button sieteButton;
    private Button ochoButton;
    private Button nueveButton;
    private Button limpiarButton;
    private Button dividirButton;
    private Button multiplicarButton;
    private ImageButton borrarButton;
    private Button menosButton;
    private Button masButton;
    private Button igualButton;

    /**
     * Text of the number being entered, mirrored on numEditText. Empty means nothing has been
     * typed, and after equals it holds String.valueOf of the result, such as "12.0".
     */
    private String control = "";
    private String memoria = "";
    private double resultado = 0;
    /**
     * True just after equals, so the next digit or decimal point starts a new number instead of
     * appending to the result.
     */
    private boolean controlIgual = false;
    /**
     * True once memoria holds a decimal point, so pressPunto adds at most one.
     */
    private boolean controlPunto = false;
    private double numero1 = 0;
    /**
     * Codes stored in operacionSeleccionada; 0 there means no operator has been chosen since start
     * or since the last clear.
     */
    private static int SUMA = 1, RESTA = 2, MULTIPLICACION = 3, DIVISION = 4, IGUAL = 5;
    private int operacionSeleccionada = 0;

    private LinearLayout homeLayout;
    private LinearLayout tiendasLayout;
    private LinearLayout promocionLayout;
    private LinearLayout calculadoraLayout;
    private LinearLayout suplementoLayout;
    private TextView numEditText;
    private LinearLayout contactoLayout;
    private HorizontalScrollView sv;

    Handler handler = new Handler();
    private RootActivity rootActivity;

    /**
     * Lazily built Tracker per TrackerName, all from the same global_tracker config and reused on
     * later calls.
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

    public CalculadoraActivity(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onFinishInflate() {


        // The Context must be a RootActivity: it is cast to Activity here for its inflater and to
        // RootActivity below, and either cast throws otherwise.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        inflater.inflate(R.layout.activity_calculadora, this);
        super.onFinishInflate();


        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Calculadora");
        t.send(new HitBuilders.AppViewBuilder().build());

        rootActivity = (RootActivity) this.getContext();

        // An English locale gives ',' grouping and '.' decimals, and the pattern forces two
        // decimals, so 1234.5 shows as "1,234.50". df is set before preparaBotones wires the
        // listeners, because equals uses it.
        df = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "EN"));
        df.applyPattern("###,###.00");


        preparaBotones();


    }

    DecimalFormat df;

    private void preparaBotones() {


        ceroButton = (Button) findViewById(R.id.calc_cero);
        unoButton = (Button) findViewById(R.id.calc_uno);
        dosButton = (Button) findViewById(R.id.calc_dos);
        tresButton = (Button) findViewById(R.id.calc_tres);
        cuatroButton = (Button) findViewById(R.id.calc_cuatro);
        cincoButton = (Button) findViewById(R.id.calc_cinco);
        seisButton = (Button) findViewById(R.id.calc_seis);
        sieteButton = (Button) findViewById(R.id.calc_siete);
        ochoButton = (Button) findViewById(R.id.calc_ocho);
        nueveButton = (Button) findViewById(R.id.calc_nueve);
        limpiarButton = (Button) findViewById(R.id.calc_limpiar);
        dividirButton = (Button) findViewById(R.id.calc_dividido);
        multiplicarButton = (Button) findViewById(R.id.calc_por);
        borrarButton = (ImageButton) findViewById(R.id.calc_borrar);
        menosButton = (Button) findViewById(R.id.calc_menos);
        masButton = (Button) findViewById(R.id.calc_mas);
        igualButton = (Button) findViewById(R.id.calc_igual);
        puntoButton = (Button) findViewById(R.id.calc_punto);

        numEditText = (TextView) findViewById(R.id.calc_numero_edittext);

        // Every button reports to this view's onClick, which tells them apart by reference.
        ceroButton.setOnClickListener(this);
        unoButton.setOnClickListener(this);
        dosButton.setOnClickListener(this);
        tresButton.setOnClickListener(this);
        cuatroButton.setOnClickListener(this);
        cincoButton.setOnClickListener(this);
        seisButton.setOnClickListener(this);
        sieteButton.setOnClickListener(this);
        ochoButton.setOnClickListener(this);
        nueveButton.setOnClickListener(this);
        limpiarButton.setOnClickListener(this);
        dividirButton.setOnClickListener(this);
        multiplicarButton.setOnClickListener(this);
        borrarButton.setOnClickListener(this);
        menosButton.setOnClickListener(this);
        masButton.setOnClickListener(this);
        igualButton.setOnClickListener(this);
        puntoButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view == ceroButton) {
            pressNum("0");
        } else if (view == unoButton) {
            pressNum("1");
        } else if (view == dosButton) {
            pressNum("2");
        } else if (view == tresButton) {
            pressNum("3");
        } else if (view == cuatroButton) {
            pressNum("4");
        } else if (view == cincoButton) {
            pressNum("5");
        } else if (view == seisButton) {
            pressNum("6");
        } else if (view == sieteButton) {
            pressNum("7");
        } else if (view == ochoButton) {
            pressNum("8");
        } else if (view == nueveButton) {
            pressNum("9");
        } else if (view == limpiarButton) {
            memoria = "";
            numero1 = 0;
            operacionSeleccionada = 0;
            resultado = 0;
            numEditText.setText("");
            controlPunto = false;
            controlIgual = false;
        } else if (view == dividirButton) {
            pressOperacion(DIVISION);
        } else if (view == multiplicarButton) {
            pressOperacion(MULTIPLICACION);
        } else if (view == borrarButton) {
            pressBorrar();
        } else if (view == menosButton) {
            pressOperacion(RESTA);
        } else if (view == masButton) {
            pressOperacion(SUMA);
        } else if (view == igualButton) {
            pressOperacion(IGUAL);
        } else if (view == puntoButton) {
            pressPunto();
        }
    }

    /**
     * Deletes the last character of memoria and, if that leaves a trailing decimal point, removes
     * the point too: "3.5" becomes "3" with controlPunto false. If memoria becomes empty the
     * display is cleared, and with nothing typed the method does nothing.
     */
    private void pressBorrar() {

        int tamanoMemoria = memoria.length();
        if(tamanoMemoria>0){
            memoria = memoria.substring(0, memoria.length() - 1);
            int tamano = memoria.length();
            if(tamano>0){
                // Drop a trailing decimal point as well
                String com = Character.toString(memoria.charAt(tamano - 1));
                Log.d("MAS","com = "+com);
                if(com.equalsIgnoreCase(".")){
                    memoria = memoria.substring(0, memoria.length() - 1);
                }
                numEditText.setText(memoria);
                controlPunto = memoria.contains(".");
            }
            else{
                memoria = "";
                numEditText.setText(memoria);
            }
        }


    }

    /**
     * Folds the typed number into numero1 using the operator chosen earlier, then records the new
     * one. For 2 + 3 * 4 =, numero1 becomes 2 at the +, then 2+3=5 at the *, then 5*4=20 at the =,
     * which shows "20.00". Division by zero follows double arithmetic and gives Infinity or NaN.
     */
    private void pressOperacion(int operacion) {

        controlPunto = false;

        // An operator pressed with nothing typed uses 0 as its operand, so parseDouble never sees
        // an empty string.
        if (memoria.isEmpty()) {
            memoria = "0";
        }

        // With no pending operator, equals leaves numero1 as it is and shows it, and controlIgual
        // then makes the next digit begin a new number.
        if(operacion==IGUAL){
            if(operacionSeleccionada == SUMA){
                numero1 = numero1 + Double.parseDouble(memoria);
            }
            else if(operacionSeleccionada == RESTA){
                numero1 = numero1 - Double.parseDouble(memoria);
            }
            else if(operacionSeleccionada == MULTIPLICACION){
                numero1 = numero1 * Double.parseDouble(memoria);
            }
            else if(operacionSeleccionada == DIVISION){
                numero1 = numero1 / Double.parseDouble(memoria);
            }
            operacionSeleccionada = operacion;

            numEditText.setText(df.format(numero1));
            // Keeping the result as text lets a following operator take it as the first operand
            // through the IGUAL branch below, so 12 - 2 can follow a result of 12.
            memoria = String.valueOf(numero1);
            controlIgual = true;
        }
        else if(operacionSeleccionada == 0 || operacionSeleccionada == IGUAL){
            operacionSeleccionada = operacion;

            numero1 = Double.parseDouble(memoria);
            numEditText.setText("0");
            memoria = "0";
        }
        else{
            if((memoria.equals(""))||(memoria.isEmpty())){
                memoria = "0";
            }

            if(operacionSeleccionada == SUMA){
                numero1 = numero1 + Double.parseDouble(memoria);
                numEditText.setText("0");
                memoria = "0";
            }
            else if(operacionSeleccionada == RESTA){
                numero1 = numero1 - Double.parseDouble(memoria);
                numEditText.setText("0");
                memoria = "0";
            }
            else if(operacionSeleccionada == MULTIPLICACION){


                numero1 = numero1 * Double.parseDouble(memoria);
                numEditText.setText("0");
                memoria = "0";
            }
            else if(operacionSeleccionada == DIVISION){
                numero1 = numero1 / Double.parseDouble(memoria);
                numEditText.setText("0");
                memoria = "0";
            }
            operacionSeleccionada = operacion;
        }
    }

    /**
     * Appends a digit to memoria and shows it, dropping the old result first if equals was just
     * pressed. Because an operator leaves memoria at "0", a following 5 shows as "05", which
     * parseDouble still reads as 5.
     */
    private void pressNum(String numero) {
        if(controlIgual){
            memoria = "";
            resultado = 0;
            numEditText.setText("");
            controlPunto = false;
            controlIgual = false;
        }
        else{
            numEditText.setText("");
        }

        if(memoria.equalsIgnoreCase("")){
            numEditText.setText(numero);
            memoria = numEditText.getText().toString();
        }
        else{
            numEditText.setText(memoria + numero);
            memoria = numEditText.getText().toString();
        }
    }

    /**
     * Adds one decimal point, writing "0." when nothing is typed. After equals the result is
     * discarded first, so the entry becomes "0.". Further taps are ignored until an operator, a
     * clear, or pressBorrar removing the point resets controlPunto.
     */
    private void pressPunto() {

        if(controlIgual){
            memoria = "";
            controlIgual = false;
        }

        if(!controlPunto){

            if(memoria.equalsIgnoreCase("")){
                numEditText.setText("0.");
                memoria = numEditText.getText().toString();
            }
            else{
                numEditText.setText(memoria + ".");
                memoria = numEditText.getText().toString();
            }
            controlPunto = true;
        }
    }

    /**
     * Keys for getTracker's cache; this enum is separate from the same-named one in BlogActivity.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

}
