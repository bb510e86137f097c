/*
 * Tests FmHelper on templates from a folder and from the classpath. Templates use square-bracket
 * tags, and numbers print without grouping to six decimals. Static classes can be put into the
 * model. gen creates missing target folders and leaves an existing target as it was when the
 * template fails.
 */
package bralabex.core.templateengine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bralabex.core.templateengine.FmHelper.FmGenerationException;
import bralabex.core.util.ZStringUtils;

class FmHelperTest {

    /**
     * Two list items plus a double with more decimals than the output keeps.
     */
    private static Map<String, Object> model() {
        Map<String, Object> model = new HashMap<>();
        model.put("items", Arrays.asList("a", "b"));
        model.put("amount", 1234567.123456789);
        return model;
    }

    @Test
    void folderTemplateUsesSquareTagsNumberFormatAndStatics(@TempDir Path dir) throws Exception {
        // Square-bracket #list syntax, a number, and a call to a static method through the model.
        Files.write(dir.resolve("list.ftl"),
                "[#list items as i]${i};[/#list] ${amount} ${ZStringUtils.capitalize('x')}".getBytes("UTF-8"));
        Map<String, Object> model = model();
        // Puts ZStringUtils into the model, so the template can call capitalize('x') and get "X".
        FmHelper.setStatisModel(model, ZStringUtils.class);
        FmHelper helper = FmHelper.get(dir);
        // 1234567.123456789 prints as 1234567.123457: no grouping separators, rounded to six
        // decimals.
        assertEquals("a;b; 1234567.123457 X", helper.genToString(model, "list.ftl"));
        // genToBytes yields exactly the UTF-8 bytes of the string result.
        assertArrayEquals("a;b; 1234567.123457 X".getBytes("UTF-8"), helper.genToBytes(model, "list.ftl"));
    }

    @Test
    void classPathTemplate() throws Exception {
        FmHelper helper = FmHelper.get(getClass().getClassLoader(), "bralabex/core/templateengine");
        // The non-ASCII é shows the classpath template is read and written as UTF-8; trim drops
        // trailing whitespace the file may have.
        assertEquals("héllo a,b", helper.genToString(model(), "hello.ftl").trim());
    }

    @Test
    void genCreatesTheTargetFoldersAndKeepsTheTargetOnATemplateError(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("ok.ftl"), "[#list items as i]${i}[/#list]".getBytes("UTF-8"));
        // References a variable absent from the model, so generation fails.
        Files.write(dir.resolve("bad.ftl"), "${missing.value}".getBytes("UTF-8"));
        FmHelper helper = FmHelper.get(dir);
        // The folders out/deep do not exist yet; gen creates them.
        Path target = dir.resolve("out/deep/result.txt");
        helper.gen(model(), "ok.ftl", target);
        assertEquals("ab", new String(Files.readAllBytes(target), "UTF-8"));

        assertThrows(FmGenerationException.class, () -> helper.gen(model(), "bad.ftl", target));
        // The failed run left the earlier "ab" in place, so the target was not truncated.
        assertEquals("ab", new String(Files.readAllBytes(target), "UTF-8"));
    }
}
