/*
 * Shows the barometric sensor held by the Position singleton and lets the user shift its altitude
 * correction by 1 or 10 m either way. onCreate takes capteurBarometrique once, binds the views,
 * fills them through update and wires the four buttons to updateCalibration. onResume calls update
 * again, so pressure, altitude, correction and sensor state are reread whenever the screen
 * returns.
 */
package com.telvarel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class TelvarelCalibrationActivity extends Activity {
	TextView vPression, vAltitude, vCorrection;
	Button vMoins, vPlus, vMoins10, vPlus10;
	CheckBox capteurPresent;
	Position.AltitudeBarometrique capteurBarometrique;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		capteurBarometrique = Position.getInstance().capteurBarometrique;
		setContentView(R.layout.calibration_barometre);
		vPression = (TextView)findViewById(R.id.pression);
		vAltitude = (TextView)findViewById(R.id.altitude);
		vCorrection = (TextView)findViewById(R.id.correction);
		vPlus = (Button)findViewById(R.id.correction_plus);
		vMoins = (Button)findViewById(R.id.correction_moins);
		vPlus10 = (Button)findViewById(R.id.correction_plus_10);
		vMoins10 = (Button)findViewById(R.id.correction_moins_10);
		capteurPresent = (CheckBox)findViewById(R.id.barometre_present);
		update();
		vPlus.setOnClickListener(b -> updateCalibration(1));
		vMoins.setOnClickListener(b -> updateCalibration(-1));
		vPlus10.setOnClickListener(b -> updateCalibration(10));
		vMoins10.setOnClickListener(b -> updateCalibration(-10));
	}

	private void updateCalibration(int i) 
	{
		// Only correction and corrected altitude are redrawn after a change; the pressure text
		// keeps its last value until the next update.
		capteurBarometrique.updateCalibration(i);
		vCorrection.setText(String.format("%10.0f m", capteurBarometrique.getCorrection())); 
		vAltitude.setText(String.format("%10.0f m", capteurBarometrique.getAltitudeBarometriqueCorrigée()));
	}

	void update()
	{
		// "%10.0f" rounds to no decimals and pads to 10 characters, so 1013.25 shows as six
		// spaces, then "1013 hPa".
		vPression.setText(String.format("%10.0f hPa", capteurBarometrique.pressure)); 
		vAltitude.setText(String.format("%10.0f m", capteurBarometrique.getAltitudeBarometriqueCorrigée())); 
		vCorrection.setText(String.format("%10.0f m", capteurBarometrique.getCorrection())); 
		capteurPresent.setChecked(capteurBarometrique.isCapteurActif());
		// The checkbox only reports whether the sensor is active; disabling it keeps the user from
		// changing it.
		capteurPresent.setEnabled(false);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		update();
	}
}
