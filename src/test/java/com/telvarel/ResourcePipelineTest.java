/*
 * Checks that the linked resources and the generated binding agree under Robolectric: the splash
 * layout is inflated under the app theme, and the binding's fields must point at the views that
 * the layout declares.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import androidx.appcompat.widget.AppCompatImageView;
import org.robolectric.RuntimeEnvironment;
import com.telvarel.databinding.SplashscreenBinding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resources linked by aapt reach Robolectric: a layout of the app inflates through its checked-in binding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {
    @Test
    public void splashscreenInflatesThroughItsBindingUnderTheAppTheme() {
        // The layout is inflated through a context that carries R.style.AppTheme, so theme
        // attributes that the layout refers to resolve against the app theme.
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        SplashscreenBinding binding = SplashscreenBinding.inflate(LayoutInflater.from(themed));
        // The binding's root and the field for the layout's top-level id must be the same object.
        assertSame(binding.getRoot(), binding.telvarelSplash);
        assertEquals(R.id.imageView, binding.imageView.getId());
        // The class is compared exactly, so a subclass or a plain ImageView fails.
        assertEquals(AppCompatImageView.class, binding.imageView.getClass());
    }
}
