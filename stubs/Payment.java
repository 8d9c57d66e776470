// Stand-in for the SMS billing service, which is not rebuilt here: it sends no message and answers
// every request unpaid. Only a test's own call may set granted, to try the paid path.
import javax.microedition.midlet.MIDlet;

public final class Payment {
	static boolean granted;
	
	public Payment(final MIDlet midlet, final String config) {
	}
	
	public final boolean request(final int n, final boolean b) {
		return Payment.granted;
	}
}
