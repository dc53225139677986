/*
 * Checks MemoryParser against a supplied memory limit. Percentages and limit-minus expressions
 * resolve to byte counts, plain sizes pass through unchanged, and unknown forms give null.
 */
package com.mileren.k8s;

import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class MemoryParserTest {
    private final LightLogger logger = new LightLogger(false);

    @Test
    void resolvesHeapAgainstTheLimit() {
        MemoryParser parser = new MemoryParser(logger, () -> 2147483648L);
        // With a 2147483648-byte limit, 12.5% gives 268435456, and limit - 512m gives 2147483648 -
        // 536870912 = 1610612736.
        assertEquals("268435456", parser.parseMemory("12.5%"));
        assertEquals("1610612736", parser.parseMemory("limit - 512m"));
        assertEquals("2g", parser.parseMemory("2g"));
        assertNull(parser.parseMemory("max-512m"));
    }

    @Test
    void givesNullWhenTheLimitCannotBeRead() {
        // The limit supplier throws, as when the cgroup value is unreadable; both limit-based
        // forms then give null.
        MemoryParser parser = new MemoryParser(logger, () -> {
            throw new IOException("no cgroup");
        });
        assertNull(parser.parseMemory("75%"));
        assertNull(parser.parseMemory("limit-512m"));
    }
}
