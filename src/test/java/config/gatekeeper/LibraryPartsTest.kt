/*
 * Checks two small library classes: a gatekeeper registry that holds named on/off switches for
 * each app id, and the two fragment bases, which pass their fragment and tag up to FragmentBase.
 */
package config.gatekeeper

import androidx.fragment.app.Fragment
import app.fragment.PrimaryFragmentBase
import app.fragment.SecondaryFragmentBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    @Test
    fun gateKeeperRegistryKeepsTheSwitchesOfEachApp() {
        val registry = GateKeeperRegistry()
        registry.putGateKeepers("app-1", listOf(GateKeeper("pay", true), GateKeeper("chat", false)))
        // Compared as sets, so the order in which the registry returns them is not checked.
        assertEquals(setOf(GateKeeper("pay", true), GateKeeper("chat", false)), registry.getGateKeepers("app-1")!!.toSet())
        // An app id that was never put gives null, not an empty list.
        assertNull(registry.getGateKeepers("app-2"))
    }

    @Test
    fun fragmentBasesHandTheirFragmentAndTagToFragmentBase() {
        val fragment = Fragment()
        val primary = object : PrimaryFragmentBase(fragment, "main") {}
        val secondary = object : SecondaryFragmentBase(fragment) {}
        assertSame(fragment, primary.fragment)
        assertEquals("main", primary.tag)
        assertSame(fragment, secondary.fragment)
        // SecondaryFragmentBase takes no tag and passes null.
        assertNull(secondary.tag)
    }
}
