/*
 * Builds and posts one system notification from values stored by the setters, which are read only
 * when display runs. display wraps the stored intent, or an empty one if none is set, in an
 * activity PendingIntent. It then takes one of two paths by SDK level: a legacy Notification below
 * Honeycomb, or Notification.Builder from Honeycomb on. The Builder path adds actions and big text
 * from Jelly Bean and the accent color from Lollipop. The notification is posted under id, so a
 * second display with the same id replaces the first.
 */
package com.jalvadex.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.cytavex.R;

import java.util.ArrayList;

/**
 * Collects notification fields through setters and posts them in display; an unset id or color
 * stays -1, and an unset icon is the launcher's.
 */
public class NotificationHelper {
	private Context ctx;
	private String ticker,title,text, bText;
	private Intent intent;
	/**
	 * -1 means unset. Opaque white has the ARGB int 0xFFFFFFFF, which is -1, so passing it to
	 * setColor is the same as leaving the color unset.
	 */
	private int id=-1,sicon=-1,color=-1;
	private ArrayList<NotificationAction> actions;
	
	public NotificationHelper(Context ctx){
		this.ctx=ctx;
	}
	
	public void setTicker(String ticker){
		this.ticker=ticker;
	}
	
	public void setTitle(String title){
		this.title=title;
	}
	
	public void setText(String text){
		this.text=text;
	}
	
	public void setBigText(String text){
		bText=text;
	}
	
	public void setId(int i){
		this.id=i;
	}
	
	public void setIntent(Intent i){
		this.intent=i;
	}
	
	public void setSmallIcon(int icon){
		this.sicon=icon;
	}
	
	public void setActions(ArrayList<NotificationAction> actions){
		this.actions=actions;
	}
	
	public void setColor(int color){
		this.color=color;
	}
	
	@SuppressWarnings("deprecation")
	public void display(){
		NotificationManager mgr=(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels an earlier matching PendingIntent before
		// this one is made, so the earlier one stops working.
		PendingIntent pI=PendingIntent.getActivity(ctx, 0, intent==null?new Intent():intent, PendingIntent.FLAG_CANCEL_CURRENT);

		int sdk=Build.VERSION.SDK_INT;
		if(sdk<Build.VERSION_CODES.HONEYCOMB){
			// The legacy path uses only the launcher icon, ticker, title, text and intent; the
			// small icon, big text, actions and color are not applied here.
			Notification notification=new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());
			notification.defaults|=Notification.DEFAULT_SOUND; //default sound
			notification.flags|=Notification.FLAG_AUTO_CANCEL; //cancel as soon as pressed
			notification.setLatestEventInfo(ctx, title, text, pI);
			mgr.notify(id, notification);
		}
		else{
			Notification.Builder builder=new Notification.Builder(ctx);
			if(title!=null)builder.setContentTitle(title);
			if(text!=null)builder.setContentText(text);
			builder.setAutoCancel(true); //cancel as soon as pressed
			// -1 marks an unset icon; the launcher icon stands in, as the system needs one.
			builder.setSmallIcon(sicon!=-1?sicon:R.drawable.ic_launcher);
			if(pI!=null)builder.setContentIntent(pI);
			if(ticker!=null)builder.setTicker(ticker);
			Uri uri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			builder.setSound(uri);
			
			if(sdk>=Build.VERSION_CODES.JELLY_BEAN){
				if(actions!=null){
					for(NotificationAction action: actions){
						builder.addAction(action.icon, action.text, action.pendingIntent);
					}
				}
				
				if(bText!=null)builder.setStyle(new Notification.BigTextStyle().bigText(bText));
				// setColor exists only from Lollipop, so Jelly Bean and KitKat devices skip the
				// color even when one is set.
				if(sdk>=Build.VERSION_CODES.LOLLIPOP && color!=-1){
					builder.setColor(color);
				}
			}
			
			// build() is used from Jelly Bean on; getNotification() covers Honeycomb through Ice
			// Cream Sandwich.
			mgr.notify(id,sdk>=Build.VERSION_CODES.JELLY_BEAN?builder.build():builder.getNotification());
			
		}
	}
	
	public static class NotificationAction {
		private int icon;
		private String  text;
		private PendingIntent pendingIntent;
		
		public NotificationAction(int icon, String text, PendingIntent pendingIntent){
			this.icon=icon;
			this.text=text;
			this.pendingIntent=pendingIntent;
		}
		
		public NotificationAction(int icon, String text, Context ctx, Intent intent){
			this.icon=icon;
			this.text=text;
			// This uses the same request code and flag as display, so an action built for a
			// matching intent cancels the PendingIntent made earlier for it.
			this.pendingIntent= PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
	}
}
