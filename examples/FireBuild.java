import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.dbo.Build;
import com.brinonix.services.client.dbo.Project;
import com.brinonix.services.client.dbo.Step;

/**
 * The client library: connects to a services layer, logs in, creates a project with two steps,
 * fires it and lists its builds.
 *
 * Usage: java -cp <classpath> examples/FireBuild.java host port user password
 */
public class FireBuild {
	public static void main(String[] args) throws Exception {
		APIClientConnection conn = new APIClientConnection(args[0], Integer.parseInt(args[1]));
		try {
			conn.authUser(args[2], args[3]);

			Project project = new Project(conn);
			// The current time makes each run's project name differ.
			project.setName("Example " + System.currentTimeMillis());
			// Each command also serves as its step's description.
			for (String command : new String[] { "make", "make test" }) {
				Step step = new Step(conn);
				step.setDescription(command);
				step.setCommandText(command);
				project.addStep(step);
			}
			// The UUID and step count printed below are read after create.
			project.create();
			System.out.println("created " + project.getName() + " (" + project.getUuid() + ") with "
					+ project.getSteps().size() + " steps");

			Build fired = project.fire();
			System.out.println("fired build " + fired.getUuid());

			for (Build build : project.getBuilds()) {
				System.out.println(build.getUuid() + " " + build.getState() + " " + build.getTag());
			}
		} finally {
			// Closed even when login or any call fails.
			conn.close();
		}
	}
}
