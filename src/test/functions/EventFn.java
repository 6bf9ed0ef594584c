/*
 * Event test function where the action picks the outcome: THROW throws, NULL returns null, and any
 * other name becomes that EVENT_STATUS only if origin is event_bus and every field
 * EventFlavourTest sends arrived intact; otherwise FAILURE.
 */
import com.catalyst.Context;
import com.catalyst.event.CatalystEventHandler;
import com.catalyst.event.EVENT_STATUS;
import com.catalyst.event.EventRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventFn implements CatalystEventHandler {
	public EVENT_STATUS handleEvent(EventRequest request, Context context) throws Exception {
		String action = request.getAction();
		if (action.equals("THROW")) {
			throw new IllegalStateException("event failure");
		}
		Object data = request.getData();
		// data may be a JSON array or an object, and anything else fails the object cast.
		// getRawData must still hold extra, a key that no getter reads.
		boolean whole = "event_bus".equals(context.getOrigin()) && request.getSource().equals("datastore")
				&& request.getEventBusDetails().getString("name").equals("bus") && request.getSourceEntityId() == 11L
				&& request.getTime() == 1700000000000L && request.getProjectDetails().getInt("id") == 7
				&& request.getRawData().getString("extra").equals("kept")
				&& (data instanceof JSONArray ? ((JSONArray) data).getInt(0) == 1 : ((JSONObject) data).getInt("row") == 1);
		return action.equals("NULL") ? null : whole ? EVENT_STATUS.valueOf(action) : EVENT_STATUS.FAILURE;
	}
}
