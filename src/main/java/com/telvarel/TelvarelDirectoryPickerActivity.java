/*
 * Lets the user choose where an export file prepared by another screen goes, and under what name,
 * then moves it there and passes it to cloud saving. The FILENAME and TYPE extras fill the name
 * field, set the Telvarel_data label and pick which caller's static instance supplies exportfile
 * and myExportFile. On Ok, choix 2 copies the file into the Downloads area and choix 1 only
 * renames it where it is. In both cases the file is then renamed in its own directory and
 * myExportFile gets the new id. Each path reports through messageUsager, whose dialog closes the
 * activity.
 */
package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.documentfile.provider.DocumentFile;

import com.telvarel.support.SystemInfoProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TelvarelDirectoryPickerActivity extends Activity {

	private RadioGroup choixRep;
	private RadioButton bPublicData, bDownload;
	private EditText ffname;
	private static final Logger logger = Logger.getLogger(TelvarelDirectoryPickerActivity.class);
	private Button bok, bcancel;

	private String filename, type;
	public static TelvarelDirectoryPickerActivity telvarelImageViewActivity = null;
	int choix = 0;

	/**
	 * Maps a checked radio id to choix: 1 for the Telvarel_data button, 2 for Downloads, 0 for any
	 * other id, such as -1 when the group is cleared.
	 */
	void setChoix(int c) {
		choix = (c == bPublicData.getId()) ? 1 : (c == bDownload.getId()) ? 2 : 0;
	}

	/**
	 * Every export outcome, success or error, ends here; pressing Ok finishes this activity even
	 * though the dialog is built on the context passed in.
	 */
	private void messageUsager(Context c, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(message);
		builder.setTitle("Info");
		builder.setIcon(android.R.drawable.ic_dialog_info);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog a = builder.create();
		a.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance through the static field so other classes can reach it.
		telvarelImageViewActivity = this;
		setContentView(R.layout.selection_repertoire_export);
		choixRep = (RadioGroup) findViewById(R.id.directory_select);
		bPublicData = (RadioButton) findViewById(R.id.telvarel_data);
		bDownload = (RadioButton) findViewById(R.id.android_download);
		bok = (Button) findViewById(R.id.dir_select_ok);
		bcancel = (Button) findViewById(R.id.dir_select_cancel);
		ffname = (EditText) findViewById(R.id.filename);
		filename = getIntent().getStringExtra("FILENAME");
		type = getIntent().getStringExtra("TYPE");
		// Starts at choix 1 without reading which radio button the layout has checked.
		choix = 1;
		ffname.setText(filename);

		choixRep.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setChoix(checkedId);
				logger.debug("cheked " + checkedId);
			}
		});
		// For release values of 1000 and above, the Telvarel_data option is hidden and Downloads
		// is forced, so choix is 2 before the user touches anything.
		if (SystemInfoProvider.getInstance().getAndroidReleaseAsInt() >= 1000) {
			choixRep.setEnabled(false);
			bPublicData.setChecked(false);
			bPublicData.setVisibility(View.INVISIBLE);
			bDownload.setChecked(true);
			choix = 2;
		}
		// TYPE must be non-null, since a String switch on null throws; TYPE values not listed
		// here, such as REPERE, keep the layout's label.
		switch (type) {
			case "TRACE":
			case "GTRACES":
			case "TRACES":
				bPublicData.setText("Telvarel_data/Public_traces");
				break;
			case "REPERES":
				bPublicData.setText("Telvarel_data/Public_reperes");
				break;
		}

		bok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				File file = null;
				MyFile myExportFile = null;
				// Each TYPE reads the export file from the static instance of the screen that
				// launched this picker, so that instance must still be set; an unlisted TYPE
				// leaves both values null.
				switch (type) {
					case "TRACE":
						file = TrackDetailsActivity.trackDetails_activity.exportfile;
						myExportFile = TrackDetailsActivity.trackDetails_activity.myExportFile;
						break;
					case "GTRACES":
						file = Cont_traces.cont_traces.exportfile;
						myExportFile = Cont_traces.cont_traces.myExportFile;
						break;
					case "REPERES":
						file = PoiCategoryListActivity.poiCategoryListActivity.exportfile;
						myExportFile = PoiCategoryListActivity.poiCategoryListActivity.myExportFile;
						break;
					case "TRACES":
						file = Cont_liste_traces.cont_liste_traces.exportfile;
						myExportFile = Cont_liste_traces.cont_liste_traces.myExportFile;
						break;
					case "REPERE":
						file = PoiDetailsActivity.instance.exportfile;
						myExportFile = PoiDetailsActivity.instance.myExportFile;
						break;
				}
				// Marks the export as saved whenever a destination is chosen, before the copy is
				// tried; a failed copy clears it again.
				if (choix>0) ModeleCartes.getInstance().setFichierExportEnregistre(true);
				logger.debug("ok f: " + ffname.getText() + " dir: " + choix + " " + file);
				if (choix == 2) { // Android download directory
					// On older releases, the bytes are streamed into the public Downloads
					// directory under the typed name.
					if (SystemInfoProvider.getInstance().getAndroidReleaseAsInt() < 1000) {
						File dDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
						try {
							File fout2 = new File(dDownload, ffname.getText().toString());
							BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
							BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fout2));
							// The streams are closed only after a successful copy; an exception
							// jumps to the catch with them still open.
							TileCache.copy(in, out);
							in.close();
							out.close();
							// After copying, the source is renamed to the typed name in its own
							// directory, so both copies share one name.
							File newfile = new File(file.getParent(), ffname.getText().toString());
							file.renameTo(newfile);
							myExportFile.setId(ffname.getText().toString());
							// The Downloads paths set delete-after-cloud to true, while the
							// Telvarel_data path sets it to false.
							myExportFile.setDeleteAfterCloud(true);
							myExportFile.supprimerLeDoublon(true);
							if (Cloud.isActive())
								messageUsager(TelvarelApplication.getInstance().getCurrentActivity(), TelvarelApplication.getInstance().getString(R.string.document_download_dir_cloud) + " : " + fout2.getAbsolutePath());
							else
								messageUsager(TelvarelApplication.getInstance().getCurrentActivity(), TelvarelApplication.getInstance().getString(R.string.document_download_dir) + " : " + fout2.getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
							logger.trace(e.toString());
							ModeleCartes.getInstance().setFichierExportEnregistre(false);
							messageUsager(TelvarelApplication.getInstance().getCurrentActivity(), "Erreur d'export : " + e);
							return;
						}
					} else {
						try {
							// On newer releases the copy goes through ExternalFileManager, which
							// returns a DocumentFile; a null result is turned into an exception so
							// it shares the same failure handling.
							DocumentFile fout2 = ExternalFileManager.saveInExternalImportExportDir(file, ffname.getText().toString());
							if (fout2 == null) throw new Exception("saveInExternalImportExportDir");
							File newfile = new File(file.getParent(), ffname.getText().toString());
							file.renameTo(newfile);
							myExportFile.setId(ffname.getText().toString());
							myExportFile.setDeleteAfterCloud(true);
							myExportFile.supprimerLeDoublon(true);
							if (Cloud.isActive())
								messageUsager(TelvarelApplication.getInstance().getCurrentActivity(), TelvarelApplication.getInstance().getString(R.string.document_download_dir_cloud) + " : " + fout2.getUri().getPath());
							else
								messageUsager(TelvarelApplication.getInstance().getCurrentActivity(), TelvarelApplication.getInstance().getString(R.string.document_download_dir) + " : " + fout2.getUri().getPath());
						} catch (Exception e) {
							logger.debug("Erreur d'export "+e);
							e.printStackTrace();
							ModeleCartes.getInstance().setFichierExportEnregistre(false);
							messageUsager(TelvarelApplication.getInstance().getCurrentActivity(), "Erreur d'export : " + e);
							return;
						}
					}
				}
				else if (choix == 1){ //Telvarel_data directory
					// s is the path shown to the user and stays the original path when the name
					// was not edited.
					String s = file.getAbsolutePath();
					// The file is renamed only when the text differs from the FILENAME extra; for
					// example "a.gpx" edited to "b.gpx" moves the file to its parent directory as
					// b.gpx and sets the id to b.gpx.
					if (!ffname.getText().toString().equals(filename)){
						logger.debug("Rename "+filename + " -> " + ffname.getText().toString());
						File newfile = new File(file.getParent(), ffname.getText().toString());
						s= newfile.getAbsolutePath();
						file.renameTo(newfile);
						myExportFile.setDeleteAfterCloud(false);
						myExportFile.setId(ffname.getText().toString());
					}
					// Only the string resource in the message depends on Cloud.isActive().
					if (Cloud.isActive()) {
						messageUsager(TelvarelApplication.getInstance().getCurrentActivity(),
								TelvarelApplication.getInstance().getString(R.string.document_download_dir_cloud) + " : " + s);
					} else {
						messageUsager(TelvarelApplication.getInstance().getCurrentActivity(),TelvarelApplication.getInstance().getString(R.string.document_download_dir) + " : " + s);
					}
				}
				// Runs for every choix, including 0; a failed copy above returns before it.
				myExportFile.saveInCloud();

			}
		});

		// Cancel closes the activity without changing the saved flag, the file or myExportFile.
		bcancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				logger.debug("cancel");
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


}
