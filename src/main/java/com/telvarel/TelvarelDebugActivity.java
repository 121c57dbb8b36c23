/*
 * Debug screen showing Logger's text buffer and letting the user toggle which Logger classes are
 * selected. onCreate builds one ItemDebugClass per Logger.CLASS_NAME entry, wires the clear button
 * and gives the spinner an adapter whose rows read titles and selection from Logger by position.
 * onResume reloads the whole buffer, append adds text and scrolls down, and onActivityResult
 * handles the return from the cloud authorization request.
 */
package com.telvarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class TelvarelDebugActivity extends Activity 
{
	private static final Logger logger = Logger.getLogger(TelvarelDebugActivity.class);
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static TelvarelDebugActivity telvarelDebugActivity = null;
	private ScrollView sv;
	private TextView debug;
	private Button clear;
	private Spinner liste;
	Handler handler;
	private ArrayList<ItemDebugClass> listDebugClass;
	private DebugClassAdapter debugClassAdapter;

	/**
	 * Resource id 0 is passed because both getView and getDropDownView inflate detail_debug_class
	 * themselves.
	 */
	class DebugClassAdapter extends ArrayAdapter<ItemDebugClass> 
	{
		ViewGroup parent;
		DebugClassAdapter(Context ctx, ArrayList<ItemDebugClass> items)
		{
			super(ctx, 0, items);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			this.parent = parent;
			if (convertView == null) 
			{
				convertView = getLayoutInflater().inflate(R.layout.detail_debug_class, parent, false);
			}
			TextView vClass = (TextView) convertView.findViewById(R.id.class_name);
			ImageButton bFav = (ImageButton) convertView.findViewById(R.id.class_select);
			// The title comes from Logger by position, not from the item's className.
			vClass.setText(getItem(position).getTitre(position));
			return convertView;
		}
		@Override
		public View getDropDownView(final int position, View convertView, ViewGroup parent) 
		{
			this.parent = parent;
			if (convertView == null) 
				convertView = getLayoutInflater().inflate(R.layout.detail_debug_class, parent, false);
			TextView vClass = (TextView) convertView.findViewById(R.id.class_name);
			final ImageButton bSelect = (ImageButton) convertView.findViewById(R.id.class_select);
			final ItemDebugClass rescour = (ItemDebugClass) getItem(position);
			// The listener is attached again at each bind, so a recycled row toggles the position
			// it now shows; the icon is set from the state toggleSelected returns.
			bSelect.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View vue) 
				{
					logger.debug("onClick " + position + rescour.getTitre(position));
					bSelect.setImageBitmap(rescour.toggleSelected(position) ? BitmapPool.bChecked : BitmapPool.bCheckedHS);
				}
			});
			// On bind the icon shows Logger's current selection for this position.
			bSelect.setImageBitmap(rescour.getSelected(position) ? BitmapPool.bChecked : BitmapPool.bCheckedHS);
			vClass.setText(rescour.getTitre(position));
			return convertView;
		}
	}
	
	/**
	 * The getters ignore the selected and className fields and ask Logger by index, so an item's
	 * list position must equal its Logger index.
	 */
	class ItemDebugClass
	{
		private boolean selected;
		private String className;
		ItemDebugClass(String cn, boolean sel)
		{
			selected = sel;
			className = cn;
		}
		String getTitre(int i){ return Logger.getDebugClass(i);}
		boolean getSelected(int i){ return Logger.getSelected(i);}
		boolean toggleSelected(int i){ return Logger.toggleSelected(i);}
	}

	/**
	 * A new adapter is built on each call, so the spinner rereads every row from Logger.
	 */
	void updateDebugClassView()
	{
		debugClassAdapter = new DebugClassAdapter(this, listDebugClass);
		liste.setAdapter(debugClassAdapter);
		debugClassAdapter.notifyDataSetChanged();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		telvarelDebugActivity = this;
		
		setContentView(R.layout.debug);
		debug = (TextView) findViewById(R.id.debugscreen);
		sv = (ScrollView) findViewById(R.id.debug);
		clear = (Button) findViewById(R.id.debug_clear);
		liste = (Spinner) findViewById(R.id.debug_liste_classe);
		handler=new Handler();
		debug.setMovementMethod(new ScrollingMovementMethod());
		listDebugClass = new ArrayList<>();
		// i follows CLASS_NAME order, keeping list positions aligned with Logger indexes.
		int i=0;
		for (String cn : Logger.CLASS_NAME)
		{
			listDebugClass.add(new ItemDebugClass(cn, Logger.getSelected(i)));
			i++;
		}
		Logger.setSelected(0);
		debugClassAdapter = new DebugClassAdapter(this, listDebugClass);
		clear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View vue)
			{
				// Empties Logger's buffer, then redraws the view from the now empty buffer.
				Logger.clear();
				debug.setText(Logger.getDebug());
				debug.invalidate();
			}
		});
		updateDebugClassView();
	}
	
	void append(String s)
	{
		debug.append(s);
		debug.invalidate();
		// Posting the scroll lets it run after the view has taken the new text, so the bottom
		// includes it.
		sv.post(new Runnable() 
		{            
			public void run() 
			{                
				sv.fullScroll(View.FOCUS_DOWN);              
			}
		});    
		logger.debug("append" + s);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Replaces the whole text with Logger's current buffer each time the screen returns.
		debug.setText(Logger.getDebug());
		logger.debug("onResume" + Logger.getDebug());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		logger.debug("onActivityResult TelvarelDebugActivity " + resultCode + " " + requestCode);
		// Request REQUEST_AUTHORIZATION turns off the cloud permission request flag and rebuilds
		// the cloud structure whatever the result code.
		if (requestCode == PoiCategoryListActivity.REQUEST_AUTHORIZATION) {
			Cloud.getInstance().setRequestPermission(false);
			//TODO, ask again permission or what?
			DatabaseManagerCloud.getInstance().creationStructureTelvarelCloud(0, false);
		}
	}
}
