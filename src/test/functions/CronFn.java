/*
 * Cron test function where the cron parameter result picks the outcome: THROW throws, NULL returns
 * null, and any other name becomes that CRON_STATUS only when every field CronFlavourTest sends
 * was read intact, else FAILURE.
 */
import com.catalyst.Context;
import com.catalyst.cron.CRON_STATUS;
import com.catalyst.cron.CatalystCronHandler;
import com.catalyst.cron.CronRequest;

public class CronFn implements CatalystCronHandler {
	public CRON_STATUS handleCronExecute(CronRequest request, Context context) throws Exception {
		String result = (String) request.getCronParam().get("result");
		if (result.equals("THROW")) {
			throw new IllegalStateException("cron failure");
		}
		boolean whole = request.getProjectDetails().getInt("id") == 7 && request.getCronDetails().getString("name").equals("nightly")
				&& request.getRemainingExecutionCount() == 3 && context.getMainClassName().equals("CronFn");
		// valueOf throws IllegalArgumentException for a name that is not a CRON_STATUS constant.
		return result.equals("NULL") ? null : whole ? CRON_STATUS.valueOf(result) : CRON_STATUS.FAILURE;
	}
}
