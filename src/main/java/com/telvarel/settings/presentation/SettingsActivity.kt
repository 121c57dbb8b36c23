package com.telvarel.settings.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.telvarel.R
import com.telvarel.databinding.SettingsActivityBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts one settings screen, the fragment named by the intent, under the settings toolbar.
 */
@AndroidEntryPoint
class SettingsActivity : Hilt_SettingsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = SettingsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.settingsToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.settingsToolbar.setNavigationOnClickListener { finish() }
        // On re-creation the fragment manager restores the screen itself.
        if (savedInstanceState == null) {
            val screen = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(SCREEN)!!)
            supportFragmentManager.beginTransaction().replace(R.id.settings, screen).commit()
        }
    }

    companion object {
        private const val SCREEN = "SCREEN"

        @JvmStatic
        fun open(context: Context, screen: Class<out Fragment>) {
            context.startActivity(Intent(context, SettingsActivity::class.java).putExtra(SCREEN, screen.name))
        }
    }
}
