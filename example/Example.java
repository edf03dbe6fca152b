import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;

import com.reprezen.kaizen.oasparser.model3.OpenApi3;
import com.vd.jenerateit.modelaccess.openapi.v3.OpenApi3ModelAccessProvider;
import org.jenerateit.modelaccess.ModelAccessI;
import org.jenerateit.modelaccess.ModelAccessOptions;

/**
 * Does the generator host's part: starts the provider, opens the model access, sends it the zip named by the first argument and prints what came back.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		OpenApi3ModelAccessProvider provider = new OpenApi3ModelAccessProvider();
		provider.startup(null, new HashMap<>());
		ModelAccessI modelAccess = provider.getModelAccess();
		modelAccess.init(new ModelAccessOptions());
		modelAccess.open();
		int status = 0;
		// A missing first argument fails inside the try header and is caught like any load
		// failure, so the exit status is 1.
		try (InputStream input = new FileInputStream(args[0])) {
			for (Object element : modelAccess.getElements(input, new ModelAccessOptions())) {
				if (element instanceof OpenApi3) {
					OpenApi3 model = (OpenApi3) element;
					System.out.println("Model: " + model.getInfo().getTitle() + " " + model.getInfo().getVersion() + " " + model.getPaths().keySet());
				} else {
					// Anything that is not a model is taken to be a collection; any other type
					// throws here and gives status 1.
					System.out.println("Models: " + ((Collection<?>) element).size());
				}
			}
			modelAccess.getErrors().forEach(System.out::println);
		} catch (Exception e) {
			e.printStackTrace();
			status = 1;
		}
		// This runs after the catch, so closing and shutdown happen on failure too.
		modelAccess.close();
		provider.shutdown(null);
		// the model access keeps a thread that deletes its temporary files five minutes later, which would hold the JVM that long
		System.exit(status);
	}
}
