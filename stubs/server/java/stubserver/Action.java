package stubserver;

/**
 * Stand-in for the shop's backend: one action of the server ("mobile!X.action"). The returned object
 * is sent, serialized with Gson, as the reply's root.
 */
public interface Action {
	Object handle(Req req) throws Fail;
}
