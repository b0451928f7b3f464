/*
 * Checks that ArrayMapSet behaves as a set: add and addAll return true only when they change its
 * contents, remove returns false for an element already gone, and the final contents equal a
 * HashSet of the expected elements.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArrayMapSetTest {

    @Test
    public void holdsEachElementOnce() {
        ArrayMapSet<String> set = new ArrayMapSet<>();
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));
        ArrayMapSet<String> other = new ArrayMapSet<>(2);
        other.add("a");
        other.add("b");
        // set holds a and other holds a and b, so only b is new and addAll returns true; the
        // repeat call adds nothing.
        assertTrue(set.addAll(other));
        assertFalse(set.addAll(other));
        assertTrue(set.addAll(Arrays.asList("c")));
        assertTrue(set.contains("b") && !set.contains("d"));
        assertTrue(set.remove("b"));
        assertFalse(set.remove("b"));
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), new HashSet<>(set));
    }
}
