package com.Dalritor.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/**
 * Plain JUnit (no Robolectric): every symbol in the R.java that aapt wrote to a throwaway
 * dir (-J target/aapt-r, never compiled) must exist in the committed com.Dalritor.smartphone.R with
 * the same value; styleable arrays must be identical.
 */
public class RMatchesAaptTest {

    @Test
    public void committedRAgreesWithAapt() throws Exception {
        Path p = Paths.get(System.getProperty("aapt.r.java", "target/aapt-r/R.java"));
        String src = new String(Files.readAllBytes(p), StandardCharsets.UTF_8)
                .replaceAll("(?s)/\\*.*?\\*/", "");
        Pattern cls = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
        Pattern intF = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
        Pattern arrF = Pattern.compile("public static final int\\[\\] (\\w+)\\s*=\\s*\\{([^}]*)\\}");
        List<String> problems = new ArrayList<>();
        int checked = 0;
        Matcher cm = cls.matcher(src);
        while (cm.find()) {
            String type = cm.group(1);
            Class<?> inner = Class.forName("com.Dalritor.smartphone.R$" + type);
            Matcher im = intF.matcher(cm.group(2));
            while (im.find()) {
                checked++;
                int expected = Integer.decode(im.group(2));
                try {
                    int actual = inner.getField(im.group(1)).getInt(null);
                    if (actual != expected) {
                        problems.add(String.format("R.%s.%s committed=0x%08x aapt=0x%08x",
                                type, im.group(1), actual, expected));
                    }
                } catch (NoSuchFieldException e) {
                    problems.add("R." + type + "." + im.group(1) + " missing from committed R");
                }
            }
            Matcher am = arrF.matcher(cm.group(2));
            while (am.find()) {
                checked++;
                int[] expected = Arrays.stream(am.group(2).split(","))
                        .map(String::trim).filter(s -> !s.isEmpty()).mapToInt(Integer::decode).toArray();
                int[] actual = (int[]) inner.getField(am.group(1)).get(null);
                if (!Arrays.equals(expected, actual)) {
                    problems.add("R." + type + "." + am.group(1) + " committed=" + Arrays.toString(actual)
                            + " aapt=" + Arrays.toString(expected));
                }
            }
        }
        System.out.println("[R check] " + checked + " aapt symbols compared with committed R");
        assertTrue("only " + checked + " symbols parsed from " + p, checked >= 524);
        assertEquals("mismatches: " + problems, 0, problems.size());
    }
}
