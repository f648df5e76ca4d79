/**
 * Stub thread setting speedResult to a not-implemented entry that TestRunner polls.
 */
final class SpeedTest extends Thread
{
    SpeedTest(TestRunner r) {
    }
    public final void run() {
    		speedResult = "SPEED|" + TestRunner.SEP + "Currently not implemented";
    }
	String speedResult = null;
}
