package com.lge.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.lge.octopus.module.OctopusApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        OctopusManager.release();
    }

    @Test
    public void applicationStartsTheManager() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof OctopusApplication);
        ConnectionManager manager = OctopusManager.getInstance(app).getConnectionManager();
        assertEquals(0, manager.getMode());
    }
}
