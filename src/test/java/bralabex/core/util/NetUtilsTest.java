/*
 * Checks that every address from NetUtils.getMacAddresses is upper-case hex byte pairs joined by
 * dashes, with no run of four zero bytes; an empty result passes trivially.
 */
package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NetUtilsTest {

    @Test
    void macAddressesHaveTheDashedHexForm() throws Exception {
        for (String address : NetUtils.getMacAddresses()) {
            assertTrue(address.matches("[0-9A-F]{2}(-[0-9A-F]{2})+"), address);
            assertFalse(address.contains("00-00-00-00"), address);
        }
    }
}
