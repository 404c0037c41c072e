package com.example.mohsen6558.gasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends ServerTest {

    @Test
    public void startShowsLogoAndVersion() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Version: 1.2", ((TextView) login.findViewById(R.id.txtVersion)).getText().toString());
        assertNotNull(((ImageView) login.findViewById(R.id.imgLogin)).getDrawable());
    }
}
