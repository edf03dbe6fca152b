/*
 * Tests the OpenAPI 3 model access by building zip archives in memory, passing them through
 * `getElements` and collecting the returned `OpenApi3` models by their info title. Loading must
 * resolve `$ref`s between files in the zip, read documents named by URL in a properties entry, add
 * validation messages to `getErrors`, and react to null, unparsable or misplaced input.
 */
package com.vd.jenerateit.modelaccess.openapi.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.reprezen.kaizen.oasparser.model3.OpenApi3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jenerateit.modelaccess.ModelAccessException;
import org.jenerateit.modelaccess.ModelAccessI;
import org.jenerateit.modelaccess.ModelAccessOptions;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenApi3ModelAccessTest {

	/**
	 * The `$ref` names `common.yaml` by a relative path, so it resolves only against a file of
	 * that name beside this document.
	 */
	private static final String PETS = "openapi: 3.0.0\ninfo:\n  title: Pets\n  version: 1.0.0\npaths:\n  /pets:\n    get:\n      responses:\n        '200':\n          description: a pet\n"
			+ "          content:\n            application/json:\n              schema:\n                $ref: 'common.yaml#/components/schemas/Pet'\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit creates a new instance for each test, so each test gets its own model access and its
	 * own error list.
	 */
	private final ModelAccessI modelAccess = new OpenApi3ModelAccessProvider().getModelAccess();

	/**
	 * Arguments alternate entry name and content, so `("a.yaml", "x")` gives one entry; an odd
	 * count throws at `i + 1`.
	 */
	private static InputStream zip(String... namesAndContents) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				zos.putNextEntry(new ZipEntry(namesAndContents[i]));
				zos.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		// The bytes are read only after try-with-resources has closed the stream, because closing
		// writes the end of the zip archive.
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	private Map<String, OpenApi3> load(InputStream zip) {
		modelAccess.open();
		Collection<?> elements = modelAccess.getElements(zip, new ModelAccessOptions());
		Map<String, OpenApi3> models = new HashMap<>();
		for (Object element : elements) {
			if (element instanceof OpenApi3) {
				// A later model with the same title overwrites the earlier one in the map.
				models.put(((OpenApi3) element).getInfo().getTitle(), (OpenApi3) element);
			}
		}
		// Besides each model, the result must also hold one collection equal to the set of all
		// models.
		assertTrue(elements.contains(new HashSet<>(models.values())));
		return models;
	}

	@Test
	public void loadsDefinitionsFromFoldersOfTheZipWithTheirRefs() throws IOException {
		Map<String, OpenApi3> models = load(zip("specs/pets.yaml", PETS,
				"specs/common.yaml", "components:\n  schemas:\n    Pet:\n      type: object\n      properties:\n        name:\n          type: string\n",
				"store.json", "{\"openapi\": \"3.0.0\", \"info\": {\"title\": \"Store\", \"version\": \"1\"}, \"paths\": {}}"));
		assertEquals(2, models.size());
		assertNotNull(models.get("Store"));
		assertNotNull(models.get("Pets").getPath("/pets").getGet().getResponse("200").getContentMediaType("application/json").getSchema().getProperty("name"));
	}

	@Test
	public void loadsDefinitionsByUrlFromProperties() throws IOException {
		File pets = folder.newFile("pets.yaml");
		Files.write(pets.toPath(), PETS.getBytes(StandardCharsets.UTF_8));
		assertNotNull(load(zip("urls.properties", "pets=" + pets.toURI())).get("Pets"));
	}

	@Test
	public void reportsValidationFailures() throws IOException {
		// The model that lacks a title still loads, under a null key.
		assertEquals(1, load(zip("untitled.yaml", "openapi: 3.0.0\ninfo:\n  version: 1.0.0\npaths: {}\n")).size());
		assertTrue(modelAccess.getErrors().toString(), modelAccess.getErrors().stream().anyMatch(m -> m.startsWith("Validation failed") && m.contains("title")));
	}

	@Test
	public void refusesBadInput() throws IOException {
		assertThrows(NullPointerException.class, () -> load(null));
		InputStream unparsable = zip("broken.yaml", "openapi: [3.0.0\n");
		assertThrows(ModelAccessException.class, () -> load(unparsable));
		// An entry whose name climbs out of the archive with `..` must give no model.
		assertTrue(load(zip("../escape.yaml", PETS)).isEmpty());
	}
}
