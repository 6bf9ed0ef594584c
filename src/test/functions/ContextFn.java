/*
 * Writes four thread-local values joined by |, showing which request context the runtime set, and
 * logs one line through java.util.logging.
 */
import com.catalyst.Context;
import com.catalyst.basic.BasicIO;
import com.catalyst.basic.ZCFunction;
import com.catalyst.config.ZCThreadLocal;

import java.util.logging.Logger;

public class ContextFn implements ZCFunction {
	public void runner(Context context, BasicIO basicIO) throws Exception {
		Logger.getLogger("fn").info("function says hi");
		basicIO.write(ZCThreadLocal.getValue("CATALYST_CONFIG") + "|" + ZCThreadLocal.getValue("CATALYST_AUTH") + "|"
				+ ZCThreadLocal.getValue("REQUEST_CONFIG") + "|" + ZCThreadLocal.getValue("client_cookie"));
	}
}
