/*
 * Checks that Host.start() brings up a working ConnectionManager: a listener whose caller id is
 * null is refused, and a normal one hears the first soft AP connect event.
 */
package com.lge.octopus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lge.octopus.module.OctopusApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void managerComesUpWithThePolicyModules() {
        // Robolectric creates the application before the test runs; this confirms it is
        // OctopusApplication.
        assertTrue(Host.app() instanceof OctopusApplication);
        ConnectionManager manager = Host.start();

        Host.SoftApEvents anonymous = new Host.SoftApEvents() {
            @Override
            public String asCallerId() {
                return null;
            }
        };
        // A null asCallerId() makes registerListener throw CallerIdNullException, so such a
        // listener is never added.
        assertThrows(ListenersException.CallerIdNullException.class, () -> manager.registerListener(anonymous));

        Host.SoftApEvents softAp = new Host.SoftApEvents();
        manager.registerListener(softAp);
        Host.inAir("FRIEND");
        manager.connect("FRIEND", "pw123456", ConnectionManager.SOFT_AP);
        Host.idle();
        // The registered listener hears the same first event as in SoftApTest.
        assertEquals(asList("state 10"), softAp.events);
    }
}
