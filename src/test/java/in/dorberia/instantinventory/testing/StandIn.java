/*
 * Before every test, starts StandInServer and then clears it, and clears it again after the test,
 * so each test both begins and ends with an empty server.
 */
package in.dorberia.instantinventory.testing;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Rule that starts the stand-in server (once per JVM) and gives each test an empty one.
 */
public class StandIn extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        StandInServer.start();
        StandInServer.clear();
    }

    @Override
    protected void after() {
        StandInServer.clear();
    }
}
