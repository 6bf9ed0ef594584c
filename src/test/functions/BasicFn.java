/*
 * Basic IO test function: writes name*n from its parameters with status 201, and throws when fail
 * is present.
 */
import com.catalyst.Context;
import com.catalyst.basic.BasicIO;
import com.catalyst.basic.ZCFunction;

public class BasicFn implements ZCFunction {
	public void runner(Context context, BasicIO basicIO) throws Exception {
		if (basicIO.getParameter("fail") != null) {
			throw new IllegalStateException("basic failure");
		}
		basicIO.write(basicIO.getParameter("name") + "*" + basicIO.getParameter("n"));
		basicIO.setStatus(201);
	}
}
