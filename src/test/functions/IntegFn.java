/*
 * Integration test function: returns a text/plain response with status 203 built from the body's
 * x, or null when the body has a none key.
 */
import com.catalyst.integ.CatalystIntegFunctionHandler;
import com.catalyst.integ.ZCIntegRequest;
import com.catalyst.integ.ZCIntegResponse;

public class IntegFn implements CatalystIntegFunctionHandler {
	public ZCIntegResponse runner(ZCIntegRequest request) throws Exception {
		if (request.getRequestBody().has("none")) {
			return null;
		}
		ZCIntegResponse response = new ZCIntegResponse();
		response.setContentType("text/plain");
		response.setStatus(203);
		// getString throws JSONException when x is missing.
		response.setResponseBody("got " + request.getRequestBody().getString("x"));
		return response;
	}
}
