package stubserver;

/**
 * Stand-in for the shop's backend: a refused request, answered as {"status":status,"reason":reason,"root":null}.
 */
public class Fail extends Exception {
	public final int status;

	public Fail(int status, String reason) {
		super(reason);
		this.status = status;
	}
}
