/**
 * Stub thread setting rmsResult to a not-implemented entry that TestRunner polls.
 */
final class RmsTest extends Thread
{
    RmsTest(TestRunner r) {
    }
    public final void run() {
    		rmsResult = "RMS|" + TestRunner.SEP + "Currently not implemented";
    }
	String rmsResult = null;
}
