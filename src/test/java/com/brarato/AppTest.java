package com.brarato;

import com.brarato.base.context.AppProvider;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Robolectric creates the manifest's Application but not its content providers, which Android
 * creates before Application.onCreate; tests start AppProvider the same way first.
 */
public abstract class AppTest {
    @Before
    public void installProviders() {
        Robolectric.setupContentProvider(AppProvider.class, "com.brarato.appProvider");
    }
}
