/*
 * Abstract FragmentBase subtype that passes its fragment and optional tag straight through.
 */
package app.fragment

import androidx.fragment.app.Fragment

abstract class PrimaryFragmentBase(fragment: Fragment,
                                   tag: String? = null): FragmentBase(fragment, tag)
