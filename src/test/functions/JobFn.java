/*
 * Job test function: leaves a marker file named ran in the code folder, then returns the
 * JOB_STATUS named by the result parameter when memory, project id and App User auth all match,
 * else FAILURE.
 */
import com.catalyst.Context;
import com.catalyst.config.ZCThreadLocal;
import com.catalyst.job.CatalystJobHandler;
import com.catalyst.job.JOB_STATUS;
import com.catalyst.job.JobRequest;

import java.nio.file.Files;
import java.nio.file.Paths;

public class JobFn implements CatalystJobHandler {
	public JOB_STATUS handleJobExecute(JobRequest request, Context context) throws Exception {
		// Written before anything can throw, so the file exists even when the job fails.
		Files.writeString(Paths.get(System.getenv("X_ZOHO_CATALYST_CODE_LOCATION"), "ran"), "yes");
		String result = (String) request.getJobParams().get("result");
		if (result.equals("THROW")) {
			throw new IllegalStateException("job failure");
		}
		boolean read = request.getJobCapacity().getMemory() == 512 && request.getProjectDetails().getInt("id") == 7
				&& ZCThreadLocal.getValue("CATALYST_AUTH").toString().contains("\"user_type\":\"App User\"");
		return result.equals("NULL") ? null : read ? JOB_STATUS.valueOf(result) : JOB_STATUS.FAILURE;
	}
}
