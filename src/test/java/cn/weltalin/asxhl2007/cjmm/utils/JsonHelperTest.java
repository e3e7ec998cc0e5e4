/*
 * Checks JsonHelper's file reading under Robolectric, writing each JSON text to a temporary file
 * first. An object fills a class's public fields and a map; an array becomes a list of maps tagged
 * with their positions; a missing file or a directory path gives null.
 */
package cn.weltalin.asxhl2007.cjmm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Only name and stars have fields here, so the JSON's "secret" key shows up only in the map
	 * from getJsonData.
	 */
	public static class Level {
		public String name;
		public Integer stars;
	}

	private String write(String json) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void objectFileFillsPublicFieldsAndMap() throws Exception {
		String path = write("{\"name\":\"森林\",\"stars\":3,\"secret\":true}");
		Level level = JsonHelper.readJsonObject(Level.class, JsonHelper.getJsonObject(path));
		assertEquals("森林", level.name);
		assertEquals(Integer.valueOf(3), level.stars);
		assertEquals(Boolean.TRUE, JsonHelper.getJsonData(JsonHelper.getJsonObject(path)).get("secret"));
	}

	@Test
	public void arrayFileGivesAdapterRowsWithTheirPositions() throws Exception {
		String path = write("[{\"id\":\"a\"},{\"id\":\"b\",\"key_ui_count\":9},{\"id\":\"c\"}]");
		List<Map<String, Object>> rows = JsonHelper.getListData(JsonHelper.getJsonArray(path));
		assertEquals(3, rows.size());
		// KEY_UI_COUNT holds the row's index: row 1 reads 1, even though its JSON gave 9 for that
		// key.
		assertEquals(1, rows.get(1).get(JsonHelper.KEY_UI_COUNT));
		assertEquals("c", rows.get(2).get("id"));
		assertEquals(2, rows.get(2).get(JsonHelper.KEY_UI_COUNT));
	}

	@Test
	public void missingOrUnreadableFileGivesNull() {
		String missing = new File(folder.getRoot(), "none.json").getPath();
		assertNull(JsonHelper.readTextFile(missing));
		assertNull(JsonHelper.getJsonArray(missing));
		assertNull(JsonHelper.getJsonObject(missing));
		assertNull(JsonHelper.getJsonArray(folder.getRoot().getPath()));
	}
}
