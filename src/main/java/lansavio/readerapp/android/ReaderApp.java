/*
 * Application class that registers this product's configuration with the service builder and maps
 * each color scheme to a reader theme.
 */
package lansavio.readerapp.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ReaderSuiteAppJava;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.ResourceDisplaySettings;

/**
 * The app's Application: the reader suite with this product's configuration and themes.
 */
public class ReaderApp extends ReaderSuiteAppJava {
	@Override
	protected void attachBaseContext(Context baseContext) {
		super.attachBaseContext(baseContext);

		// Registered right after super.attachBaseContext, before onCreate runs, so the builder has
		// it from the start. The creator builds the configuration from the context it is passed.
		m_logosServiceProviderBuilder
				.putProvider("Logos.ProductConfiguration", new LogosServices.ServiceCreator() {
					@Override
					public ProductConfiguration create(@NonNull Context appContext) { return new ReaderProductConfiguration(appContext); }
				});
	}

	@Override
	public int getThemeId(ResourceDisplaySettings.ColorScheme colorScheme) {
		switch (colorScheme) {
			case SEPIA:
				return R.style.Theme_Reader_Sepia;
			case LOW_LIGHT:
				return R.style.Theme_Reader_LowLight;
			case SYSTEM:
				return R.style.Theme_Reader_System;
			// Any other scheme gets the normal theme.
			default:
				return R.style.Theme_Reader_Normal;
		}
	}
}
