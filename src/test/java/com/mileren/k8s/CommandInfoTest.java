/*
 * Checks how CommandInfo reads key=value arguments, derives the pod id and the manager name, and
 * that explicitly given values take precedence over derived ones.
 */
package com.mileren.k8s;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CommandInfoTest {

    @Test
    void derivesPodIdAndManagerName() {
        // An argument splits at its first '=', so a=b=c gives b=c; the trailing 12 of podName
        // becomes the pod id, and the empty manager.name falls back to name.
        CommandInfo info = new CommandInfo(new String[]{"podName=shop-space-12", "a=b=c", "name=shop", "manager.name="});
        assertEquals("b=c", info.getProperty("a"));
        assertEquals("12", info.getPodId());
        assertEquals("shop", info.getSpaceManagerName());
    }

    @Test
    void explicitValuesWin() {
        CommandInfo info = new CommandInfo(new String[]{"podName=shop-space-12", "podId=3", "name=shop", "manager.name=mgr"});
        assertEquals("3", info.getPodId());
        assertEquals("mgr", info.getSpaceManagerName());
    }
}
