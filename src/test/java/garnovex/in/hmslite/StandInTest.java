package garnovex.in.hmslite;

import org.junit.After;
import org.junit.Before;

import pqm.PqmServer;

/**
 * Before each test: the stand-in started and the app set up for its clinic, as StandIn.configure
 * does. After it: the stand-in stopped.
 */
public abstract class StandInTest {
    protected StandIn standIn;
    protected PqmServer.Clinic clinic;

    @Before
    public void startStandIn() throws Exception {
        standIn = new StandIn().configure(StandIn.CLINIC);
        clinic = standIn.server.clinic(StandIn.CLINIC);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }
}
