/*
 * Turns the java.heap setting into the value placed after -Xmx. Empty or plain values pass through
 * unchanged. "N%" becomes that share of the memory limit, and "limit-X" becomes the limit minus X
 * in bytes. The limit comes from a LimitProvider: the one-argument constructor reads the cgroup
 * memory stats, while the other constructor lets a different provider be injected. If reading the
 * limit fails, the error is logged and the result is null.
 */
package com.mileren.k8s;

import com.mileren.internal.io.BootIOUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

public class MemoryParser {
    private final LightLogger logger;
    private final LimitProvider limitProvider;

    public MemoryParser(LightLogger logger) {
        this(logger, new CGroupLimitProvider());
    }

    public MemoryParser(LightLogger logger, LimitProvider limitProvider) {
        this.logger = logger;
        this.limitProvider = limitProvider;
    }

    public String parseMemory(String s) {
        if (s == null || s.isEmpty())
            return s;

        // The percentage form is checked before '-', so any value ending in '%' is treated as a
        // percentage.
        if (s.endsWith("%")) {
            return parseMemoryPercentage(s, limitProvider);
        }

        // Any other value containing '-' is treated as the "limit-X" form, and anything else is
        // rejected with null by parseMemoryDelta.
        if (s.contains("-")) {
            return parseMemoryDelta(s, limitProvider);
        }

        return s;
    }

    private String parseMemoryPercentage(String s, LimitProvider limitProvider) {
        long limit;
        try {
            limit = limitProvider.loadLimit();
        } catch (IOException e) {
            logger.error("Failed to read memory limit", e);
            return null;
        }
        // For example, a limit of 2147483648 with "50%" gives factor 0.5 and result "1073741824".
        // The result has no unit suffix, so -Xmx receives bytes.
        double factor = Double.parseDouble(s.replace("%", "")) / 100.0;
        String result = String.valueOf(Math.round(limit * factor));
        logger.verbose("Java Memory: resources.limits.memory=[" + limit  + "], java.memory=[" + s + "], result=[" + result + "]");
        return result;
    }

    private String parseMemoryDelta(String s, LimitProvider limitProvider) {
        long limit;
        try {
            limit = limitProvider.loadLimit();
        } catch (IOException e) {
            logger.error("Failed to read memory limit", e);
            return null;
        }
        // Spaces are removed first, so "limit - 256m" becomes "limit-256m" before the prefix
        // check.
        s = s.replace(" ", "");
        String prefix = "limit-";
        if (!s.startsWith(prefix)) {
            logger.error("Unsupported syntax: '" + s + "'");
            return null;
        }

        long delta = BootIOUtils.parseStringAsBytes(s.substring(prefix.length()));
        // For example, a limit of 1000 and a parsed delta of 200 give "800".
        String result = String.valueOf(limit - delta);
        logger.verbose("Java Memory: resources.limits.memory=[" + limit  + "], java.memory=[" + s + "], result=[" + result + "]");
        return result;
    }

    private static class CGroupLimitProvider implements LimitProvider {
        @Override
        public long loadLimit() throws IOException {
            // Reads the "hierarchical_memory_limit" entry of the cgroup memory stats; parseLong
            // throws if the entry is absent.
            return Long.parseLong(readCGroupStats("memory").getProperty("hierarchical_memory_limit"));
        }
    }

    public interface LimitProvider {
        long loadLimit() throws IOException;
    }

    private static Properties readCGroupStats(String category) throws IOException {
        Properties result = new Properties();
        // Reads /sys/fs/cgroup/<category>/<category>.stat, where each line holds a key and a value
        // separated by a single space.
        Path path = Paths.get("/sys/fs/cgroup", category, category + ".stat");
        try (Stream<String> lines = Files.lines(path)) {
            lines.forEach(
                line -> {
                    String[] tokens = line.split(" ");
                    result.setProperty(tokens[0], tokens[1]);
                });
        }
        return result;
    }
}
