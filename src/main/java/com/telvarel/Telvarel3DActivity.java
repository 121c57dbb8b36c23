/*
 * Shows the 3D terrain view. It loads the 3D textures, inflates the layout and passes resume and
 * pause on to the view. On destroy it drops the Cont_3D instance and removes the grid observer
 * from the 2D map.
 */
package com.telvarel;

import android.app.Activity;
import android.os.Bundle;

import com.telvarel.databinding.Page3dViewBinding;

/**
 * Écran de la vue 3D (page_3d_view), ouvert par le bouton 3D de l'écran principal. Le terrain
 * suit la carte 2D de Cont_ign tant que l'écran vit ; à sa fermeture la carte 2D n'a plus de vue
 * 3D à tenir à jour.
 */
public class Telvarel3DActivity extends Activity {

	private Page3dViewBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// les textures des objets 3D doivent être chargées avant que le rendu ne crée ces objets
		BitmapPool.initialize3D();
		binding = Page3dViewBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		// postInit runs only after setContentView, so the view is already part of this activity's
		// layout.
		binding.the3dView.postInit(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		binding.the3dView.onResume();
	}

	@Override
	protected void onPause() {
		// The view pauses before the activity does, which is the reverse of the order in onResume.
		binding.the3dView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Both links to the 3D view are cut before super.onDestroy, so the 2D map stops feeding a
		// closed screen.
		Cont_3D.clearInstance();
		Cont_ign.getInstance().setGrilleObserver(null);
		super.onDestroy();
	}
}
