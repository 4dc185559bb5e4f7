/*
 * A list row for one stored notification, which fills itself from public fields that the owner
 * sets before calling onFinishInflate. It shows the message and date, plus an icon that is hidden
 * when readed is "1". Tapping the message either shows it in a dialog or asks the parent screen to
 * open its url. It then stores the row back as read and hides the icon.
 */
package com.obreno.latorre.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NotificationItem extends RelativeLayout {
	
	public NotificationsActivity myCustomParent;	
	public String _id = "";	
	public String mensaje = "";	
	public String fecha = "";
	public String readed = "";
	public String url = "";

	public NotificationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
		// The layout is inflated into this view on every call. Rows are built in code rather than
		// from XML, so the framework never calls this method; NotificationsActivity calls it once,
		// after assigning the fields.
		LayoutInflater.from(getContext()).inflate(R.layout.notifications_item_layout, this);
        super.onFinishInflate();
        
        TextView ll= ((TextView) this.findViewById(R.id.textView2));
        ll.setClickable(true);
        ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DEBUG", "Go to notification: " + mensaje);
        		// A url of exactly "-" means the notification has no link, so the message is shown
        		// in a dialog instead of a web page.
        		if(url.equals("-")){
    				AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
    	            builder1.setTitle("Example Market");
    	            builder1.setMessage(mensaje+"");
    	            builder1.setCancelable(true);
    	            builder1.setNeutralButton(
    	                "Ok",
    	                new DialogInterface.OnClickListener() {
    	                    public void onClick(DialogInterface dialog, int id) {
    	                        dialog.cancel();
    	                    }
    	                });
    	            
    	            AlertDialog alert11 = builder1.create();
    	            alert11.show();	
    			}else{
    				myCustomParent.goToWeb(url);	
    			}
        		// All five columns are written back with readed set to "1", so the next load of
        		// the list shows the row as read.
        		final DBCruds db = new DBCruds(getContext());
    			readed = "1";
    			db.update(_id, mensaje, fecha, readed, url);
    			
    			
    			ImageView icon = (ImageView)findViewById(R.id.imageView1);
                // readed was just set to "1", so this branch always hides the unread icon.
                if(readed.equals("1"))icon.setVisibility(INVISIBLE);
                else icon.setVisibility(VISIBLE);
            }
        });
        
        initInfo();
    }
    
    /**
     * Copies the current field values into the views. It runs after inflation, because the views
     * it looks up only exist then.
     */
    public void initInfo(){
    	TextView tox = (TextView)findViewById(R.id.textView2);
		tox.setText(mensaje);
		
		TextView toxs = (TextView)findViewById(R.id.textView1);		
		toxs.setText(fecha);

		
		ImageView icon = (ImageView) findViewById(R.id.imageView1);
		if(readed.equals("1"))icon.setVisibility(INVISIBLE);
		else icon.setVisibility(VISIBLE);		
	}
	
	
}
