/*
 * Turns a zip stream of OpenAPI 3 input into parsed, validated models for a generator. Properties
 * entries list URLs that are parsed at once. Entries ending in .yaml, .js or .json are first
 * copied into a temporary folder that is unique to the call, and they are parsed only after every
 * entry has been written. Validation problems are reported through addError and are not thrown.
 * Options from init and from each load are merged into one shared set. open and close only toggle
 * a flag.
 */
package com.vd.jenerateit.modelaccess.openapi.v3;

import com.reprezen.kaizen.oasparser.OpenApi3Parser;
import com.reprezen.kaizen.oasparser.model3.OpenApi3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jenerateit.modelaccess.MessageProviderModelAccess;
import org.jenerateit.modelaccess.ModelAccessException;
import org.jenerateit.modelaccess.ModelAccessOptions;
import org.osgi.service.log.LogService;

public class OpenApi3ModelAccess extends MessageProviderModelAccess {

	/**
	 * Set only by open and close, and read only by isOpen.
	 */
	private boolean open = false;
	
	/**
	 * Collects the options from init and from every loadElements call; a later putAll overwrites
	 * the same keys.
	 */
	private final ModelAccessOptions maOptions = new ModelAccessOptions();
	
	private LogService logger;

	public OpenApi3ModelAccess(LogService logger) {
		
		super();
		
		this.logger = logger;
	}

	@Override
	public void init(ModelAccessOptions options) {
		if (options != null) {
			maOptions.putAll(options);
		}
	}

	@Override
	public Object open() {
		open = true;
		return this;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public boolean isProgram() {
		return false;
	}

	@Override
	public void selectElements(Collection<?> elements) {
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public String getDescription() {
		return "model access to load OpenAPI specifications, from a repository or sent by a cloud connector";
	}




	@Override
	protected Collection<?> loadElements(InputStream input,
			ModelAccessOptions options) throws ModelAccessException {
		
		if (input == null) throw new NullPointerException("The input for a model access may not be null");
		
		// Insertion order keeps the models in the order they were parsed. The result also ends
		// with the models set itself.
		Collection<Object> loadedElements = new LinkedHashSet<>();
		Collection<OpenApi3> models = new LinkedHashSet<>();


		if (options != null && maOptions != null) {
			maOptions.putAll(options);
		}

		try (ZipInputStream zis = new ZipInputStream(input)) {
			ZipEntry ze = null;


			// A random UUID keeps concurrent loads apart. If java.io.tmpdir is unset, /tmp is
			// used.
			File tmpFolder = new File(System.getProperty("java.io.tmpdir", "/tmp") + "/openapi3-model-" + UUID.randomUUID().toString());
			tmpFolder.deleteOnExit();
			tmpFolder.mkdir();

			// After five minutes, the folder tree is deleted in reverse path order, so children go
			// before their parents, because File.delete does not remove a non-empty directory.
			ScheduledExecutorService tmpDelete = new ScheduledThreadPoolExecutor(0);
			tmpDelete.schedule(() -> {
					try {
						Files.walk(tmpFolder.toPath())
						.sorted(Comparator.reverseOrder())
						.map(Path::toFile)
						.forEach(File::delete);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}, 5, TimeUnit.MINUTES
			);
			
			Set<URI> tempUris = new HashSet<>();

			while ((ze = zis.getNextEntry()) != null) {
				if (ze.getName().endsWith(".properties")) {
					// properties file with URLs of OpenAPI definitions

					InputStream inputStreamNotClosed = new BufferedInputStream(zis) {
						@Override
						public void close() throws IOException {
							// noop
						}
					};

					Properties props = new Properties();
					props.load(inputStreamNotClosed);

					for (Object propPath : props.keySet()) {
						// Only the property values are used, as URLs; the keys serve just to look
						// them up.
						String url = props.getProperty(propPath.toString()).trim();

						OpenApi3 openApi3 = new OpenApi3Parser().parse(new URI(url));
						validate(openApi3);
						models.add(openApi3);
						loadedElements.add(openApi3);
					}

				} else if (ze.getName().endsWith(".yaml") || ze.getName().endsWith(".js") || ze.getName().endsWith(".json")) {
					byte[] yamlByteArray = getByteArrayContentOfZipEntry(zis, ze);

					// write the content to a temporary file

					File tmpFile = tmpFolder.toPath().resolve(ze.getName().replaceFirst("^/", "")).normalize().toFile();
					if (!tmpFile.toPath().startsWith(tmpFolder.toPath().normalize())) {
						// skip entries that would be written outside of the temporary folder
						continue;
					}
					tmpFile.getParentFile().mkdirs();
					tmpFile.deleteOnExit();
					Path writtenFile = Files.write(tmpFile.toPath(), yamlByteArray);
					
					// These URIs are in a HashSet, so files are parsed in no fixed order, not in
					// zip order.
					tempUris.add(writtenFile.toAbsolutePath().toUri());
				}

			}
			
			for (URI uri : tempUris) {
				OpenApi3 openApi3 = new OpenApi3Parser().parse(uri);
				// A file whose parse gives no openapi value, such as a fragment that other files
				// reference, stays on disk but is not returned.
				if (openApi3.getOpenApi() != null) {
					validate(openApi3);
					models.add(openApi3);
					loadedElements.add(openApi3);
				}
			}
			
			

		} catch (Exception e) {
			
			e.printStackTrace();
			
			throw new ModelAccessException("a problem occurred during processing of generator input for a generator that uses the OpenAPI 3 model access", e);
		}

		// Callers get each model as its own element and also the collection of all of them.
		loadedElements.add(models);
		
		return loadedElements;
	}
	
	/**
	 * An invalid model is still returned; each validation item becomes one error message.
	 */
	private void validate(OpenApi3 openApi3) {
		if (!openApi3.isValid()) {
			openApi3.getValidationItems().forEach(p -> {
				addError("Validation failed: " + p.toString());
			});
		}
	}

	public static byte[] getByteArrayContentOfZipEntry(ZipInputStream zis, ZipEntry entry) {
		

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];

		BufferedOutputStream bufferOut = new BufferedOutputStream(baos);
		try {
			int size = 0;
			// read returns -1 at the end of the current entry, so only this entry's bytes are
			// copied.
			while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
				bufferOut.write(buffer, 0, size);
			}
			bufferOut.flush();
			bufferOut.close();
		} catch (IOException e) {
			// Inside loadElements, this is caught and wrapped again in the general processing
			// exception.
			throw new ModelAccessException("unable to convert the zip content to a byte array (content is an OpenAPI spcification, which uses JSON format)", e);
		}

		return baos.toByteArray();
	}


}
